package com.a.xml;

/**
 * An object that can be serialized as XML
 */
public interface XmlContent extends XmlWritable
 {
 
 }
