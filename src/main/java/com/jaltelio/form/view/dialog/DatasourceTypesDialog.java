/*
 * Modal-capable dialog around a DatasourceTypesPanel that asks the user to choose a datasource
 * type. Ok closes only when a type is selected; otherwise it shows a hint and stays open, and
 * Cancel closes with the flag false. After closing, the caller checks getOk and reads
 * getSelectedType.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class DatasourceTypesDialog extends JDialog{

	private Translator translator = Translator.getInstance();

	private DatasourceTypesPanel typesPanel = new DatasourceTypesPanel();

	private JPanel buttonsPanel = new JPanel();

	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();

	private boolean bOk = false;

	public DatasourceTypesDialog(JFrame frame, String title, boolean modal) {
		// The null GraphicsConfiguration selects the default screen configuration.
		super(frame, title, modal, null);

		try {
			init();
		}catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		this.setLayout(new BorderLayout());
		// pack honours this preferred size, so the dialog opens at 400 by 400 unless the screen is
		// smaller.
		this.setPreferredSize(new Dimension(400, 400));

		add(typesPanel, BorderLayout.CENTER);

		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

		okButton.setText("Ok");
		okButton.setMinimumSize(new Dimension(84, 23));

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no type chosen, the flag stays false and the dialog stays open so the user
				// can select one or cancel.
				if (typesPanel.getSelectedType() == null) {
					bOk = false;

					new Hinweis(DatasourceTypesDialog.this.translator.translate("Bitte wählen Sie einen Typ aus!")).show();
				} else {
					bOk = true;
					DatasourceTypesDialog.this.dispose();
				}
			}
		});

		String caption = translator.translate("Abbrechen");

		cancelButton.setText(caption);
		cancelButton.setMinimumSize(new Dimension(84, 23));

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bOk = false;
				DatasourceTypesDialog.this.dispose();
			}
		});

		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);

		add(buttonsPanel, BorderLayout.SOUTH);

		this.pack();

		// center Frame
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Same clamp-and-centre step as elsewhere: 400x400 on a 1920x1080 screen lands at (760,
		// 340).
		Dimension frameSize = this.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

	public boolean getOk() {
		return bOk;
	}

	public String getSelectedType() {
		// Delegates to the panel; when getOk is true this is not null, because Ok only closes once
		// a type is selected.
		return typesPanel.getSelectedType();
	}
}
