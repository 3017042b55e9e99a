/*
 * Shows attachment thumbnails in their own window beside the main form. init restores the window's
 * stored position and size, adds a toolbar with a button that asks the form frame to stop using
 * this window, and saves the position and size again when the window closes. The thumbnail pane
 * and the form frame come in through setters after construction. Resizing the window and calling
 * refresh both re-lay the thumbnails at the frame width minus 60, so the pane must be set before
 * either happens.
 */
package com.jaltelio.form.view;

import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JToolButton;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class OptionalAttachmentFrame extends JFrame {

    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme( GUIsettings.getColorScheme());
    private Translator translator = Translator.getInstance();
    /**
     * Alias for this frame, needed inside the anonymous listeners, where this names the listener.
     */
    private OptionalAttachmentFrame thisFrame = this;
    /**
     * Stays null until setFormFrame is called; until then the toolbar button does nothing.
     */
    private FormFrame formFrame =null;

    private JPanel mainPanel = new JPanel();
    /**
     * Set only by setAttachmentThumbnailsScrolPane; the resize listener and refresh dereference
     * it.
     */
    private AttachmentThumbnailsScrollPane attachmentThumbnailsScrollPane =null;

    private int currentWidth =0;
    private JToolBar toolBar = new JToolBar();
    private JToolButton disposeWindowButton = new JToolButton( KeyEvent.VK_ESCAPE, "monitor_size.svg", 'C', translator.translate("Zurück zur Komplettansicht"));

    public OptionalAttachmentFrame() {
        try {
            init();
        } catch (Exception ex) {
            new ErrorHandler( ex).show();
        }
    }

    private void init() throws Exception {
        this.setTitle( "ExsoForm Attachment");
        this.setIconImage( colorScheme.getSynchronousLoadingSvgImage("exsoform_icon.svg", new Dimension( 32,32)));

        // gespeicherte Position und Größe des Fensters lesen ...
        Point locationPoint = EXSOSystemFunctions.getWindowLocation( thisFrame.getClass().getName());
        // Position and size are read under the class name, the same key used when saving on close,
        // so every instance of this frame shares one stored geometry.
        thisFrame.setLocation( locationPoint);
        thisFrame.setSize( EXSOSystemFunctions.getWindowDimension( thisFrame.getClass().getName()));

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setLayout( new FlowLayout( FlowLayout.RIGHT));

        disposeWindowButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button does not close this window itself; it only tells the form frame to
                // stop showing attachments here.
                if ( formFrame !=null) {
                    formFrame.setShowAttachmentInOptionalFrame( false);
                }
            }
        });

        toolBar.add( disposeWindowButton);
        this.add( toolBar, BorderLayout.WEST);
        this.add( mainPanel, BorderLayout.CENTER);

        mainPanel.setLayout( new BorderLayout());

        this.addComponentListener( new ComponentListener() {

            @Override
            public void componentHidden(ComponentEvent event) {
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentResized(ComponentEvent evt) {
                // Gives the pane the frame width less 60 pixels, for example 740 for an
                // 800-pixel-wide frame.
                attachmentThumbnailsScrollPane.refresh( thisFrame.getWidth() -60);
            }

            @Override
            public void componentShown(ComponentEvent event) {
            }
        });

        this.addWindowListener( new WindowListener() {
            @Override
            public void windowActivated(WindowEvent e) {
            }

            @Override
            public void windowClosed(WindowEvent e) {
                // Saving on both closing and closed stores the geometry whether the window is just
                // closed by the user or disposed by code.
                EXSOSystemFunctions.setWindowParameters( thisFrame.getClass().getName(), (int)thisFrame.getSize().getWidth(), (int)thisFrame.getSize().getHeight(), (int)thisFrame.getLocation().getX(), (int)thisFrame.getLocation().getY());
            }

            @Override
            public void windowClosing(WindowEvent e) {
                EXSOSystemFunctions.setWindowParameters( thisFrame.getClass().getName(), (int)thisFrame.getSize().getWidth(), (int)thisFrame.getSize().getHeight(), (int)thisFrame.getLocation().getX(), (int)thisFrame.getLocation().getY());
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
            }

            @Override
            public void windowDeiconified(WindowEvent e) {
            }

            @Override
            public void windowIconified(WindowEvent e) {
            }

            @Override
            public void windowOpened(WindowEvent e) {
            }
        });
    }

    public void setAttachmentThumbnailsScrolPane( AttachmentThumbnailsScrollPane attachmentThumbnailsScrollPane) {
        this.attachmentThumbnailsScrollPane = attachmentThumbnailsScrollPane;
        // Hands this frame to the pane and puts the pane in the centre of the main panel.
        attachmentThumbnailsScrollPane.setFrameToRevalidate(thisFrame);
        mainPanel.add( attachmentThumbnailsScrollPane, BorderLayout.CENTER);
    }

    /**
     * Anzeige neu aufbauen
     */
    public void refresh() {
        // Same width rule as the resize listener, with an extra true argument passed to the pane.
        attachmentThumbnailsScrollPane.refresh( thisFrame.getWidth() -60, true);
    }

    /**
     * Referenz auf das Hauptformular, um zur Komplettansicht zurückkehren zu können
     * @param formFrame das Hauptformular
     */
    public void setFormFrame( FormFrame formFrame) {
        this.formFrame = formFrame;
    }
}
