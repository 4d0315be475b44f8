package com.a.xpath.step.impl;

import com.a.xpath.step.XPathStep;

public class DescendantStep extends AbstractStep implements Cloneable
 {
 /**
  * Constructor
  *
  * @param name
  *     the name of this step
  * @param parent
  *     the parent/preceding step, or <code>null</code> if this step is a root step
  */
 public DescendantStep(String name, XPathStep parent)
  {
  super(name, parent);
  }

 /**
  * Here the parent may match any ancestor of the other step, not just its parent. For example, //b
  * under a matches a/x/b, because a matches the grandparent. A root descendant step matches any
  * step with the same name and attributes.
  */
 @Override
 public boolean matches(XPathStep other)
  {
  // Make sure core matches
  if (!super.matches(other))
   return false;

  // Walk up the ancestors of the other step, looking for one that the parent of this step matches.
  // If some ancestor matches, then the descendant step matches that node.
  if (!this.isRoot())
   {
   do
    {
    other = other.getParent();

    // No match
    if (other == null)
     return false;
    }
   while (!this.getParent().matches(other));

   return true;
   }

  // We are at the root for this node, so all done
  return true;
  }

 @Override
 public XPathStep copy()
  {
  return this.copyDescendant();
  }

 @Override
 public Object clone()
  {
  return this.copyDescendant();
  }
 
 public String getAxisSymbol()
  {
  return "//";
  }

 @Override
 public AbstractStep copyTyped()
  {
  return this.copyDescendant();
  }

 public DescendantStep copyDescendant()
  {
  XPathStep parent = this.getParent();
  XPathStep parentCopy = parent != null ? parent.copy() : parent;
  DescendantStep res = new DescendantStep(this.getName(), parentCopy);
  this.copyInto(res);
  return res;
  }
 }
