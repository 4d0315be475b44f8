package com.a.xml;

/**
 * A single XML element holding text content
 */
public interface XmlLeafElement extends XmlContent
 {
 
 }
