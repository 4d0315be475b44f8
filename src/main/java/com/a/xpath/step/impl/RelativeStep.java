package com.a.xpath.step.impl;

import com.a.xpath.step.XPathStep;

/**
 * The first step of a relative path. It matches like a ChildStep; a reader of the path puts it
 * under the context step by setting its parent.
 */
public class RelativeStep extends ChildStep
 {
 public RelativeStep(String name, XPathStep parent)
  {
  super(name, parent);
  }

 @Override
 public XPathStep copy()
  {
  return this.copyRelative();
  }

 @Override
 public Object clone()
  {
  return this.copyRelative();
  }

 @Override
 public AbstractStep copyTyped()
  {
  return this.copyRelative();
  }

 public RelativeStep copyRelative()
  {
  XPathStep parent = this.getParent();
  XPathStep parentCopy = parent != null ? parent.copy() : parent;
  RelativeStep res = new RelativeStep(this.getName(), parentCopy);
  this.copyInto(res);
  return res;
  }
 }
