/*
 * Shows one mail message: a header grid of read-only text fields for date, sender, recipients, CC,
 * subject and attachment names, above an embedded JavaFX WebView that renders the body as HTML.
 * The constructor stores the message and builds everything in initPanel. setupData must fill the
 * text fields before the grid is built, because the CC and attachment rows are added only when
 * their text is non-empty. The body is built later on the JavaFX application thread, while the
 * Swing header is built on the calling thread. getMailAttachment reads the attachments from the
 * message again for callers.
 */
package com.jaltelio.flow.view;

import com.jaltelio.flow.utilities.MailMultiPartUtilities;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.text.SimpleDateFormat;
import java.util.List;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.mail.Message;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExsoMimeMultipartPanel extends JPanel {

	/**
	 * Formats the sent date as day.month.year, followed by hours and minutes on a 24-hour clock.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private Translator translator = Translator.getInstance();
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	/**
	 * The message is read by setupData, by the body loader on the JavaFX thread, and by
	 * getMailAttachment.
	 */
	private Message email = null;
	
	/**
	 * Labels, oben im Panel.
	 */
	private JXLabel dateLabel = null, fromLabel = null, toLabel = null, ccLabel = null, subjectLabel = null, attachmentLabel = null;
	
	/**
	 * Textfelder (nicht editierbar), die oben dargestellt werden
	 */
	private JTextField dateTextField = new JTextField(), fromTextField = new JTextField(), toTextField = new JTextField(), ccTextField = new JTextField(), subjectTextField = new JTextField(), attachmentTextField = new JTextField();
	
	/**
	 * Panel oben
	 */
	private JPanel topPane = new JPanel();
	
	/**
	 * Panel, wo eigentlicher Text des Mails erscheint.
	 */
	private JFXPanel fxPanel = new JFXPanel();
	
	/**
	 * webView and webEngine are assigned only inside the runLater task, so they stay null until
	 * that task has run.
	 */
	private WebView webView = null;
	private WebEngine webEngine = null;
	
	public ExsoMimeMultipartPanel(Message email) {
		this.email = email;
		
		initPanel();
	}
	
	private void initPanel() {
		// JavaFX nodes must be created on the JavaFX application thread. runLater queues this
		// work, so the constructor can return before the body is loaded or the scene is set.
		Platform.runLater( new Runnable() { public void run() {
            webView = new WebView();
            webEngine = webView.getEngine();
            // With JavaScript disabled, scripts embedded in the message HTML are not executed when
            // the content loads.
            webEngine.setJavaScriptEnabled(false);
            try {
				// If converting the body fails, the error is printed and shown, and the scene is
				// still set with an empty WebView.
				webEngine.loadContent(MailMultiPartUtilities.getContentAsHTML(email));
			} catch (Exception ex) {
				System.err.println(ex);
				ex.printStackTrace();
				new ErrorHandler(ex).show();
			}
            Group root = new Group();
            Scene scene = new Scene(root);
            root.getChildren().add(webView);
            fxPanel.setScene(scene);
		}});
		
		// The panel gets a one-pixel line at the bottom only, in the color scheme's border color.
		this.setBackground(SystemColor.window);
		this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, colorScheme.getBorderColor()));
		this.setLayout(new BorderLayout());
		
		// The fields are read-only, but the user can still select and copy their text.
		subjectTextField.setEditable(false);
		dateTextField.setEditable(false);
		fromTextField.setEditable(false);
		toTextField.setEditable(false);
		ccTextField.setEditable(false);
		attachmentTextField.setEditable(false);
		
		// This must run before the grid rows below, because the CC and attachment checks read the
		// text set here.
		setupData();
		
		
		dateLabel = new JXLabel(translator.translate("Datum"));
		fromLabel = new JXLabel(translator.translate("Von"));
		toLabel = new JXLabel(translator.translate("An"));
		ccLabel = new JXLabel(translator.translate("CC"));
		subjectLabel = new JXLabel(translator.translate("Betref"));
		attachmentLabel = new JXLabel("Anh\u00e4nge");
		
		topPane.setLayout(new GridBagLayout());
		
		// Every label sits in column 0 with no weight; every text field spans columns 1 and 2 with
		// weightx 1, so the values take the extra width.
		topPane.add(dateLabel,
			new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 3, 5),
				0, 0
			)
		);
		
		topPane.add(dateTextField,
			new GridBagConstraints(1, 0, 2, 1, 1, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 3, 5),
				0, 0
			)
		);
		
		topPane.add(fromLabel,
			new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 3, 5),
				0, 0
			)
		);
		
		topPane.add(fromTextField,
			new GridBagConstraints(1, 1, 2, 1, 1, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 3, 5),
				0, 0
			)
		);
		
		topPane.add(toLabel,
			new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 3, 5),
				0, 0
			)
		);
		
		topPane.add(toTextField,
			new GridBagConstraints(1, 2, 2, 1, 1, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(3, 5, 3, 5),
				0, 0
			)
		);
		// With CC text, the CC row is row 3, the subject is row 4 and the attachments are row 5.
		// Without CC text, the subject moves up to row 3 and the attachments to row 4, so the grid
		// has no empty row.
		if(ccTextField.getText().length() > 0) {
			topPane.add(ccLabel,
				new GridBagConstraints(0, 3, 1, 1, 0, 0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(3, 5, 3, 5),
					0, 0
				)
			);
			
			topPane.add(ccTextField,
				new GridBagConstraints(1, 3, 2, 1, 1, 0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(3, 5, 3, 5),
					0, 0
				)
			);
			
			topPane.add(subjectLabel,
				new GridBagConstraints(0, 4, 1, 1, 0, 0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(3, 5, 3, 5),
					0, 0
				)
			);
			
			topPane.add(subjectTextField,
				new GridBagConstraints(1, 4, 2, 1, 1, 0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(3, 5, 3, 5),
					0, 0
				)
			);
			// The attachment row appears only when at least one file name was collected; even a
			// single name is non-empty, because it ends with a space.
			if(attachmentTextField.getText().length() > 0){
				topPane.add(attachmentLabel,
					new GridBagConstraints(0, 5, 1, 1, 0, 0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(3, 5, 3, 5),
						0, 0
					)
				);
				
				topPane.add(attachmentTextField,
					new GridBagConstraints(1, 5, 2, 1, 1, 0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(3, 5, 3, 5),
						0, 0
					)
				);
			}
		}
		else {
			topPane.add(subjectLabel,
				new GridBagConstraints(0, 3, 1, 1, 0, 0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(3, 5, 3, 5),
					0, 0
				)
			);
			
			topPane.add(subjectTextField,
				new GridBagConstraints(1, 3, 2, 1, 1, 0,
					GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(3, 5, 3, 5),
					0, 0
				)
			);
			// Same attachment check as in the CC branch, one row higher because the CC row is
			// absent.
			if(attachmentTextField.getText().length() > 0){
				topPane.add(attachmentLabel,
					new GridBagConstraints(0, 4, 1, 1, 0, 0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(3, 5, 3, 5),
						0, 0
					)
				);
				
				topPane.add(attachmentTextField,
					new GridBagConstraints(1, 4, 2, 1, 1, 0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,
						new Insets(3, 5, 3, 5),
						0, 0
					)
				);
			}
		}
		
		//Put everything in the panel
		this.add(topPane, BorderLayout.NORTH);
		// fxPanel is added now, even though its scene may be set afterwards by the queued JavaFX
		// task.
		this.add(fxPanel, BorderLayout.CENTER);
	}
	
	private void setupData() {
		try {
			// An exception at any step skips the remaining fields and leaves them empty; the error
			// only goes to standard output.
			subjectTextField.setText(email.getSubject());
			
			dateTextField.setText(dateTimeFormat.format(email.getSentDate()));
			
			fromTextField.setText(MailMultiPartUtilities.getMailFrom(email));
			
			toTextField.setText(MailMultiPartUtilities.getMailTo(email));
			
			ccTextField.setText(MailMultiPartUtilities.getMailCC(email));
			
			List<BinaryAttachment> attachments = MailMultiPartUtilities.getMailAttachments(email);
			
			// Names are joined with a trailing space after each one; for example, "a.pdf" and
			// "b.png" give "a.pdf b.png ".
			String attachmentsName = "";
			for(BinaryAttachment binaryAttachment : attachments){
				attachmentsName += binaryAttachment.getFileName() + " ";
			}
			attachmentTextField.setText(attachmentsName);
		}
		catch (Exception e) {
			System.out.println(e);
		}
	}
	
	public List<BinaryAttachment> getMailAttachment() {
		// Returns null when reading the attachments fails, after the error has been printed and
		// shown in a dialog.
		List<BinaryAttachment> attachments = null;
		try {
			attachments = MailMultiPartUtilities.getMailAttachments(email);
		}
		catch (Exception ex) {
			System.err.println(ex);
			ex.printStackTrace();
			new ErrorHandler(ex).show();
		}
		
		return attachments;
	}
	
}
