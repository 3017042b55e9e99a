package com.jaltelio.flow.view.xslfoEditor;

import java.util.Collections;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Wraps a text string of the JDOM tree as a tree node; text is a leaf, its parent is the element
 * it was read in.
 */
public class TextNode implements JDOMNode
{

  protected String decorated;

  protected Element parent;

  /**
   * Constructor for TextNode.
   * @param text
   */
  public TextNode(String text)
  {
    decorated = text;
  }

  /**
   * Returns this for chaining. Without a parent, getParentNode gives null.
   */
  public TextNode setParent(Element parent)
  {
    this.parent = parent;
    return this;
  }

  public Object getNode()
  {
    return decorated;
  }

  public String getNodeName()
  {
    // A text string has no element name, so both names are empty.
    return "";
  }

  public JDOMNode getParentNode()
  {
    // Each call wraps the parent anew, so two calls never return the same object.
    if (parent != null)
      return new ElementNode(parent);
    else
      return null;
  }

  public Iterator iterator()
  {
    // Text is a leaf and always has no children.
    return Collections.EMPTY_LIST.iterator();
  }

  public String toString()
  {
    return decorated;
  }

  public String getQName()
  {
    return "";
  }

}
