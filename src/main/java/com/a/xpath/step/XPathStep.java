package com.a.xpath.step;

/**
 * A single step in an XPath expression
 */
public interface XPathStep extends Cloneable
 {
 /**
  * Get the name of this XPath step.
  * @return the name of this XPath step
  */
 public String getName();

 /**
  * Get the value of the attribute on this XPath step with a given name.
  * @param name
  *     the name of the attribute to query
  * @return the attributed value, or <code>null</code> if the query has no bound value
  */
 public String getAttribute(String name);

 /**
  * Add an attribute to this XPath step.
  * @param name
  *     the name of the attribute to add
  * @param value
  *     the value of the attribute
  */
 public void setAttribute(String name, String value);

 /**
  * Determines if a given node is a possible match of this node.
  *
  * tag1/tag2[tag3=1] will match tag1/tag2[tag3=1][tag4=2], but
  * tag1/tag2[tag3=1][tag4=2] will not match tag1/tag2[tag4=2].
  *
  * In other words, this node matches another node if that node contains all the query semantics of this node.
  *
  * @param other
  *     the node to compare to this node
  * @return <code>true</code> if the given node matches this node, or <code>false</code> otherwise
  */
 public boolean matches(XPathStep other);

 /**
  * Returns a copy of this step and its whole parent chain, each with its own attribute map, so the
  * copy can be changed without touching steps held as keys in an XPathMap. The copy has the same
  * type as this step: a ChildStep gives a ChildStep, a DescendantStep a DescendantStep, an
  * AttributeStep an AttributeStep.
  */
 public XPathStep copy();

 /**
  * Sets the parent (prior) XPath step in this path.
  * @param parent
  *     the parent/prior step
  */
 public void setParent(XPathStep parent);

 /**
  * Gets the parent (prior) XPath step in this path, or null if this step is a root step.
  * @return the parent/prior step, or null if this step is a root step
  */
 public XPathStep getParent();

 /**
  * Determines if this step is a root step (has no parent).
  * @return <code>true</code> if this step is a root step, <code>false</code> otherwise
  */
 public boolean isRoot();

 /**
  * Returns the XPath path to this step
  * @return the XPath path to this step
  */
 public StringBuilder buildPath();

 /**
  * Determines if this step represents an XML attribute or an XML element.
  *
  * Attribute steps are only matched with other attribute steps. Non-attribute steps are only matched by other non-attribute steps
  *
  * @return <code>true</code> if this step represents an XML attribute, <code>false</code> otherwise
  */
 public boolean isAttribute();

 /**
  * Determines if this step represents a multi-step descendant step (eg tag1//tag2 will match tag1/tag2 but also tag1/tag3/tag2).
  * @return <code>true</code> if this step represents a multi-step descendant step, <code>false</code> otherwise
  */
 public boolean isDescendant();
 
 /**
  * Get the axis symbol that indicates the relationship of this step with its parent.
  * @return the axis symbol that indicates the relationship of this step with its parent. This will be '/' for child paths and '//' for descendant paths
  */
 public String getAxisSymbol();
 
 /**
  * Get the earliest ancestor of this step with no parent.
  *
  * @return the earliest ancestor of this step with no parent.
  */
 public XPathStep getRootStep();
 }
