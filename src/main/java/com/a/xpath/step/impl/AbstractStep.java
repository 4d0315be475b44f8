package com.a.xpath.step.impl;

import com.a.xpath.step.XPathStep;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base class holding a step's name, predicate attributes and parent link. Equality and hash cover
 * all three and recurse up the parent chain, so two steps are equal only if their whole paths are.
 */
public abstract class AbstractStep implements XPathStep
 {
 private String name;
 private Map<String, String> attributes;
 private XPathStep parent;

 /**
  * Constructor.
  *
  * @param name
  *     the name of this step
  * @param parent
  *     the parent/preceding step, or <code>null</code> if this step is a root step
  */
 public AbstractStep(String name, XPathStep parent)
  {
  super();

  this.name = name;
  this.attributes = new HashMap<String, String>();
  this.parent = parent;
  }

 @Override
 public String getName()
  {
  return this.name;
  }

 @Override
 public String getAttribute(String name)
  {
  return this.attributes.get(name);
  }

 protected void copyInto(AbstractStep copy)
  {
  // Fills the copy's name, parent and attributes from this step, so the copy shares no mutable map
  // or parent with it.
  copy.name = this.name;

  // Copy the parent
  if (this.parent != null)
   copy.parent = this.parent.copy();

  // Copy the attributes
  for (String entry : this.attributes.keySet())
   copy.attributes.put(new String(entry), new String(this.attributes.get(entry)));
  }

 @Override
 public void setAttribute(String name, String value)
  {
  // A step holds one value per attribute name, so setting an existing name replaces its value.
  this.attributes.put(name, value);
  }

 @Override
 public boolean matches(XPathStep other)
  {
  // Not a match if the node names don't match
  if (!this.getName().equals(other.getName()))
   return false;

  // If the other step is an attribute, it won't match a non-attribute step
  if (other.isAttribute())
   return false;

  // Check if the other node contains all of this node's attributes
  for (String attrName : this.attributes.keySet())
   {
   // If the other node does not contain the attribute, then we don't match
   if (other.getAttribute(attrName) == null)
    return false;

   // If the other node contains the attribute, but the values don't match, then we don't match
   else if (!this.attributes.get(attrName).equals(other.getAttribute(attrName)))
    return false;
   }

  // Looks like all good here
  return true;
  }

 @Override
 public XPathStep copy()
  {
  return this.copyTyped();
  }

 @Override
 public void setParent(XPathStep parent)
  {
  this.parent = parent;
  }

 @Override
 public XPathStep getParent()
  {
  return this.parent;
  }

 @Override
 public Object clone()
  {
  return this.copyTyped();
  }

 @Override
 public boolean isRoot()
  {
  return this.parent == null;
  }

 @Override
 public StringBuilder buildPath()
  {
  // Resolve parent path
  StringBuilder res = this.isRoot() ? new StringBuilder() : this.getParent().buildPath();

  // Resolve path to this node
  res.append(this.getAxisSymbol()).append(this.getName());

  // Resolve attributes
  if (!this.attributes.isEmpty())
   {
   res.append("[");

   // Attributes come out in hash order joined by and, as in /tag1/tag2[@a="1" and @b="2"].
   Iterator<String> i = this.attributes.keySet().iterator();
   while (i.hasNext())
    {
    String key = i.next();

    res.append("@").append(key).append("=").append("\"").append(this.attributes.get(key)).append("\"");

    if (i.hasNext())
     res.append(" and ");
    }

   res.append("]");
   }

  return res;
  }

 @Override
 public boolean isAttribute()
  {
  return false;
  }

 @Override
 public boolean isDescendant()
  {
  return false;
  }
 
 @Override
 public XPathStep getRootStep()
  {
  XPathStep res = this;
  XPathStep next = this.getParent();
  
  // Stops at the first step whose parent is null. On a root step this returns the step itself.
  while(!res.isRoot())
   {
   res = next;
   next = res.getParent();
   }
  
  return res;
  }

 public abstract AbstractStep copyTyped();

 @Override
 public String toString()
  {
  return this.buildPath().toString();
  }

 @Override
 public boolean equals(Object obj)
  {
  if (this == obj)
   return true;
  if (obj == null)
   return false;
  if (this.getClass() != obj.getClass())
   return false;
  AbstractStep other = (AbstractStep) obj;
  if (this.name == null)
   {
   if (other.name != null)
    return false;
   }
  else if (!this.name.equals(other.name))
   return false;
  if (this.attributes == null)
   {
   if (other.attributes != null)
    return false;
   }
  else if (!this.attributes.equals(other.attributes))
   return false;
  if (this.parent == null)
   {
   if (other.parent != null)
    return false;
   }
  else if (!this.parent.equals(other.parent))
   return false;
  return true;
  }

 @Override
 public int hashCode()
  {
  final int prime = 31;
  int result = 1;
  result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
  result = prime * result + ((this.attributes == null) ? 0 : this.attributes.hashCode());
  result = prime * result + ((this.parent != null) ? this.parent.hashCode() : 0);
  return result;
  }
 }
