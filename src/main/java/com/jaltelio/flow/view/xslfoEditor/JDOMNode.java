package com.jaltelio.flow.view.xslfoEditor;

import java.util.Iterator;

/**
 * Uniform tree view over JDOM elements and attributes for the editor.
 */
public interface JDOMNode
{
  
  /**
   * Returns the node.
   * @return Object
   */
  public Object getNode();
  
  /**
     * Returns the nodeName.
     * @return String
     */
  public String getNodeName();

  /**
   * Returns null at the top of the tree.
   */
  public JDOMNode getParentNode();

  /**
   * Prefixed name such as "fo:block", or the bare name when there is no prefix.
   */
  public String getQName();

  /**
   * Returns an iterator over the components of the node.
   * @return Iterator
   */
  public Iterator iterator();

  /**
   * Build the string representation of this component.
   * @return String
   */
  public String toString();

}
