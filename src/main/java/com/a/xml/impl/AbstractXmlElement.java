/*
 * Writes an element to an XmlPull XmlSerializer in a fixed order: namespace prefix bindings first,
 * then the start tag, then attributes, then the subclass's content, then the end tag. Subclasses
 * supply only writeContent, and the namespace and name fields inherited from the superclass name
 * the tag. toString runs the same write into a string. Equality and hash code use the attribute
 * set, the prefix map and the extra attribute.
 */
package com.a.xml.impl;

import com.calnetra.client.parser.impl.XmlParserFactory;
import com.a.xml.XmlAttribute;
import com.a.xml.XmlContent;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public abstract class AbstractXmlElement extends XmlNamedElement implements XmlContent
 {
 // Element configuration members
 private Map<String, String> namespaces;
 /**
  * A HashSet, so attributes are written in no fixed order, and attributes that are equal to each
  * other are stored once.
  */
 private Set<XmlAttribute> attributes;

 private XmlAttribute extraAttribute;

 /**
  * Starts with no prefix mappings, no attributes and no extra attribute, so write emits a bare tag
  * plus content.
  */
 public AbstractXmlElement(String namespace, String name)
  {
  super(namespace, name);

  this.namespaces = new HashMap<String, String>();
  this.attributes = new HashSet<XmlAttribute>();
  this.extraAttribute = null;
  }

 @Override
 public void write(XmlSerializer serializer) throws IOException
  {
  // XmlSerializer.setPrefix binds a prefix for the next startTag, so it must run first for the
  // mappings to be declared on this element.
  this.writeNamespaces(serializer);
  serializer.startTag(this.namespace, this.name);
  // Attributes must follow startTag and come before any text or child tag, because XmlSerializer
  // refuses attributes once content has begun.
  this.writeAttributes(serializer);
  this.writeContent(serializer);
  serializer.endTag(this.namespace, this.name);
  }

 /**
  * Add a namespace mapping to this element.
  *
  * @param prefix
  *     the namespace prefix
  * @param uri
  *     the namespace URI
  */
 public void addNamespace(String prefix, String uri)
  {
  // Adding an existing prefix again replaces its earlier URI.
  this.namespaces.put(prefix, uri);
  }

 protected void writeNamespaces(XmlSerializer serializer) throws IOException
  {
  // Write all namespace prefix mappings
  for(String prefix : this.namespaces.keySet())
   {
   serializer.setPrefix(prefix, this.namespaces.get(prefix));
   }
  }

 protected void writeAttributes(XmlSerializer serializer) throws IOException
  {
  // Write all attributes of this element
  for(XmlAttribute attr : this.attributes)
   {
   serializer.attribute(attr.getNamespace(), attr.getName(), attr.getValue());
   }
  }

 /**
  * Write the content of this element to a serializer.
  * @param serializer
  *     the serializer to write to
  * @throws IOException
  *     if the content cannot be output
  */
 protected abstract void writeContent(XmlSerializer serializer) throws IOException;

 @Override
 public boolean equals(Object obj)
  {
  if (this == obj)
   return true;
  if (obj == null)
   return false;
  // Requires the exact same class, so an instance of a subclass never equals an instance of its
  // superclass.
  if (this.getClass() != obj.getClass())
   return false;
  AbstractXmlElement other = (AbstractXmlElement) obj;
  if (this.attributes == null)
   {
   if (other.attributes != null)
    return false;
   }
  else if (!this.attributes.equals(other.attributes))
   return false;
  if (this.namespaces == null)
   {
   if (other.namespaces != null)
    return false;
   }
  else if (!this.namespaces.equals(other.namespaces))
   return false;
  if (this.extraAttribute == null)
   {
   if (other.extraAttribute != null)
    return false;
   }
  else if (!this.extraAttribute.equals(other.extraAttribute))
   return false;
  return true;
  }

 @Override
 public int hashCode()
  {
  final int prime = 31;
  int result = 1;
  // Combines the same three fields that equals compares, so equal elements get equal hash codes.
  result = prime * result + ((this.attributes == null) ? 0 : this.attributes.hashCode());
  result = prime * result + ((this.namespaces == null) ? 0 : this.namespaces.hashCode());
  result = prime * result + ((this.extraAttribute != null) ? this.extraAttribute.hashCode() : 0);
  return result;
  }

 @Override
 public String toString()
  {
  try
   {
   // Get a new XML serializer
   XmlSerializer ser = XmlParserFactory.getInstance().newSerializer();
   StringWriter res = new StringWriter();
   ser.setOutput(res);

   // Write the content
   this.write(ser);
   // Flushing pushes any buffered output into the StringWriter before it is read.
   ser.flush();

   // Done
   return res.toString();
   }
  catch(IllegalArgumentException e)
   {
   // toString cannot throw checked exceptions, so serializer and I/O failures are rethrown
   // unchecked.
   throw new RuntimeException(e);
   }
  catch(IllegalStateException e)
   {
   throw new RuntimeException(e);
   }
  catch(IOException e)
   {
   throw new RuntimeException(e);
   }
  }

 }
