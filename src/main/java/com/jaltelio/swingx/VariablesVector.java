/*
 * A Vector that also carries a name, which is null until setName is called.
 */
package com.jaltelio.swingx;

import java.util.Vector;

public class VariablesVector extends Vector
{
  protected String sName = null;
  
  public void setName(String aName)
  {
    sName = aName;
  }
  
  public String getName()
  {
    return sName;
  }
}
