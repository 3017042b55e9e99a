/*
 * Adapts a JDOM Attribute to the JDOMNode interface, so the editor can handle attributes and
 * elements through one type. An attribute is treated as a leaf: its iterator is empty, and its
 * parent is reported as a fresh ElementNode around the owning element.
 */
package com.jaltelio.flow.view.xslfoEditor;

import java.util.Collections;
import java.util.Iterator;

import org.jdom.Attribute;

public class AttributeNode implements JDOMNode
{

  protected Attribute decorated;

  /**
   * Constructor for AttributeNode.
   * @param attribute
   */
  public AttributeNode(Attribute attribute)
  {
    decorated = attribute;
  }

  public Object getNode()
  {
    return decorated;
  }

  /**
   * @see com.jaltelio.flow.view.xslfoEditor.JDOMNode#getNodeName()
   */
  public String getNodeName()
  {
    if (decorated != null)
      return decorated.getName();
    else
      return "";
  }

  public JDOMNode getParentNode()
  {
    // A new ElementNode is built on each call, so two calls give two distinct wrappers around the
    // same element.
    if (decorated.getParent() != null)
      return new ElementNode(decorated.getParent());
    else
      return null;
  }

  public Iterator iterator()
  {
    return Collections.EMPTY_LIST.iterator();
  }

  public String toString()
  {
    return decorated.toString();
  }

  /**
   * @see com.jaltelio.flow.view.xslfoEditor.JDOMNode#getQName()
   */
  public String getQName()
  {
    // For prefix "fo" and name "color" the result is "fo:color"; an empty prefix gives just
    // "color".
    if (decorated.getNamespacePrefix().equals(""))
      return decorated.getName();
    else
      return new StringBuffer(decorated.getNamespacePrefix())
        .append(":")
        .append(decorated.getName())
        .toString();
  }

}
