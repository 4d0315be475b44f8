package com.a.xml.impl;

/**
 * An XML element identified by its namespace and name.
 */
public abstract class XmlNamedElement
 {
 protected String namespace;
 protected String name;

 public XmlNamedElement(String namespace, String name)
  {
  this.namespace = namespace;
  this.name = name;
  }
 }
