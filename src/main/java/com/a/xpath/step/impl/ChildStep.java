package com.a.xpath.step.impl;

import com.a.xpath.step.XPathStep;

public class ChildStep extends AbstractStep
 {
 /**
  * Constructor
  *
  * @param name
  *     the name of this step
  * @param parent
  *     the parent/preceding step, or <code>null</code> if this step is a root step
  */
 public ChildStep(String name, XPathStep parent)
  {
  super(name, parent);
  }

 /**
  * A child step matches only at the same depth: both steps are roots, or neither is and their
  * parents match, checked recursively up to the root.
  */
 @Override
 public boolean matches(XPathStep other)
  {
  // Make sure core matches
  if (!super.matches(other))
   return false;

  // Make sure one step isn't a root while the other is not root
  if (this.isRoot() != other.isRoot())
   return false;

  // If we are not at the root, then the parents also need to match
  if (!this.isRoot() && !this.getParent().matches(other.getParent()))
   return false;

  return true;
  }

 @Override
 public XPathStep copy()
  {
  return this.copyChild();
  }

 @Override
 public Object clone()
  {
  return this.copyChild();
  }
 
 public String getAxisSymbol()
  {
  return "/";
  }

 @Override
 public AbstractStep copyTyped()
  {
  return this.copyChild();
  }

 public ChildStep copyChild()
  {
  XPathStep parent = this.getParent();
  // The parent chain is copied so that the new step owns its own path.
  XPathStep parentCopy = parent != null ? parent.copy() : parent;
  ChildStep res = new ChildStep(this.getName(), parentCopy);
  this.copyInto(res);
  return res;
  }

 }
