/*
 * Lists edited attachments, one AttachmentReplacementPanel per AttachmentEditInfo, so the user can
 * decide whether to write each edited file back into its form. replaceAttachment runs on its own
 * thread. It reads the file, derives the attachment UID from the file name, and switches the
 * parent FormFrame to the owning form if another one is current. It then overwrites every matching
 * attachment, deletes the file and removes the selected panel. The dialog disposes itself once the
 * shared PanelList is empty, and init lays it out, packs it and centres it on screen.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.utilities.AttachmentEditInfo;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.common.InformationPane;
import com.jaltelio.swingx.common.PanelList;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class AttachmentReplacementDialog extends JDialog {
	/**
	 * Used as translation context, and in replaceAttachment cast to FormFrame to switch forms.
	 */
	private JFrame parentFrame = null;

	private Translator translator = Translator.getInstance();

	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

	private InformationPane infoPane = new InformationPane();
	
	private JScrollPane mainScrollPane = new JScrollPane();
	
	private PanelList panelList = new PanelList();
	
	private JPanel buttonsPanel = new JPanel();
	
	private JButton cancelButton;
		
	public AttachmentReplacementDialog(JFrame frame, String title, boolean modal) {
		super(frame, title, modal);
		parentFrame = frame;
		// Layout failures are shown through ErrorHandler instead of being thrown to the caller.
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		setLayout(new BorderLayout());
		
		// top description
		infoPane.setText("<html><body><font face=\"Sans-Serif\" size=4><b>Es existieren bearbeitete Anlagen.</b><font><br><font face=\"Sans-Serif\" size=3>" +
		    "Bitte entscheiden Sie, ob diese Anlagen in den Vorgängen aktualisiert werden sollen.</font></body></html>");

	  mainScrollPane.getViewport().add(panelList);
	  
	  // The close button only disposes the dialog; panels still in the list are not replaced.
	  cancelButton = new JButton(translator.translate(parentFrame,"Schließen"), ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage("error.svg",
		    new Dimension(32, 32)), new Dimension(32, 32)));
	  cancelButton.setMnemonic('c');
	  cancelButton.setBackground(colorScheme.getWindowBackground());
	  cancelButton.setHorizontalAlignment(SwingConstants.LEFT);
	  cancelButton.setFont(GUIsettings.getSystemFontBold());
		cancelButton.setFocusPainted(false);
	  cancelButton.addActionListener
	  (new ActionListener() {
	       public void actionPerformed(ActionEvent e) {
	         dispose();
	       }
	   });
	  
	  buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
	  buttonsPanel.add(cancelButton);

	  mainScrollPane.setPreferredSize(new Dimension(800,300));
	  
	  add(infoPane, BorderLayout.NORTH);
	  add(mainScrollPane, BorderLayout.CENTER);
	  add(buttonsPanel, BorderLayout.SOUTH);
		// pack must run before adjustLocation, which centres the dialog using the packed size.
		pack();
		adjustLocation();
	}

	public void setAttachmentEditInfos(ArrayList<AttachmentEditInfo> editInfos) {
		// A null list adds nothing; each entry adds one panel linked to this dialog and the shared
		// list, so duplicate entries give duplicate panels.
		if (editInfos==null)
			return;
		
		Iterator<AttachmentEditInfo> editInfoIterator = editInfos.iterator();
		while (editInfoIterator.hasNext()) {
			AttachmentEditInfo editInfo = editInfoIterator.next();
			AttachmentReplacementPanel replacementPanel = new AttachmentReplacementPanel();
			replacementPanel.setPanelList(panelList);
			replacementPanel.setAttachmentReplacementDialog(this);
			replacementPanel.setAttachmentEditInfo(editInfo);
			panelList.add(replacementPanel);
		}
	}
	
	/**
	 * delete the selected panel
	 */
	public void deleteSelectedPanel() {
		// Runs the removal on a new thread, so the caller does not wait for it.
		Thread deleteThread = new Thread() {
			public void run() {
				deleteSelectedPanelPrivate();
			}
		};
		deleteThread.start();
	}
	
	/**
	 * delete the selected panel, close the dialog when none is left
	 */
	private void deleteSelectedPanelPrivate() {
	  // delete panel from Panel List
		panelList.dropSelectedDataField();
		
		// refresh list
    panelList.revalidate();
    panelList.repaint();
    
    Component[] components = panelList.getComponents();
    // With no panel left there is nothing more to decide, so the dialog closes.
    if (components.length==0) {
    	dispose();
    }
	}
	
	public void replaceAttachment(AttachmentEditInfo editInfo) {
		// The wait cursor is set on the new thread, and the finally block restores the default
		// cursor after both success and failure.
		Thread replaceThread = new Thread() {
			public void run() {
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				String fileName = editInfo.getFileName();
				String formUID = editInfo.getFormUID();
				try {
					ContentManager contentManager = ContentManager.getInstance();
					FileManager fileManager = new FileManager();
					byte[] byteValue = fileManager.fileToByte(new File(fileName));
			    
					// Derives the UID from the path: "/data/edit/abc.pdf" loses everything from
					// the last dot to become "/data/edit/abc", then everything up to the last
					// separator to become "abc". A name without a dot or separator stays whole.
					String attachmentUID = fileName;
					if (attachmentUID.indexOf(".")>-1)
						attachmentUID = attachmentUID.substring(0, attachmentUID.lastIndexOf("."));
					String sSep = System.getProperty("file.separator");
					if (attachmentUID.indexOf(sSep)>-1)
						attachmentUID = attachmentUID.substring(attachmentUID.lastIndexOf(sSep)+1);
					
					if (ExsoFormSession.getDebugMode())
						ExsoFormSession.addDebugMessage("replacing attachment " + attachmentUID);
					
					// check whether object already opened
					String currentFormUID = contentManager.getFormUID().toString();
					// If another form is current, the parent frame closes it and opens this file's
					// form, so the attachment list read below belongs to the right form.
					if (!currentFormUID.equals(formUID)) {
						if (ExsoFormSession.getDebugMode())
							ExsoFormSession.addDebugMessage("loading form... " + currentFormUID + " != " + formUID);
				  	FormFrame formFrame = (FormFrame)parentFrame;
				  	formFrame.closeData();
				  	formFrame.openData(formUID, false);
					}

					ArrayList<BinaryAttachment> attachments = contentManager.getAttachmentsAsList();
					Iterator<BinaryAttachment>  attachmentIterator = attachments.iterator();
					boolean replaced = false;
					while (attachmentIterator.hasNext()) {
						BinaryAttachment attachment = attachmentIterator.next();
						// Every attachment with a matching UID is replaced; with no match the file
						// and the panel are kept.
						if (attachment.getUID().toString().equals(attachmentUID)) {
							// Old content is cleared first, so the attachment holds only the new
							// bytes when it is handed to the content manager.
							attachment.clearValues();
							attachment.addValue(byteValue);
							contentManager.replaceBinaryAttachment(attachment);
							replaced = true;
						}
					}
					// No match raises an exception, so the file is not deleted and the panel
					// stays.
					if (!replaced)
						throw new Exception("attachment " + attachmentUID + " not found in form " + formUID);
					if (ExsoFormSession.getDebugMode())
						ExsoFormSession.addDebugMessage("attachment " + attachmentUID + " successfully replaced.");
					// The edited file is deleted only after the replacement; a deletion failure
					// goes to the catch and the panel stays.
					Files.delete((new File(fileName)).toPath());
					// Called directly because this code already runs on the worker thread.
					deleteSelectedPanelPrivate();
				}
				catch (Exception ex) {
					if (ExsoFormSession.getDebugMode())
						ExsoFormSession.addDebugMessage("Exception replacing attachment: " + ex);

					// Each failure is logged in debug mode and shown to the user; nothing is
					// retried.
					new ErrorHandler(ex).show();
				}
				finally {
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		};
		replaceThread.start();
	}
	
	private void adjustLocation() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// getSize returns a copy, so clamping changes only the computed position: a dialog larger
		// than the screen lands at 0,0, and an 800-pixel-wide dialog on a 1920-pixel screen gets x
		// 560.
		Dimension frameSize = this.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}
}
