/*
 * Lays out a mailbox window with a toolbar at the top and a split pane holding the message list
 * panel and the content panel. A status label sits at the bottom. setMailboxAccessProperties only
 * stores the protocol, server, user and password in fields.
 */
package com.jaltelio.swingx.mail;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class MailboxFrame extends JFrame  {

    protected MailboxToolbar toolBar = new MailboxToolbar();
    protected String sProtocol = new String();
    protected String sMailserver = new String();
    protected String sUser = new String();
    /**
     * Empty strings and an empty array, not null, until setMailboxAccessProperties replaces them.
     */
    protected char[] cPassword = new char[0];
    protected JSplitPane mainSplitPane = new JSplitPane();
    protected MailboxPanel mailboxPanel = new MailboxPanel();
    protected MailContentPanel mailContentPanel = new MailContentPanel();
    protected JLabel statusLabel = new JLabel();

    public MailboxFrame() {
        try {
            jbInit();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    private void jbInit() throws Exception {
        this.setTitle("Mailbox");
        this.setIconImage(MyImage.getImage("email.gif"));
        // JFrame forwards add and setLayout to its content pane, so the toolbar and status label
        // land in the same BorderLayout as the split pane added through getContentPane.
        this.setLayout(new BorderLayout());
        this.add(toolBar, BorderLayout.NORTH);
        this.getContentPane().add(mainSplitPane, BorderLayout.CENTER);
        statusLabel.setMinimumSize(new Dimension(19,19));
        this.add(statusLabel,  BorderLayout.SOUTH);
        // In a horizontal split the top component goes on the left and the bottom one on the
        // right, so the list sits to the left of the content.
        mainSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        mainSplitPane.setTopComponent(mailboxPanel);
        mainSplitPane.setBottomComponent(mailContentPanel);
        // pack runs after every component is added, so the frame takes its size from their
        // preferred sizes.
        pack();
    }

    public void setMailboxAccessProperties(String sProtocol,
                                     String sMailserver,
                                     String sUser,
                                     char[] cPassword) {
      this.sProtocol = sProtocol;
      this.sMailserver = sMailserver;
      this.sUser = sUser;
      // The caller's array is stored itself, not a copy.
      this.cPassword = cPassword;
    }
}
