/*
 * Pairs a Swing Action with a display label: actionPerformed forwards the event to the action, and
 * toString returns the label, or an empty string when it is null, so wherever the wrapper is shown
 * as text only the label appears.
 */
package com.jaltelio.swingx;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ActionWrapper
{
  protected Action action = null;
  protected String label = null;
  
  public ActionWrapper( Action action, String label )
  {
    this.action = action;
    this.label = label;
  }
  
  public void actionPerformed( ActionEvent e )
  {
    action.actionPerformed( e );
  }
  
  public String toString()
  {
    if( label != null )
      return label;
    else
      return "";
  }
}
