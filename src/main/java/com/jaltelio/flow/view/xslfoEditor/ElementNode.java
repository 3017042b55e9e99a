/*
 * Adapts a JDOM Element to JDOMNode so tree code can walk a document through one interface. The
 * iterator exposes an element's attributes and its content as one flat sequence. A parent is
 * wrapped in a new ElementNode only when it is asked for.
 */
package com.jaltelio.flow.view.xslfoEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class ElementNode implements JDOMNode
{

  protected Element decorated;

  /**
   * Constructor for ElementNode.
   * @param e
   */
  public ElementNode(Element e)
  {
    decorated = e;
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
    // Only an Element parent is wrapped; a document root's parent is not one, so null is returned.
    if (decorated.getParent() instanceof Element)
      return new ElementNode((Element)decorated.getParent());
    else
      return null;
  }

  /**
   * @see com.jaltelio.flow.view.xslfoEditor.JDOMNode#iterator()
   */
  public Iterator iterator()
  {
    // Copies the attribute list into a new ArrayList and then appends each content node, so the
    // returned iterator runs over that list rather than the element's own lists. An element with 2
    // attributes and 3 content nodes yields 5 items, attributes first.
    List iList =  decorated.getAttributes();
    List lClone = new ArrayList(iList);
    Iterator it = decorated.getContent().iterator();
    while (it.hasNext())
      lClone.add(it.next());
    return lClone.iterator();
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
    // Joins the prefix and the local name with a colon, e.g. "fo:block"; with no prefix the result
    // is just "block".
    if (decorated.getNamespacePrefix().equals(""))
      return decorated.getName();
    else
      return new StringBuffer(decorated.getNamespacePrefix())
        .append(":")
        .append(decorated.getName())
        .toString();
  }

}
