package com.jaltelio.swingx.common;

import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.ColorScheme.SchemeManager;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Panel that is one entry of a PanelList. A mouse press on the panel (initMouseListener) or on a
 * component that got getSelectionAdapter() selects it in its list; a selected panel shows the
 * selection background of the colour scheme.
 */
public class SelectablePanel extends JPanel
{
  private PanelList panelList = null;
  private boolean   selected = false;
  private Color     unselectedBackground = null;

  private MouseAdapter selectionAdapter = new MouseAdapter()
  {
    public void mousePressed(MouseEvent e)
    {
      // A panel that is not in a list ignores the press.
      if (panelList != null)
        panelList.setSelectedComponent(SelectablePanel.this);
    }
  };

  public void setPanelList(PanelList panelList)
  {
    this.panelList = panelList;
  }

  public PanelList getPanelList()
  {
    return panelList;
  }

  public void initMouseListener()
  {
    this.addMouseListener(selectionAdapter);
  }

  public MouseAdapter getSelectionAdapter()
  {
    return selectionAdapter;
  }

  public void setSelected(boolean bSelected)
  {
    if (bSelected && !selected)
    {
      // The background is saved only on the change to selected; otherwise selecting twice would
      // save the selection colour as the normal one.
      unselectedBackground = getBackground();
      // The colour is taken from the current scheme at this moment; a later scheme change does not
      // recolour a panel that is already selected.
      setBackground(SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme()).getSelectionBackground());
    }
    else if (!bSelected && selected)
    {
      setBackground(unselectedBackground);
    }
    selected = bSelected;
    repaint();
  }

  public boolean getSelected()
  {
    return selected;
  }
}
