/*
 * Shows a FormPanel as read-only: a FakeAuxPanel in the centre paints the form's image, the form's
 * signature part sits below it, and a red gradient border surrounds both. Arming and refresh calls
 * are passed straight to the FakeAuxPanel.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.SwingXUtilities;
import com.jaltelio.swingx.common.GradientBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;

public class FakePanel extends JPanel
{
  private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
  private FakeAuxPanel fakeAuxPanel  = new FakeAuxPanel();
  private FormPanel formPanel = null;

  public FakePanel()
  {
    try
    {
      init();
    }
    catch (Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }

  //******************************************************************
  public FakePanel(FormPanel formPanel)
  {
    try
    {
      // The form is assigned before init so init can link it to the inner panel and add its
      // signature part.
      this.formPanel = formPanel;
      init();
    }
    catch (Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }

  //******************************************************************
  private void init() throws Exception
  {
    createBorder(PredefinedColors.COLOR_RED.getColor());

    // create and set layout
    setLayout( new BorderLayout() );

    // configure subpanel
    add(fakeAuxPanel, BorderLayout.CENTER);
    // Without a form only the border and the empty inner panel are set up.
    if(formPanel != null)
    {
      fakeAuxPanel.setFormPanel(formPanel);
      fakeAuxPanel.setPreferredSize(formPanel.getPreferredSize());
      // The signature part is added only here; setFormPanel doesn't add it later.
      add(formPanel.getSignaturePart(), BorderLayout.SOUTH);
      setBackground(formPanel.getBackground());
    }
    revalidate();
  }

  //******************************************************************
  public void setArmed(boolean isArmed)
  {
    fakeAuxPanel.setArmed(isArmed);
  }

  /**
   * Relinks the inner panel and resizes to the form's area inside its border, but leaves the
   * background and the signature part as they are; the form must have a border.
   */
  public void setFormPanel(FormPanel formPanel)
  {
    this.formPanel = formPanel;
    fakeAuxPanel.setFormPanel(formPanel);
    Insets insets = formPanel.getBorder().getBorderInsets(formPanel);
    setPreferredSize(new Dimension(formPanel.getWidth() - insets.left - insets.right, formPanel.getHeight() - insets.top - insets.bottom));
  }

  //*********************************************************
  public void createBorder(Color borderColor)
  {
    Color startColor = SwingXUtilities.getDarkerColor(borderColor);
    Color endColor = borderColor;
    // The border runs from a darker shade of the colour to the colour itself, 7 pixels wide.
    setBorder(new GradientBorder(startColor, endColor, 7));
    repaint();
  }

  public void refresh()
  {
    fakeAuxPanel.refresh();
  }
}
