/*
 * Centered, undecorated splash window: the splash image sits above a strip holding a version label
 * and an info label, all placed on a TransparentBackground component. The whole layout is built
 * and packed in the constructor. Afterwards setInfo and setVersion replace the label texts through
 * the Swing event queue, so they can be called from any thread.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.Version;
import com.jaltelio.form.image.AppImage;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.TransparentBackground;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SplashFrame extends JFrame
{
  private TransparentBackground background;
  private JLabel                label       = new JLabel();
  private JPanel                infoPanel   = new JPanel();
  private JXLabel               versionLabel;
  private JXLabel               infoLabel;
  private Component             strut       = Box.createHorizontalStrut(1);


  // Konstruktor
  // -----------
  public SplashFrame()
  {
    try
    {
      jbInit();
    }
    catch (Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }


  // Aufbau der grafischen Struktur
  // ------------------------------
  private void jbInit() throws Exception
  {
    setUndecorated(true);
    setDefaultLookAndFeelDecorated(false);
    setIconImage(AppImage.getImage("exsoformiconvsm.gif"));

    label.setOpaque(false);
    label.setHorizontalAlignment(JLabel.CENTER);
    Icon splashIcon = AppImage.getImageIcon("exsoformsplash.png");
    label.setIcon(splashIcon);
    // The label is at least 100 pixels wide: an 80-pixel-wide icon gives a label 100 pixels wide
    // and icon-height tall, while a 400-pixel icon keeps 400.
    if (splashIcon.getIconWidth() < 100)
      label.setSize(new Dimension(100, splashIcon.getIconHeight()));
    else
      label.setSize(new Dimension(splashIcon.getIconWidth(),
          splashIcon.getIconHeight()));

    // Label heights follow the UI scale and are truncated to int: at scale 1.5, 19.0 * 1.5 = 28.5
    // becomes 28.
    double scale = GUIsettings.getScale();
    versionLabel = new JXLabel(Version.getVersion());
    versionLabel.setFont(GUIsettings.getSystemFont());
    // No right border here and no left border on infoLabel, so the two labels together form one
    // 2-pixel white frame without a doubled line between them.
    versionLabel.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 0,
        Color.WHITE));
    versionLabel.setBackground(PredefinedColors.COLOR_DARKGRAY.getColor());
    versionLabel.setForeground(PredefinedColors.COLOR_LIGHTGRAY.getColor());
    // Equal minimum, preferred and maximum sizes pin the label at 60 pixels wide and one scaled
    // line tall.
    versionLabel.setMaximumSize(new Dimension(60, (int) (19.0 * scale)));
    versionLabel.setMinimumSize(new Dimension(60, (int) (19.0 * scale)));
    versionLabel.setPreferredSize(new Dimension(60, (int) (19.0 * scale)));
    versionLabel.setHorizontalAlignment(JXLabel.CENTER);
    versionLabel.setOpaque(true);

    infoLabel = new JXLabel("Initialisierung");
    infoLabel.setFont(GUIsettings.getSystemFontBold());
    infoLabel.setMaximumSize(new Dimension(280, (int) (19.0 * scale)));
    infoLabel.setMinimumSize(new Dimension(280, (int) (19.0 * scale)));
    infoLabel.setPreferredSize(new Dimension(280, (int) (19.0 * scale)));
    infoLabel.setBackground(new Color(0, 0, 80));
    infoLabel.setForeground(new Color(200, 200, 255));
    infoLabel.setHorizontalAlignment(JXLabel.CENTER);
    infoLabel.setOpaque(true);
    infoLabel.setBorder(BorderFactory.createMatteBorder(2, 0, 2, 2,
        Color.WHITE));
    
    // Strip width is the icon width less 76, for example 324 for a 400-pixel icon; the height of
    // 21 * scale leaves room for the 19 * scale labels.
    infoPanel.setSize(new Dimension(splashIcon.getIconWidth() - 76, (int) (21.0 * scale)));
    // Zero gaps in the left-aligned FlowLayout let the two labels touch.
    infoPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    infoPanel.add(versionLabel, 0);
    infoPanel.add(infoLabel, 1);
    infoPanel.setOpaque(false);
    
    background = new TransparentBackground(this);
    add(background, BorderLayout.CENTER);
    // The minimum height allows 80 pixels beyond the image for the info strip.
    background.setMinimumSize(new Dimension(100, splashIcon.getIconHeight() + 80));
    background.setLayout(new BorderLayout());
    background.add(label, BorderLayout.CENTER);
    background.add(infoPanel, BorderLayout.SOUTH);
    background.revalidate();

    // pack must come before centering, because the location is computed from the packed width and
    // height.
    pack();

    // Position auf dem Desktop setzen
    // -------------------------------
    Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers on the screen: a 400 by 300 frame on a 1920 by 1080 screen lands at (760, 390).
    setLocation((screensize.width - getWidth()) / 2, (screensize.height
        - getHeight()) / 2);
  }


  public void setInfo(final String sInfo)
  {
    // The text is captured as a final parameter and applied later on the event dispatch thread;
    // revalidate and repaint make the new text show at once.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        infoLabel.setText(sInfo);
        infoLabel.revalidate();
        infoLabel.repaint();
      }
    });
  }
  
  public void setVersion(final String sVersion)
  {
    // Same deferred update as setInfo, applied to the version label instead.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        versionLabel.setText(sVersion);
        versionLabel.revalidate();
        versionLabel.repaint();
      }
    });
  }
}
