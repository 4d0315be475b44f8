package com.a.xml;

/**
 * Each add call appends a new child after the existing ones, so children are written in the order
 * they were added.
 */
public interface XmlParentElement extends XmlContent
 {
 /**
  * Add an element as a child of this element.
  *
  * @param namespace
  *     the namespace of the child
  * @param name
  *     the name of the child
  * @return
  *     The newly added element, for easy chaining
  */
 public XmlParentElement addElement(String namespace, String name);

 /**
  * Add a leaf element as a child of this element.
  *
  * @param namespace
  *     the namespace of the child
  * @param name
  *     the name of the child
  * @param content
  *     The text content of the element
  * @return
  *     The newly added element, for easy chaining
  */
 public XmlLeafElement addLeafElement(String namespace, String name, String content);
 }
