/*
 * Shows one attachment that is being edited outside the form (form name, file name, modification
 * time) as a selectable row with two actions. setAttachmentEditInfo must be called before either
 * button is pressed, because both button listeners read editInfo. setAttachmentReplacementDialog
 * links the row back to its dialog so the actions can report to it. The refresh button stops edit
 * tracking in DataCacheUtilities and then hands editInfo to the dialog for replacement. The cancel
 * button stops tracking, deletes the edited file and asks the dialog to remove its selected panel.
 * Errors on either path are shown through ErrorHandler, not thrown.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.utilities.AttachmentEditInfo;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.jaltelio.swingx.common.SelectablePanel;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;

public class AttachmentReplacementPanel extends SelectablePanel {
	private Translator translator=Translator.getInstance();
	/**
	 * Field initializers run in the order written, so colorScheme must stay above refreshButton
	 * and cancelButton, whose icons are loaded from it.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

	private AttachmentEditInfo editInfo = null;

	private JXLabel attachmentName = new JXLabel();
	private JXLabel fileName = new JXLabel();
	private JXLabel fileDate = new JXLabel();
	private JLabel iconLabel = new JLabel();
	/**
	 * Each panel has its own formatter; SimpleDateFormat keeps internal state while formatting.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	private JCommandButton refreshButton = new JCommandButton(
			ExsoFormSession.translator.translate("Aktualisieren"),
			ImageWrapperResizableIcon.getIcon(
					colorScheme.getSynchronousLoadingSvgImage("documents_exchange.svg", new Dimension(32, 32)),
					new Dimension(32, 32)));
	private JCommandButton cancelButton = new JCommandButton(
			ExsoFormSession.translator.translate("Verwerfen"),
			ImageWrapperResizableIcon.getIcon(
					colorScheme.getSynchronousLoadingSvgImage("garbage.svg", new Dimension(32, 32)),
					new Dimension(32, 32)));

	private AttachmentReplacementDialog replacementDialog = null;

	public AttachmentReplacementPanel() {
		super();

		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		setLayout(new GridBagLayout());

		iconLabel.setIcon(colorScheme.getSvgIcon("window_explorer.svg", new Dimension(32, 32)));

		// The icon spans rows 0 to 2 in column 0, and both buttons span the same rows in columns 3
		// and 4. The form name fills row 1 across columns 1 and 2, while file name and date share
		// row 2.
		add(iconLabel, new GridBagConstraints(0, 0, 1, 3, 0.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 5), 1, 1));
		add(attachmentName, new GridBagConstraints(1, 1, 2, 1, 2.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 1, 1));
		add(fileName, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 1, 1));
		add(fileDate, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 1, 1));

		add(refreshButton, new GridBagConstraints(3, 0, 1, 3, 0.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 1, 1));
		add(cancelButton, new GridBagConstraints(4, 0, 1, 3, 0.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 1, 1));

		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Throws NullPointerException if clicked before setAttachmentEditInfo has set
				// editInfo.
				replaceAttachment(editInfo.getFormUID(),editInfo.getFileName());
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dropEditing(editInfo.getFileName());
			}
		});

		initMouseListener();
	}

	public void setAttachmentEditInfo(AttachmentEditInfo editInfo) {
		this.editInfo = editInfo;
		attachmentName.setText(editInfo.getVisibleFormName());
		fileName.setText(editInfo.getFileName());
		// The modification time is read as epoch milliseconds, e.g. 0 shows as 01.01.1970 in
		// UTC-based zones.
		fileDate.setText(dateTimeFormat.format(new Date(editInfo.getModificationTime())));
	}

	public void replaceAttachment(String formUID,String fileName) {
		DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();

		try {
			// Tracking is dropped first; if this throws, the dialog is never asked to replace the
			// attachment.
			cacheUtilities.dropAttachmentEditing(fileName);
			// Without a linked dialog, only the tracking entry is removed.
			if (replacementDialog!=null) {
				replacementDialog.replaceAttachment(editInfo);
			}
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	public void dropEditing(String fileName) {
		DataCacheUtilities cacheUtilities = DataCacheUtilities.getInstance();

		try {
			cacheUtilities.dropAttachmentEditing(fileName);
			// The file name is used directly as a path. Files.delete throws if the file is gone,
			// which leaves tracking already dropped but the panel still shown.
			Files.delete(new File(fileName).toPath());

			if (replacementDialog!=null) {
				replacementDialog.deleteSelectedPanel();
			}

		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	public void setAttachmentReplacementDialog(AttachmentReplacementDialog replacementDialog) {
		this.replacementDialog = replacementDialog;
	}

}
