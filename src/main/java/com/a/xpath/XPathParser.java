/*
 * Parses an XPath string through Jaxen's SAXPath reader, whose callbacks drive a private handler
 * that builds a chain of XPathStep objects, with each new step taking the previous one as its
 * parent. Each finished path is stored in an XPathMap under its last step, which is also its
 * value. Each branch of a union becomes its own entry. Inside a predicate, a name followed by a
 * literal, as in [@c='x'], becomes an attribute on the current step. Parse failures reach callers
 * as a WrappedException.
 */
package com.a.xpath;

import com.calnetra.client.exception.WrappedException;
import com.a.xpath.step.XPathStep;
import com.a.xpath.step.impl.AttributeStep;
import com.a.xpath.step.impl.ChildStep;
import com.a.xpath.step.impl.DescendantStep;
import com.a.xpath.step.impl.RelativeStep;

import org.jaxen.saxpath.Axis;
import org.jaxen.saxpath.SAXPathException;
import org.jaxen.saxpath.XPathHandler;
import org.jaxen.saxpath.XPathReader;
import org.jaxen.saxpath.helpers.XPathReaderFactory;

public class XPathParser
 {
 // Singleton instance
 private static XPathParser instance;

 private XPathParser()
  {

  }

 /**
  * Gets the singleton instance of this class.
  * @return the singleton instance
  */
 public static XPathParser getInstance()
  {
  // Created lazily on the first call.
  if (XPathParser.instance == null)
   XPathParser.instance = new XPathParser();
  return XPathParser.instance;
  }

 public XPathMap<XPathStep> parse(String path) throws WrappedException
  {
  try
   {
   // Process the path using JAXEN
   XPathReader reader = XPathReaderFactory.createReader();
   // A fresh builder for each call, because its flags and current step are state for a single
   // parse.
   XPathBuilder builder = new XPathBuilder();
   reader.setXPathHandler(builder);

   // The reader calls the builder's handler methods synchronously, so the result is complete once
   // parse returns.
   reader.parse(path);
   return builder.getResult();
   }
  catch(SAXPathException e)
   {
   throw new WrappedException(e);
   }
  }

 private class XPathBuilder implements XPathHandler
  {
  /**
   * The last step built; following its parent links gives the whole path so far.
   */
  private XPathStep currentNode;
  /**
   * The name seen inside the current predicate, waiting for a literal value.
   */
  private String currentName;
  private XPathMap<XPathStep> result;

  private boolean inPredicate;
  private boolean pendingDescendant;
  private boolean pendingRelative;
  private boolean atStart;

  public XPathBuilder()
   {
   this.result = new XPathMap<XPathStep>();
   this.inPredicate = false;
   this.pendingDescendant = false;
   this.pendingRelative = false;
   this.atStart = true;
   }

  public XPathMap<XPathStep> getResult()
   {
   return this.result;
   }

  @Override
  public void endAbsoluteLocationPath()
   {

   }

  @Override
  public void endAdditiveExpr(int operator)
   {

   }

  @Override
  public void endAllNodeStep()
   {

   }

  @Override
  public void endAndExpr(boolean create)
   {

   }

  @Override
  public void endCommentNodeStep()
   {

   }

  @Override
  public void endEqualityExpr(int operator)
   {

   }

  @Override
  public void endFilterExpr()
   {

   }

  @Override
  public void endFunction()
   {
   }

  @Override
  public void endMultiplicativeExpr(int operator)
   {

   }

  @Override
  public void endNameStep()
   {

   }

  @Override
  public void endOrExpr(boolean create)
   {

   }

  @Override
  public void endPathExpr()
   {

   }

  @Override
  public void endPredicate()
   {
   // Clearing the name stops a later literal from being bound to a finished predicate.
   this.inPredicate = false;
   this.currentName = null;
   }

  @Override
  public void endProcessingInstructionNodeStep()
   {

   }

  @Override
  public void endRelationalExpr(int operator)
   {

   }

  @Override
  public void endRelativeLocationPath()
   {

   }

  @Override
  public void endTextNodeStep()
   {

   }

  @Override
  public void endUnaryExpr(int operator)
   {

   }

  @Override
  public void endUnionExpr(boolean create)
   {

   }

  /**
   * The last path, or the last union branch, is stored here, since only startUnionExpr stores the
   * earlier ones.
   */
  @Override
  public void endXPath()
   {
   // Add the last path in too
   this.result.put(this.currentNode, this.currentNode);
   }

  @Override
  public void literal(String value)
   {
   // For a/b[@c='x'], the predicate's name step sets currentName to c, and this literal then sets
   // c="x" on step b.
   if (this.inPredicate && this.currentName != null)
    this.currentNode.setAttribute(this.currentName, value);
   }

  @Override
  public void number(double number)
   {

   }

  @Override
  public void number(int number)
   {

   }

  @Override
  public void startAbsoluteLocationPath()
   {

   }

  @Override
  public void startAdditiveExpr()
   {

   }

  @Override
  public void startAllNodeStep(int axis)
   {
   // Only the descendant-or-self step that // expands to, outside a predicate, makes the next name
   // step a DescendantStep; a self step (.) leaves the next step as it is.
   if (axis == Axis.DESCENDANT_OR_SELF && !this.inPredicate)
    this.pendingDescendant = true;
   }

  @Override
  public void startAndExpr()
   {

   }

  @Override
  public void startCommentNodeStep(int axis)
   {
   }

  @Override
  public void startEqualityExpr()
   {

   }

  @Override
  public void startFilterExpr()
   {

   }

  @Override
  public void startFunction(String prefix, String functionName)
   {

   }

  @Override
  public void startMultiplicativeExpr()
   {

   }

  @Override
  public void startNameStep(int axis, String namespace, String localName)
   {
   // Inside a predicate a name is an attribute name to match, not a new path step.
   if (this.inPredicate)
    {
    this.currentName = localName;
    }
   else
    {
    // At the first step, or right after a union, the previous chain is dropped so the new branch
    // starts at a root step.
    if (this.atStart == true)
     {
     this.currentNode = null;
     this.atStart = false;
     }

    // For /a//b, the descendant-or-self step that // expands to sets pendingDescendant, so b
    // becomes a DescendantStep whose parent is ChildStep a.
    if (this.pendingDescendant)
     {
     this.currentNode = new DescendantStep(localName, this.currentNode);
     this.pendingDescendant = false;
     }
    else if (this.pendingRelative)
     {
     this.currentNode = new RelativeStep(localName, this.currentNode);
     this.pendingRelative = false;
     }
    else
     this.currentNode = new ChildStep(localName, this.currentNode);

    // An attribute axis wraps the step, so /a/@b yields an attribute step over ChildStep b.
    if (axis == Axis.ATTRIBUTE)
     this.currentNode = new AttributeStep(this.currentNode);
    }
   }

  @Override
  public void startOrExpr()
   {

   }

  @Override
  public void startPathExpr()
   {

   }

  @Override
  public void startPredicate()
   {
   this.inPredicate = true;
   }

  @Override
  public void startProcessingInstructionNodeStep(int axis, String name)
   {

   }

  @Override
  public void startRelationalExpr()
   {

   }

  @Override
  public void startRelativeLocationPath()
   {
   // The relative path a predicate opens names an attribute, not a step, so it sets nothing.
   if (!this.inPredicate)
    this.pendingRelative = true;
   }

  @Override
  public void startTextNodeStep(int axis)
   {

   }

  @Override
  public void startUnaryExpr()
   {

   }

  @Override
  public void startUnionExpr()
   {
   // If not in a predicate, record the current path we've been working on and start a new one
   if (this.currentNode != null && !this.inPredicate)
    {
    this.atStart = true;
    this.result.put(this.currentNode, this.currentNode);
    }
   }

  @Override
  public void startXPath()
   {

   }

  @Override
  public void variableReference(String prefix, String variableName)
   {

   }

  }

 }
