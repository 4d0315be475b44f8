package com.a.xpath;

import com.a.xpath.step.XPathStep;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A hash map whose keys are XPaths, and only returns an entry if a path matches an entry's key path.
 *
 * @param <T>
 *     the type of the data stored in the map
 */
public class XPathMap<T>
 {
 /**
  * Index from step name to every key with that name. Lookups only test keys with the queried name,
  * so a key and a query must agree on getName().
  */
 private Map<String, Set<XPathStep>> nodesByName;
 /**
  * Keys are hashed by step equality, so putting an equal step replaces its value, while lookups
  * use the looser matches().
  */
 private Map<XPathStep, T> valuesByNode;

 public XPathMap()
  {
  this.nodesByName = new HashMap<String, Set<XPathStep>>();
  this.valuesByNode = new HashMap<XPathStep, T>();
  }

 public XPathMap(XPathStep key, T value)
  {
  this();
  this.put(key, value);
  }

 private Set<XPathStep> newNodeSet(XPathStep node)
  {
  Set<XPathStep> res = new HashSet<XPathStep>();
  res.add(node);
  return res;
  }

 /**
  * Get the data associated with an XPath
  *
  * @param node
  *     the XPath that we want the data for
  * @return the data associated with the path, or null if there is no entry matching the given path
  */
 public T get(XPathStep node)
  {
  Entry<T> entry = this.findEntry(node);
  return entry != null ? entry.getValue() : null;
  }

 /**
  * Returns the set of XPath keys in this map.
  *
  * @return the set of XPath keys in this map
  */
 public Set<XPathStep> nodes()
  {
  // This is the backing map's own key set, not a copy.
  return this.valuesByNode.keySet();
  }

 /**
  * Associate an XPath with a value.
  *
  * @param node
  *     the node
  * @param value
  *     the value
  */
 public void put(XPathStep node, T value)
  {
  // A step must not have its name, attributes or parent changed after it is put, or its hash and
  // name bucket would no longer find it.
  this.valuesByNode.put(node, value);
  // For a key equal to one already present, adding to the set does nothing and only the value
  // changes.
  Set<XPathStep> nodes = this.nodesByName.get(node.getName());
  if (nodes == null)
   {
   this.nodesByName.put(node.getName(), this.newNodeSet(node));
   }
  else
   {
   nodes.add(node);
   }
  }

 /**
  * Remove the value associated with an XPath.
  *
  * @param node
  *     the XPath
  * @return the data associate with the XPath
  */
 public T remove(XPathStep node)
  {
  T value = this.valuesByNode.remove(node);
  // A name whose set becomes empty is dropped, so findEntry can return null early.
  Set<XPathStep> nodes = this.nodesByName.get(node.getName());
  if (nodes != null)
   {
   nodes.remove(node);
   if (nodes.isEmpty())
    this.nodesByName.remove(node.getName());
   }
  return value;
  }

 /**
  * Checks to see if a given XPath exists as a key in this map.
  *
  * @param node
  *     the node to check for
  * @return <code>true</code> if the node is in the map, <code>false</code> otherwise
  */
 public boolean containsNode(XPathStep node)
  {
  // A key mapped to null counts as absent here.
  return this.get(node) != null;
  }

 /**
  * Find the entry for an XPath.
  *
  * @param node
  *     the XPath to search for
  * @return the entry for the XPath, or null if there is no entry matching the XPath
  */
 public Entry<T> findEntry(XPathStep node)
  {
  // We shortcut possibilities by treating each node as a hash on the node name.
  Set<XPathStep> nodes = this.nodesByName.get(node.getName());

  // If there are no matches at all, stop
  if (nodes == null)
   return null;

  // Now, search for node matches
  for(XPathStep possibility : nodes)
   {
   // The first stored key that matches the query wins. When several match, which one is returned
   // depends on HashSet iteration order. For example, key tag1/tag2[@a="1"] matches query
   // tag1/tag2[@a="1"][@b="2"].
   if (possibility.matches(node))
    return new Entry<T>(possibility, this.valuesByNode.get(possibility));
   }

  // No matches
  return null;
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
  XPathMap<?> other = (XPathMap<?>) obj;
  if (this.nodesByName == null)
   {
   if (other.nodesByName != null)
    return false;
   }
  else if (!this.nodesByName.equals(other.nodesByName))
   return false;
  if (this.valuesByNode == null)
   {
   if (other.valuesByNode != null)
    return false;
   }
  else if (!this.valuesByNode.equals(other.valuesByNode))
   return false;
  return true;
  }

 @Override
 public int hashCode()
  {
  final int prime = 31;
  int result = 1;
  result = prime * result + ((this.nodesByName == null) ? 0 : this.nodesByName.hashCode());
  result = prime * result + ((this.valuesByNode != null) ? this.valuesByNode.hashCode() : 0);
  return result;
  }

 @Override
 public String toString()
  {
  return this.valuesByNode.toString();
  }

 /**
  * An entry in the XPathMap: the key that matched an XPath query and the value associated with it.
  *
  * @param <E>
  *     the type of the data stored in the XPathMap
  */
 public static class Entry<E>
  {
  private XPathStep node;
  private E value;

  /**
   * Constructor
   * @param node
   *      the XPath key of this entry
   * @param value
   *      the data associated with the XPath key
   */
  public Entry(XPathStep node, E value)
   {
   this.node = node;
   this.value = value;
   }

  /**
   * Gets the value/data assosciated with the XPath key of this entry.
   * @return the value assosciated with the XPath key of this entry
   */
  public E getValue()
   {
   return this.value;
   }

  /**
   * Gets the XPath of this entry (the key that matched an XPath query).
   * @return the XPath that this entry associates data with
   */
  public XPathStep getNode()
   {
   return this.node;
   }
  }
 }
