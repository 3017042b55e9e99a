/*
 * Shows timestamped debug messages in a read-only, word-wrapping text area, with a Clear button in
 * a side panel that empties it. The constructor runs init, which loads icons from the color scheme
 * chosen in GUIsettings, lays out the text area and the button, and then restores the frame's
 * position and size from EXSOSystemFunctions using the class name as the key. Any exception during
 * setup is passed to ErrorHandler and is not propagated. addMessage trims old text once the area
 * holds more than 100000 characters, appends the new entry and moves the caret to the end.
 */
package com.jaltelio.swingx.utils;

import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.common.GradientPanel;
import org.pushingpixels.flamingo.api.common.JCommandButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Frame to show a debugging window - add messages with addMessage(), clear them with
 * clear()
 */
public class DebugFrame extends JFrame {

    /**
     * Lets the anonymous listener in init call clear on this frame.
     */
    private DebugFrame thisFrame = this;
    
    private JScrollPane mainScrollPane = new JScrollPane();
    private JTextArea debugTextArea = new JTextArea();
    
    private ColorScheme colorScheme = null;
    
    private JScrollPane commandScrollPane = new JScrollPane();
    private GradientPanel commandPanel = new GradientPanel();
    private JCommandButton sweepButton = null;
    
    /**
     * Day-first timestamp with millisecond precision that addMessage puts in front of each
     * message.
     */
    private SimpleDateFormat timestampFormat = 
        new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
    
    public DebugFrame() {
        try
        {
            init();
        }
        catch(Exception ex)
        {
            new ErrorHandler(ex).show();
        }
    }

    /**
     * The color scheme has to be loaded first because both the button icon and the frame icon come
     * from it.
     */
    private void init() throws Exception {

        colorScheme = SchemeManager.getInstance().
            getColorScheme(GUIsettings.getColorScheme());
        
        sweepButton = new JCommandButton("Clear",colorScheme.getSvgIcon("vacuum_cleaner.svg",new Dimension(32,32)));
        this.setTitle("Debug");
        setIconImage(colorScheme.getSynchronousLoadingSvgImage("debug.svg",new Dimension(16,16)));
        
        this.setLayout(new BorderLayout());
        
        debugTextArea.setLineWrap(true);
        debugTextArea.setWrapStyleWord(true);
        debugTextArea.setEditable(false);
        debugTextArea.setFont(GUIsettings.getSystemFont());
        mainScrollPane.getViewport().add(debugTextArea);
        mainScrollPane.setAutoscrolls(true);
        sweepButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                thisFrame.clear();
            }
        });
        commandPanel.add(sweepButton);
        this.add(mainScrollPane, BorderLayout.CENTER);
        this.add(commandPanel, BorderLayout.EAST);
        
        // Location and size are applied last, after all components are added, so revalidate lays
        // out the finished content.
        setLocationAndSize();
    }
    
    public void addMessage(String message) {
        // Trimming example: with 100500 characters the first 100000 are dropped, then the rest up
        // to and including the next newline, so the kept text starts on a full line. If no newline
        // remains, indexOf gives -1, the +1 makes it 0, and the whole remainder is kept.
        if (this.debugTextArea.getText().length() > 100000) {
            String completeMessage = this.debugTextArea.getText();
            completeMessage = completeMessage.substring(100000);
            completeMessage = completeMessage.substring(completeMessage.indexOf('\n') + 1);
            this.debugTextArea.setText(completeMessage);
            completeMessage = null;
        }
        
        String timestamp = timestampFormat.format(new Date(System.currentTimeMillis()));
        
        // Indents the continuation lines of a multi-line message with a tab so they sit under the
        // timestamped first line. Only CRLF breaks get the tab; bare LF breaks do not.
        message = message.replace("\r\n", "\r\n\t");
        message = timestamp + " - " + message;
        debugTextArea.append(message);
        // A line break is added only when the message lacks a trailing one, so each entry ends on
        // its own line.
        if (!message.endsWith("\n")) {
            debugTextArea.append("\r\n");
        }
        // Moving the caret to the end scrolls the view to the newest message.
        debugTextArea.setCaretPosition(this.debugTextArea.getText().length());
    }
    
    public void clear() {
        debugTextArea.setText("");
    }
    
    private void setLocationAndSize()
    {
        debugTextArea.setFont(GUIsettings.getSystemFont());
        // A stored location beyond the screen's width or height is pulled back to 800 or 600
        // pixels short of that edge. For example, x 3000 on a screen 1920 wide becomes 1120.
        Point locationPoint = 
            EXSOSystemFunctions.getWindowLocation(thisFrame.getClass().getName());
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if(locationPoint.getX() > screenSize.getWidth())
            locationPoint.setLocation(screenSize.getWidth() - 800, locationPoint.getY());
        if(locationPoint.getY() > screenSize.getHeight())
            locationPoint.setLocation(locationPoint.getX(), screenSize.getHeight() - 600);
                
        thisFrame.setLocation(locationPoint);
        Dimension windowsDimension = 
            EXSOSystemFunctions.getWindowDimension(thisFrame.getClass().getName());
        // Without a stored dimension the frame keeps its default size. A stored width or height of
        // zero is replaced with 800 or 600.
        if (windowsDimension != null) {
            
            if(windowsDimension.getWidth() == 0)
                windowsDimension.setSize(800, windowsDimension.getHeight());
            if(windowsDimension.getHeight() == 0)
                windowsDimension.setSize(windowsDimension.getWidth(), 600);
            
            thisFrame.setPreferredSize(windowsDimension);
            thisFrame.setSize(windowsDimension);
            thisFrame.revalidate();
        }
    }

}
