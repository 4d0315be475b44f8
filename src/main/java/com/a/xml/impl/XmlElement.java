/*
 * Element whose content is an ordered list of child writables. addElement and addLeafElement
 * create a child, append it, and return the child so further children can be added beneath it.
 * writeContent writes the children in insertion order between this element's tags.
 */
package com.a.xml.impl;

import com.a.xml.XmlLeafElement;
import com.a.xml.XmlParentElement;
import com.a.xml.XmlWritable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class XmlElement extends AbstractXmlElement implements XmlParentElement
 {
 private List<XmlWritable> children;

 public XmlElement(String namespace, String name)
  {
  super(namespace, name);

  this.children = new ArrayList<XmlWritable>();
  }

 @Override
 public XmlParentElement addElement(String namespace, String name)
  {
  XmlElement child = new XmlElement(namespace, name);
  this.children.add(child);
  // Returns the new child, not this element, so chained calls build downward.
  return child;
  }

 @Override
 public XmlLeafElement addLeafElement(String namespace, String name, String content)
  {
  LeafElement child = new LeafElement(namespace, name, content);
  this.children.add(child);
  return child;
  }

 /**
  * An element with no children writes only its start and end tags.
  */
 @Override
 protected void writeContent(XmlSerializer serializer) throws IOException
  {
  // Write the content
  for(XmlWritable child : this.children)
   child.write(serializer);
  }

 /**
  * Equal when the child lists are equal element by element, in order.
  */
 @Override
 public boolean equals(Object obj)
  {
  if (this == obj)
   return true;
  if (obj == null)
   return false;
  if (this.getClass() != obj.getClass())
   return false;
  XmlElement other = (XmlElement) obj;
  if (this.children == null)
   {
   if (other.children != null)
    return false;
   }
  else if (!this.children.equals(other.children))
   return false;
  return true;
  }

 @Override
 public int hashCode()
  {
  final int prime = 31;
  int result = 1;
  result = prime * result + ((this.children == null) ? 0 : this.children.hashCode());
  return result;
  }
 }
