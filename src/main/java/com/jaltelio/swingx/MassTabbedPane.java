/*
 * Tabbed pane that keeps every added tab in a list but shows at most nStep of them at a time, as a
 * page starting at nIndex. The move methods clear the visible tabs and re-add the slice of the
 * list for the new page. setStepping and setIndex only change the fields, so the view follows them
 * at the next move call.
 */
package com.jaltelio.swingx;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

public class MassTabbedPane extends JTabbedPane {
  /**
   * Every added tab in insertion order; the move methods rebuild the visible tabs from this list.
   */
  protected Vector	vTabs	= new Vector();
  protected int		nStep	= 10;
  /**
   * Position in vTabs of the first tab on the current page.
   */
  protected int		nIndex	= 0;

  public MassTabbedPane() {
    super();
  }

  public void addTab(String sName,Icon icon,Component component) {
    vTabs.add(new TabDescriptor(sName,icon,component,""));
    // Only the first nStep tabs go on screen here; later ones wait in vTabs until a move shows
    // their page.
    if(vTabs.size()<=nStep)
      super.addTab(sName,icon,component);
  }

  public void addTab(String sName,Icon icon,Component component,String tip) {
    vTabs.add(new TabDescriptor(sName,icon,component,tip));
    if(vTabs.size()<=nStep)
      super.addTab(sName,icon,component,tip);
  }

  public int getTotalNumberOfTabs() {
    return vTabs.size();
  }
  
  public void moveForward() {
    this.removeAll();

    // Advances only if the next page holds at least one tab; with 25 tabs and a step of 10, nIndex
    // goes 0, 10, 20 and then stays at 20.
    if(nIndex+nStep<this.getTotalNumberOfTabs())
      nIndex+=nStep;

    int nEndIndex=nIndex+nStep;

    if(nEndIndex>this.getTotalNumberOfTabs())
      nEndIndex=this.getTotalNumberOfTabs();
    
    for(int i=nIndex; i<nEndIndex; i++) {
      TabDescriptor tabDescriptor=(TabDescriptor)vTabs.get(i);

      super.addTab(
        tabDescriptor.getName(),
        tabDescriptor.getIcon(),
        tabDescriptor.getComponent(),
        tabDescriptor.getTip());

      if(nIndex==this.getTotalNumberOfTabs()-1)
        break;
    }
  }

  public void moveBack() {
    this.removeAll();
    
    // From 20 with a step of 10 this goes to 10, and from 10 or 5 it goes to 0.
    if(nIndex-nStep>0)
      nIndex-=nStep;
    else
      nIndex=0;

    // Reads up to nStep entries, clamped to the total number of tabs after nIndex.
    for(int i=nIndex; i<nIndex+nStep && i<this.getTotalNumberOfTabs(); i++) {
      TabDescriptor tabDescriptor=(TabDescriptor)vTabs.get(i);

      super.addTab(
        tabDescriptor.getName(),
        tabDescriptor.getIcon(),
        tabDescriptor.getComponent(),
        tabDescriptor.getTip());

      if(nIndex==this.getTotalNumberOfTabs())
        break;
    }
  }
  
  public void moveToEnd() {
    this.removeAll();
    
    // Beginn der letzten, nicht leeren Seite
    nIndex=((Math.max(this.getTotalNumberOfTabs(),1)-1)/nStep)*nStep;

    // With 25 tabs and a step of 10 the page starts at (24/10)*10 = 20; indices past the last tab
    // make Vector.get throw, and the empty catch skips them.
    for(int i=nIndex; i<nIndex+nStep; i++)
      try {
        TabDescriptor tabDescriptor=(TabDescriptor)vTabs.get(i);

        super.addTab(
          tabDescriptor.getName(),
          tabDescriptor.getIcon(),
          tabDescriptor.getComponent(),
          tabDescriptor.getTip());

        if(nIndex==this.getTotalNumberOfTabs())
          break;
      }
      catch(Exception ex) {
      }
  }

  public void moveToStart() {
    this.removeAll();
  
    nIndex=0;

    for(int i=nIndex; i<nIndex+nStep; i++)
      try {
        TabDescriptor tabDescriptor=(TabDescriptor)vTabs.get(i);

        super.addTab(
          tabDescriptor.getName(),
          tabDescriptor.getIcon(),
          tabDescriptor.getComponent(),
          tabDescriptor.getTip());

        if(nIndex==this.getTotalNumberOfTabs())
          break;
      }
      catch(Exception ex) {
      }
  }

  /**
   * Indexes the full list, not the visible page, so it returns the component whether or not its
   * page is shown.
   */
  public Component getTab(int nTab) {
    TabDescriptor tabDescriptor=(TabDescriptor)vTabs.get(nTab);
    
    return tabDescriptor.getComponent();
  }

  public void setStepping(int nStep) {
    this.nStep=nStep;
  }

  public int getStepping() {
    return nStep;
  }

  public void setIndex(int nIndex) {
    this.nIndex=nIndex;
  }

  public int getIndex() {
    return nIndex;
  }

  public boolean isForwardPossible() {
    // With 25 tabs and a step of 10 this is true at nIndex 10 and false at nIndex 20, since 30 >
    // 25.
    if(nIndex+nStep>this.getTotalNumberOfTabs())
      return false;
    return true;
  }

  public boolean isBackPossible() {
    if(nIndex>0)
      return true;
    return false;
  }

  /**
   * Builds a one-based range clamped to the total; nIndex 20, step 10 and 25 tabs give "Tab
   * 21-25/25.".
   */
  public String getVisibleTabsInfo() {
    StringBuffer sbInfo=new StringBuffer();
    
    sbInfo.append("Tab ");
    sbInfo.append(String.valueOf(nIndex+1));
    sbInfo.append("-");

    if(nIndex+nStep>this.getTotalNumberOfTabs())
      sbInfo.append(this.getTotalNumberOfTabs());
    else
      sbInfo.append(String.valueOf(nIndex+nStep));
  
    sbInfo.append("/");
    sbInfo.append(String.valueOf(this.getTotalNumberOfTabs()));
    sbInfo.append(".");

    return sbInfo.toString();
  }
  
  /**
   * Resets the tab list; nIndex returns to the first page.
   */
  public void clear() {
    this.removeAll();
    vTabs=new Vector();
    nIndex=0;
    Runtime.getRuntime().gc();
  }
}
