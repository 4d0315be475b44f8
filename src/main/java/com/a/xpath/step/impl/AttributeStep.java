package com.a.xpath.step.impl;

import com.a.xpath.step.XPathStep;

/**
 * Wraps a named step to mark it as an attribute. Name, parent, root and axis come from the wrapped
 * step, and predicate attributes are not kept.
 */
public class AttributeStep implements XPathStep
 {
 private XPathStep step;

 public AttributeStep(XPathStep step)
  {
  super();

  this.step = step;
  }

 @Override
 public String getName()
  {
  return this.step.getName();
  }

 /**
  * Gets the value of the attribute on this XPath step with a given name.
  *
  * Attributes are not supported on attribute paths, so this always returns null.
  *
  * @param name
  *     the name of the attribute to query
  * @return the attributed value, or <code>null</code> if the query has no bound value
  */
 @Override
 public String getAttribute(String name)
  {
  return null;
  }

 /**
  * Add an attribute to this XPath step.
  *
  * Attributes are not supported on attribute paths, so this does nothing.
  *
  * @param name
  *     the name of the attribute to add
  * @param value
  *     the value of the attribute
  */
 @Override
 public void setAttribute(String name, String value)
  {

  }

 @Override
 public boolean matches(XPathStep other)
  {
  // The cast below depends on every step that returns true from isAttribute() being an
  // AttributeStep.
  if (!other.isAttribute())
   return false;

  // Both are attributes, so compare the wrapped steps
  AttributeStep node = (AttributeStep) other;
  // The wrapped steps are compared directly, so a wrapped ChildStep still needs matching parents.
  if (!this.step.matches(node.step))
   return false;

  return true;
  }

 @Override
 public XPathStep copy()
  {
  return this.copyAttribute();
  }

 @Override
 public void setParent(XPathStep parent)
  {
  this.step.setParent(parent);
  }

 @Override
 public XPathStep getParent()
  {
  return this.step.getParent();
  }

 @Override
 public Object clone()
  {
  return this.copyAttribute();
  }

 @Override
 public boolean isRoot()
  {
  return this.step.isRoot();
  }

 @Override
 public StringBuilder buildPath()
  {
  // Starts from the wrapped step's parent path, so the wrapped step's own predicates are not
  // printed. For example, child step b under /a gives /a/@b, and a root descendant step b //@b.
  StringBuilder res = this.isRoot() ? new StringBuilder() : this.step.getParent().buildPath();
  return res.append(this.getAxisSymbol()).append(this.getName());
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
  AttributeStep other = (AttributeStep) obj;
  if (this.step == null)
   {
   if (other.step != null)
    return false;
   }
  else if (!this.step.equals(other.step))
   return false;
  return true;
  }

 @Override
 public boolean isAttribute()
  {
  return true;
  }

 @Override
 public boolean isDescendant()
  {
  return this.step.isDescendant();
  }
 
 @Override
 public String getAxisSymbol()
  {
  // Gives /@ for a wrapped child step and //@ for a wrapped descendant step.
  return this.step.getAxisSymbol() + "@";
  }
 
 @Override
 public XPathStep getRootStep()
  {
  return this.step.getRootStep();
  }

 public AttributeStep copyAttribute()
  {
  return new AttributeStep(this.step.copy());
  }

 @Override
 public int hashCode()
  {
  final int prime = 31;
  int result = 1;
  result = prime * result + ((this.step == null) ? 0 : this.step.hashCode());
  return result;
  }

 @Override
 public String toString()
  {
  return this.buildPath().toString();
  }
 }
