package com.a.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * An object that can be serialized to an {@link XmlSerializer}.
 */
public interface XmlWritable
 {
 /**
  * Outputs this to an XML serializer.
  *
  * This XmlWritable should populate the serializer with its XML content, using the serializer's {@link XmlSerializer#startTag(String, String)} and
  * {@link XmlSerializer#endTag(String, String)} methods. This function does NOT call {@link XmlSerializer#startDocument(String, Boolean)} before writing,
  * or {@link XmlSerializer#endDocument()} after writing.
  *
  * @param serializer
  *     the serializer to write to
  * @throws IOException
  *     if the data cannot be output
  */
 public void write(XmlSerializer serializer) throws IOException;
 }
