package com.jaltelio.swingx;

import com.jaltelio.xmltools.XMLConverter;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

import org.jdom.Document;
import org.jdom.Element;

/** Zeigt einen Hinweis in einem Dialog an. */
public class Hinweis
{
    /** Der Text, der anzuzeigen ist. */
    protected String sHinweis = new String();

    /** Soll beim Hinweisdialog für den Nutzer ein "Schliessen"-Button angezeigt werden? */
    protected boolean showExitButton = false;

    /** Der übergeordnete Rahmen des Fensters. */
    private JFrame parentFrame = null;

    /**
     * This is the only constructor that takes a frame. All the others leave parentFrame null, so
     * show() creates a MyFrame.
     */
    public Hinweis( JFrame frame, String sHinweis )
    {
        parentFrame = frame;
        this.sHinweis = sHinweis;
    }

    public Hinweis( String sHinweis )
    {
        this.sHinweis = sHinweis;
    }

    /**
     * The buffer is copied to a String here, so later changes to the buffer are not shown.
     */
    public Hinweis( StringBuffer sHinweis )
    {
        this.sHinweis = sHinweis.toString();
    }

    public Hinweis( String sHinweis, boolean showExitButton )
    {
        this.sHinweis = sHinweis;
        this.showExitButton = showExitButton;
    }
    
    public Hinweis( StringBuffer sHinweis , boolean showExitButton )
    {
        this.sHinweis = sHinweis.toString();
        this.showExitButton = showExitButton;
    }
    
    /**
     * Das übergebene Element wird als XML-Text angezeigt.
     */
    public Hinweis( Element eHinweis )
    {
        // JDOM does not accept an element that already has a parent as the root of a new Document.
        // The detached clone avoids this and leaves the caller's tree untouched.
        eHinweis = (Element)eHinweis.clone();
        Document docHinweis = new Document( eHinweis );
        XMLConverter xmlConverter = new XMLConverter();
        sHinweis = xmlConverter.jdom2string( docHinweis, false );
    }

    /** Öffnet das Fenster. */
    public void show()
    {
        Toolkit.getDefaultToolkit().beep();
        
        if( parentFrame == null ) {
            parentFrame = new MyFrame();
        }
        
        String sMeldung = sHinweis;
        TextDialog td = new TextDialog( parentFrame, "Hinweis.", true, sMeldung, showExitButton, 0 );

        // The base size of 480x300 is scaled. For example, a scale of 1.5 gives 720x450.
        int preferredWidth = (int) (480.0 * GUIsettings.getScale());
        int preferredHeight = (int) (300.0 * GUIsettings.getScale());

        td.setSize( preferredWidth, preferredHeight );
        // Ich setz den Dialog mal immer in die Mitte des Bildschirms
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centred on the primary screen. On a 1920x1080 screen, 720x450 lands at (600, 315). A
        // dialog larger than the screen gets negative coordinates.
        td.setLocation( ( screenSize.width - preferredWidth ) / 2, ( screenSize.height - preferredHeight ) / 2 );
        
        td.setVisible( true );
        td.toFront();
        td.revalidate();
        td.repaint();
    }
}
