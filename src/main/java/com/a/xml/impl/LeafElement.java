package com.a.xml.impl;

import com.a.xml.XmlLeafElement;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * An element whose content is a single text. A null content writes an empty element.
 */
public class LeafElement extends AbstractXmlElement implements XmlLeafElement
 {
 private String content;

 public LeafElement(String namespace, String name, String content)
  {
  super(namespace, name);

  this.content = content;
  }

 @Override
 protected void writeContent(XmlSerializer serializer) throws IOException
  {
  // The serializer rejects null text
  if (this.content != null)
   serializer.text(this.content);
  }

 /**
  * Two leaves are equal when their base parts, names and contents are equal.
  */
 @Override
 public boolean equals(Object obj)
  {
  if (!super.equals(obj))
   return false;
  LeafElement other = (LeafElement) obj;
  return equal(this.namespace, other.namespace) && equal(this.name, other.name) && equal(this.content, other.content);
  }

 private static boolean equal(String a, String b)
  {
  return a == null ? b == null : a.equals(b);
  }

 @Override
 public int hashCode()
  {
  final int prime = 31;
  int result = super.hashCode();
  result = prime * result + ((this.namespace == null) ? 0 : this.namespace.hashCode());
  result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
  result = prime * result + ((this.content == null) ? 0 : this.content.hashCode());
  return result;
  }
 }
