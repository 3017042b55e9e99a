/*
 * Shows a dialog where the user picks a favorites entry from a list or types a name, then confirms
 * or cancels. The list comes from FavoritesUtilities.getFavorites(), and choosing an entry copies
 * its text into the name field. OK closes the dialog only when the field reports no error. In
 * manage mode an extra delete button removes the named file from the user's favorites folder and
 * reloads the list. The constructor only builds and packs the dialog, so the caller shows it and
 * then reads getOk() and getFilename().
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.utilities.FavoritesUtilities;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JRUSure;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.ColoredPanel;
import com.jaltelio.swingx.common.JIconListRenderer;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FavoritesDialog extends JDialog {
	// static variables
	public static int FAVORITES_SAVEACTION = 0;
	/**
	 * Mode flag passed in as nAction. Only this value adds the delete button; any other value,
	 * including the save default, leaves it out.
	 */
	public static int FAVORITES_MANAGEACTION = 1;
	
	// instance variables
	private JFrame parentFrame = null;
	private ColoredPanel mainPanel = new ColoredPanel();
	private JScrollPane favoritesScrollPane = new JScrollPane();
	private DefaultListModel favoritesModel = new DefaultListModel();
	private JList favoritesList = new JList(favoritesModel);
	private JXLabel fileLabel = new JXLabel();
	private JValidatedTextField fileTextField = new JValidatedTextField();
	private ColoredPanel buttonsPanel = new ColoredPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private JButton deleteButton = new JButton();
	/**
	 * Set to true only by a validated OK press; cancel leaves it false, and so does closing the
	 * window any other way.
	 */
	private boolean bOk = false;
	private int nAction = FAVORITES_SAVEACTION;

	/**
	 * Construktor
	 * 
	 * @param frame
	 * @param title
	 * @param modal
	 * @param nAction
	 */
	public FavoritesDialog(JFrame frame, String title, boolean modal, int nAction) {
		super(frame, title, modal);
		this.parentFrame = frame;
		this.nAction = nAction;
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		// layout construktor
		this.setLayout(new BorderLayout());
		fileLabel.setText(ExsoFormSession.translator.translate("Dateiname"));
		favoritesList.setCellRenderer(new JIconListRenderer(ImageWrapperResizableIcon.getIcon(MyImage.getImage("favorite.png"),
				new Dimension(32, 32))));
		// The null check is needed because clearing the model in fillList drops the selection and
		// fires this listener with no selected value.
		favoritesList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (favoritesList.getSelectedValue() != null) {
					fileTextField.setText(favoritesList.getSelectedValue().toString());
				}
			}
		});
		favoritesScrollPane.getViewport().add(favoritesList);
		fileTextField.setPreferredSize(new Dimension(240, 23));
		// The OK and delete handlers both consult getError() on this field, so this setting takes
		// part in their checks.
		fileTextField.setNullable(false);
		fileTextField.setName(ExsoFormSession.translator.translate("Dateiname"));
		this.add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new GridBagLayout());
		// The list sits in row 1 across both columns and takes all spare space. Label and field
		// share row 3 below it.
		mainPanel.add(favoritesScrollPane,
                              new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                     new Insets(5, 5, 5, 5), 1, 1));
		mainPanel.add(fileLabel,
                              new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                     new Insets(5, 5, 5, 5), 1, 1));
		mainPanel.add(fileTextField,
                              new GridBagConstraints(1, 3, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                     new Insets(5, 5, 5, 5), 1, 1));
		// Buttons
		this.add(buttonsPanel, BorderLayout.SOUTH);
		buttonsPanel.setLayout(new FlowLayout());
		deleteButton.setPreferredSize(new Dimension(94, 21));
		deleteButton.setText(ExsoFormSession.translator.translate("Löschen"));
		deleteButton.setFocusPainted(false);
		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Deletion needs a field without error and a confirmed JRUSure prompt, which is
				// modal because of the true argument.
				if (!fileTextField.getError()) {
					JRUSure ruSure = new JRUSure(parentFrame, "Löschen", true, JRUSure.SURE_TO_DELETE);
					if (ruSure.getOk()) {
						try {
							// A separator is added when missing so the typed name becomes a child
							// of the folder, for example "…/favorites" plus "/" plus "a.efc". The
							// name is used exactly as typed, without getFilename's extension step.
							String favoritesFolder = EXSOSystemFunctions.getUserHomeSubFolder("favorites");
							String sSep = System.getProperty("file.separator");
							if (!favoritesFolder.endsWith(sSep)) {
								favoritesFolder += sSep;
							}
							File fileToDelete = new File(favoritesFolder + fileTextField.getText());
							if (fileToDelete.exists()) {
								fileToDelete.delete();
							}
							// Runs whether or not a file was found, so the list always matches the
							// folder afterwards.
							fillList();
						} catch (Exception ex) {
							new ErrorHandler(ex).show();
						}
					}
				}
			}
		});
		okButton.setPreferredSize(new Dimension(94, 21));
		okButton.setText(ExsoFormSession.translator.translate("Ok"));
		okButton.setFocusPainted(false);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (fileTextField.getError()) {
					new Hinweis(fileTextField.getErrorText()).show();
				} else {
					// Set before dispose so a caller waiting on a modal setVisible sees true once
					// it returns.
					bOk = true;
					FavoritesDialog.this.dispose();
					Runtime.getRuntime().gc();
				}
			}
		});
		okButton.setMnemonic('o');
		cancelButton.setPreferredSize(new Dimension(94, 21));
		cancelButton.setText(ExsoFormSession.translator.translate("Abbrechen"));
		cancelButton.setFocusPainted(false);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				bOk = false;
				FavoritesDialog.this.dispose();
			}
		});
		cancelButton.setMnemonic('c');
		// Added before OK and cancel so that FlowLayout places it leftmost.
		if (nAction == FAVORITES_MANAGEACTION) {
			buttonsPanel.add(deleteButton);
		}
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);

		// Filled before pack so the packed size already accounts for the entries.
		fillList();

		// button for the enter key
		this.getRootPane().setDefaultButton(okButton);
		this.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the dialog using its packed size. For example, a 1920-pixel-wide screen and a
		// 400-pixel dialog give x = 760.
		this.setLocation((screenSize.width - this.getWidth()) / 2, (screenSize.height - this.getHeight()) / 2);
		fileTextField.requestFocusInWindow();
	}

	public boolean getOk() {
		return bOk;
	}

	/**
	 * Appends ".efc" unless the name already ends with it, ignoring case. So "report" becomes
	 * "report.efc", while "Report.EFC" stays as it is.
	 */
	public String getFilename() {
		String sFilename = fileTextField.getText();
		if (!sFilename.toLowerCase().endsWith(".efc")) {
			sFilename += ".efc";
		}
		return sFilename;
	}

	private void fillList() {
		// Clearing first stops repeated calls, such as the one after a delete, from duplicating
		// entries. If loading fails, the list stays empty and the error is shown.
		favoritesModel.clear();

		try {
			FavoritesUtilities utilities = new FavoritesUtilities();
			Vector<String> favoritesVector = utilities.getFavorites();
			Iterator<String> iFavorites = favoritesVector.iterator();
			while (iFavorites.hasNext()) {
				favoritesModel.addElement(iFavorites.next());
			}
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
}
