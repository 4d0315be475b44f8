package com.a.xml;

/**
 * A single attribute of an XML element.
 */
public interface XmlAttribute
 {
 /**
  * Gets the namespace of this attribute.
  * @return the namespace of this attribute
  */
 public String getNamespace();
 
 /**
  * Gets the name of this attribute.
  * @return the name of this attribute
  */
 public String getName();
 
 /**
  * Gets the value of this attribute.
  * @return the value of this attribute
  */
 public String getValue();
 }
