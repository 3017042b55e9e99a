/*
 * Shows an HTML page read-only in a scrollable editor pane and follows its links, so an activated
 * hyperlink loads its target into the same pane. A null URL leaves the pane empty. Any failure to
 * load is reported through ErrorHandler instead of being thrown.
 */
package com.jaltelio.swingx.activator;

import com.jaltelio.swingx.ErrorHandler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Font;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Anzeigen des Internet-Browsers.
 */
public class InternetBrowserPanel extends JPanel implements HyperlinkListener {
  JEditorPane jEditorPane1 = new JEditorPane();
  JScrollPane scrollPane = new JScrollPane();
  URL url = null;
  BorderLayout borderLayout1 = new BorderLayout();

  public InternetBrowserPanel(URL url) {
    this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
       this.url = url;
       jbInit();
    }
    catch(Exception ex) {
       new ErrorHandler(ex).show();
    } 
  }
  private void jbInit() throws Exception{
    this.setLayout(borderLayout1);
    this.setBackground(UIManager.getColor("window"));
    scrollPane.setBorder(null);
    this.add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(jEditorPane1);
    jEditorPane1.setFont(new java.awt.Font("Microsoft Sans Serif", Font.PLAIN, 9));
    jEditorPane1.setContentType("text/html");
    jEditorPane1.setEditable(false);
    jEditorPane1.addHyperlinkListener(this);
    // The URL has to be set before this call, which is why the constructor assigns it before
    // jbInit.
    displayPage(url);
  }

  public void hyperlinkUpdate(HyperlinkEvent e) {
     HyperlinkEvent.EventType type = e.getEventType();
     // Only clicks load a page; entering or leaving a link does nothing.
     if (type == HyperlinkEvent.EventType.ACTIVATED) {
        displayPage(e.getURL());
     }
  }

  public void displayPage( URL url ) {
    if ( url == null ) return;
    try {
       jEditorPane1.setPage(url);
       
    }
    catch (Exception ex) {
       new ErrorHandler(ex).show();
    }
  }
}
