/*
 * Builds the ribbon panel for sending the open form: two mail buttons and one ExsoFlow button,
 * each wired to a listener from one of three factory methods. The two mail listeners start a
 * background thread that mails the content, in the EFC format or the raw format with prefix. The
 * ExsoFlow listener builds an EFC document and sends it on the event thread, after deciding from
 * the edition and the checkout state whether to send at all. After each click, if an output button
 * and a ticked save checkbox were handed in, the output button is rebound to that same send method
 * and the choice is stored as the sendMethod system property.
 */
package com.jaltelio.form.view.ribbon;

import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.form.utilities.DocumentSendUtilities;
import com.jaltelio.form.utilities.LicenseChecker;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButtonPanel;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;

import org.w3c.dom.Document;

/**
 * Erzeugt die Symbolleiste, die zur Gruppe Senden gehört
 */

public class SendToolBox extends JCommandButtonPanel {

    /**
     * Frame whose content is sent; each listener does nothing while this is null.
     */
    private FormFrame formFrame=null;
    /**
     * Shortcut button that repeats the last remembered send method; it can be replaced through
     * setOutputButton, and each listener reads the current field value at click time.
     */
    private JCommandButton outputButton=null;
    /**
     * Stays null until setSaveCheckBox is called, and while it is null no send method is
     * remembered on the output button.
     */
    private JCheckBox saveCheckBox=null;
    private ColorScheme colorScheme=SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

    public SendToolBox(FormFrame formFrame, JCommandButton outputButton) {
        super(32);
        this.formFrame=formFrame;
        this.outputButton=outputButton;
        // A failure while building the groups is shown to the user rather than thrown, so the
        // panel can end up holding only the groups added before the failure.
        try {
            init();

        }catch(Exception ex) {
            new ErrorHandler(ex).show();
        }

    }

    private void init() throws Exception {

        // A group must be created before addButtonToGroup refers to it by the same name.
        this.addButtonGroup("eMail");

        JCommandButton exsoFormButton=new JCommandButton("eMail-Client",
                colorScheme.getSvgIcon("icon_mail_attachment.svg",new Dimension(32,32)));
        exsoFormButton.addActionListener(getExsoFormActionListener());


        JCommandButton rawMailButton=new JCommandButton("XML",
                colorScheme.getSvgIcon("icon_mail_XML.svg",new Dimension(32,32)));
        rawMailButton.addActionListener(getRawMailActionListener());

        this.addButtonToGroup("eMail", exsoFormButton);
        this.addButtonToGroup("eMail", rawMailButton);

        this.addButtonGroup("ExsoFlow");
        JCommandButton exsoFlowButton=new JCommandButton("integriert",
                colorScheme.getSvgIcon("icon_mail_exsoflow.svg",new Dimension(32,32)));
        exsoFlowButton.addActionListener(getExsoFlowActionListener());
        this.addButtonToGroup("ExsoFlow",exsoFlowButton);
    }

    /**
     * Setzt die saveCheckBox
     * @param saveCheckBox	JCheckBox
     */
    public void setSaveCheckBox(JCheckBox saveCheckBox) {
        this.saveCheckBox=saveCheckBox;
    }

    /**
     * Liefert den ActionListener für den Mailversand im Formularformat
     * @return ActionListener
     */
    public ActionListener getExsoFormActionListener() {

        ActionListener efcMailActionListener=new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(formFrame!=null) {
                    try {

                        // Mail sending runs on its own thread so the click returns at once; the
                        // rebinding below therefore happens right away, without waiting for the
                        // send to finish.
                        Thread thread=new Thread() {
                            public void run() {
                                formFrame.sendContentAsMail(ContentManager.FORMAT_EFC);
                                // These frame updates run on the background thread, after
                                // sendContentAsMail returns.
                                formFrame.setSendButtonEnabled(false);
                                formFrame.setContentUnsaved(false);
                            }
                        };
                        thread.start();


                        // The method is remembered only when an output button is set, a save
                        // checkbox is set and that box is ticked; otherwise the output button
                        // keeps its current action.
                        if(outputButton!=null && saveCheckBox!=null && saveCheckBox.isSelected()) {

                            removeActionListeners(outputButton);

                            // A fresh listener from this same factory replaces the old ones, so a
                            // click on the output button sends in EFC mail format and rebinds the
                            // button again.
                            outputButton.addActionListener(getExsoFormActionListener());
                            outputButton.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage("email_form.gif"),new Dimension(32,32)));///@translator-neutral
                            // Stores the choice under the sendMethod key; the three listeners
                            // write eMailForm, eMailXML or exsoFlow.
                            EXSOSystemFunctions.setProperty("sendMethod", "eMailForm");///@translator-neutral
                        }

                    }catch(Exception ex) {
                        new ErrorHandler(ex).show();
                    }
                }
            }
        };

        return efcMailActionListener;
    }

    /**
     * Liefert den ActionListener für den XML-Mailversand
     * @return ActionListener
     */
    public ActionListener getRawMailActionListener() {

        ActionListener rawMailActionListener=new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(formFrame!=null) {
                    try {


                        // Same pattern as the form mail listener, but the content is mailed in the
                        // raw format with prefix.
                        Thread thread=new Thread() {
                            public void run() {
                                formFrame.sendContentAsMail(ContentManager.FORMAT_RAW_WITH_PREFIX);
                                formFrame.setSendButtonEnabled(false);
                                formFrame.setContentUnsaved(false);
                            }
                        };
                        thread.start();


                        if(outputButton!=null && saveCheckBox!=null && saveCheckBox.isSelected()) {

                            removeActionListeners(outputButton);

                            // From here on the output button repeats the XML mail send.
                            outputButton.addActionListener(getRawMailActionListener());

                            outputButton.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage("email_xml.gif"),new Dimension(32,32)));///@translator-neutral
                            EXSOSystemFunctions.setProperty("sendMethod", "eMailXML");///@translator-neutral
                        }

                    }catch(Exception ex) {
                        new ErrorHandler(ex).show();
                    }
                }
            }

        };


        return rawMailActionListener;
    }

    /**
     * Liefert den ActionListener um den Content nach ExsoFlow zu senden
     * @return ActionListener
     */
    public ActionListener getExsoFlowActionListener() {

        ActionListener flowActionListener=new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(formFrame!=null) {
                    try {

                        ContentManager contentManager=ContentManager.getInstance();
                        String fileToDelete=null;
                        // The checkout state is captured before it may be cleared, so the failure
                        // path below can put it back.
                        Date checkedOutDate=contentManager.getCheckedOutDate();
                        String checkedOutBy=contentManager.getCheckedOutBy();
                        // In the editor edition bMail stays true and the checkout state is not
                        // consulted.
                        boolean bMail=true;

                        // Outside the editor edition, content that is not checked out is sent.
                        // Checked-out content is sent only when the selected server folder is the
                        // briefcase; its checkout is then cleared and the selected file name kept
                        // for the cache drop. Checked-out content from any other folder type is
                        // not sent, yet the output button is still rebound below.
                        if(LicenseChecker.getInstance().getEdition()!=LicenseChecker.EDITION_EDITOR) {
                            bMail=false;
                            if(contentManager.getCheckedOut()) {

                                int nFolderType=formFrame.getServerSplitPane().getSelectedFolderType();
                                if(nFolderType==ExsoFormFolderObject.TYPE_BRIEFCASE) {
                                    fileToDelete=formFrame.getServerSplitPane().getSelectedFileName();
                                    contentManager.setCheckedOut(false);
                                    contentManager.setCheckedOutDate(null);
                                    contentManager.setCheckedOutBy(null);
                                    bMail=true;
                                }

                            }else{
                                bMail=true;
                            }
                        }

                        if(bMail) {

                            // The document is built from the current form template and the
                            // contents of the form panel, in EFC format.
                            Document document=contentManager.createContentFile(ContentManager.getInstance().getFormTemplate(), formFrame.getFormScrollPane().getFormPanel(), ContentManager.FORMAT_EFC);


                            // fileToDelete is set only on the briefcase path. The cached
                            // checked-out copy is dropped only after the send succeeds; if the
                            // send fails, the checkout state is restored.
                            DocumentSendUtilities sendUtilities=new DocumentSendUtilities();
                            try {
                                sendUtilities.sendContentToExsoFlow(document, true);
                            }catch(Exception ex) {
                                if(fileToDelete!=null) {
                                    contentManager.setCheckedOut(true);
                                    contentManager.setCheckedOutDate(checkedOutDate);
                                    contentManager.setCheckedOutBy(checkedOutBy);
                                }
                                throw ex;
                            }
                            // Reached only when the send did not throw; an exception is rethrown
                            // to the outer catch, which shows it and skips the frame updates and
                            // the rebinding.
                            if(fileToDelete!=null) {
                                DataCacheUtilities dataCacheUtilities=DataCacheUtilities.getInstance();
                                dataCacheUtilities.dropCheckedOutContent(fileToDelete);
                            }

                            // The frame is marked as sent and saved only after a successful send;
                            // when bMail is false these updates are skipped.
                            formFrame.setSendButtonEnabled(false);
                            formFrame.setContentUnsaved(false);
                        }

                        // Runs whether or not anything was sent in this click.
                        if(outputButton!=null && saveCheckBox!=null && saveCheckBox.isSelected()) {

                            removeActionListeners(outputButton);

                            outputButton.addActionListener(getExsoFlowActionListener());

                            outputButton.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage("sendToFlow.png"),new Dimension(32,32)));///@translator-neutral
                            EXSOSystemFunctions.setProperty("sendMethod", "exsoFlow");///@translator-neutral
                        }

                    }catch(Exception ex) {
                        new ErrorHandler(ex).show();
                    }
                }
            }

        };

        return flowActionListener;
    }

    /**
     * Entfernt alle ActionListener von einem Button
     * @param outputButton
     */
    private void removeActionListeners(JCommandButton outputButton) {
        // getListeners returns the ActionListeners registered at this moment; an empty array
        // leaves the button unchanged.
        ActionListener[] actionListeners=outputButton.getListeners(ActionListener.class);
        // Every listener is collected first and removed afterwards, so no ActionListener is left
        // on the button and the caller's add leaves exactly one.
        Vector<ActionListener> listenersToRemove=new Vector<ActionListener> ();
        for(int i=0;i<actionListeners.length;i++) {
            listenersToRemove.addElement(actionListeners[i]);
        }

        Iterator<ActionListener> listenersIterator=listenersToRemove.iterator();
        while(listenersIterator.hasNext()) {
            outputButton.removeActionListener(listenersIterator.next());
        }
    }

    /**
     * Setzt den OutputButton
     * @param outputButton
     */
    public void setOutputButton(JCommandButton outputButton) {
        this.outputButton=outputButton;
    }

}
