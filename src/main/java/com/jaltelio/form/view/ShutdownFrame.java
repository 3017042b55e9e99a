/*
 * Undecorated, packed frame whose translated title says the application is shutting down; closing
 * the window ends the process.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.image.AppImage;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.translator.Translator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class ShutdownFrame extends JFrame
{
  private Translator translator = Translator.getInstance();

  public ShutdownFrame()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      new ErrorHandler(e).show();
    }
  }


  // Inhalte zusammenbauen
  // ---------------------
  private void jbInit() throws Exception
  {
    setUndecorated(true);
    setDefaultLookAndFeelDecorated(false);
    setIconImage(AppImage.getImage("exsoformiconvsm.gif"));
    setTitle(translator.translate("ExsoForm wird beendet."));

    addWindowListener(new WindowAdapter()
    {
      // The session's shutdown hook is removed first, then System.exit(0) ends the JVM with status
      // 0, running only the hooks still registered.
      public void windowClosing(WindowEvent e)
      {
        ExsoFormSession.removeShutdownHook();
        System.exit(0);
      }
    });

    pack();
  }
}
