/*
 * Moves the selected entry of an import/export tree with four arrow buttons: up and down swap it
 * with a neighbouring sibling, left lifts it out of its parent to sit right after that parent, and
 * right nests it under its previous sibling. The handlers read the selection from the JTree given
 * through setDataModelTree and edit the entries lists of the model held by the owning
 * ImExportPanel. They then ask that panel to rebuild the tree from the model's root entry. The
 * panel's selection listener is switched off around each edit, and setDataModelTree must be called
 * before any button is pressed.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.imexport.ImExportDataEntry;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.common.GradientPanel;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Lays out the left, right, up and down buttons in that order, centered in one row with no gaps,
 * on the scheme's third background color.
 */
public class ImExportButtonsPanel extends GradientPanel {
	// Attribute
	private ColorScheme colorScheme = SchemeManager.getInstance()
			.getColorScheme(GUIsettings.getColorScheme());
	/**
	 * Owning panel: it supplies the model, rebuilds the tree and toggles its selection listener,
	 * and every handler dereferences it.
	 */
	private ImExportPanel imexportPanel = null;
	/**
	 * Stays null until setDataModelTree is called; a click before that throws inside the handler's
	 * try and ends in the Hinweis message.
	 */
	private JTree dataModelTree = null;
	private NakedButton upButton = new NakedButton(
			MyImage.getImageIcon("panel_min.png"));
	private NakedButton downButton = new NakedButton(
			MyImage.getImageIcon("panel_max.png"));
	private NakedButton leftButton = new NakedButton(
			MyImage.getImageIcon("panel_left.png"));
	private NakedButton rightButton = new NakedButton(
			MyImage.getImageIcon("panel_right.png"));

	/**
	 * Konstruktor.
	 */
	public ImExportButtonsPanel(ImExportPanel imexportPanel) {
		this.imexportPanel = imexportPanel;
		// A failure while building is shown through ErrorHandler rather than thrown, so the panel
		// can end up with only some of its buttons.
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		setOpaque(true);
		setBorder(BorderFactory.createEtchedBorder());
		setBackground(colorScheme.getBackgroundColor3());
		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		// left-button
		leftButton.setBackground(new Color(0, 0, 0, 0));
		leftButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Any exception here, such as a null node when nothing is selected, lands in the
				// catch below, which reactivates the listener and reports the message.
				try {
					// The selection listener stays off during the move, so tree rebuilds do not
					// fire selection events; it is switched on again after the move, also a failed one.
					imexportPanel.deactivateSelectionListener();
					// aktuelle Zeile auf Rang hoch schieben
					final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) dataModelTree
							.getLastSelectedPathComponent();
					final Object userObject = selectedNode.getUserObject();
					if (userObject instanceof ImExportDataEntry) {
						ImExportDataEntry entry = (ImExportDataEntry) userObject;
						// übergeordneten Eintrag ermitteln
						ImExportDataEntry parentEntry = imexportPanel
								.getImExportModel().getParent(entry);
						ArrayList<ImExportDataEntry> children = parentEntry
								.getEntries();
						// Position of the entry among its siblings; it is used below only to
						// remove it from that list.
						int nIndex = children.indexOf(entry);
						// The entry is removed only once a grandparent exists, so if the parent
						// has no parent of its own the entry stays where it is.
						ImExportDataEntry grandParentEntry = imexportPanel
								.getImExportModel().getParent(parentEntry);
						if (grandParentEntry != null) {
							children.remove(nIndex);
							ArrayList<ImExportDataEntry> parents = grandParentEntry
									.getEntries();
							// Example: grandparent entries [A, P, B] with the entry E inside P
							// give P the index 1, so E is inserted at 2, giving [A, P, E, B].
							nIndex = parents.indexOf(parentEntry);
							try {
								parents.add(nIndex + 1, entry);
							} catch (Exception ex) {
								new ErrorHandler(ex).show();
							}
						}
						// The tree is rebuilt even when no grandparent exists and nothing moved.
						if (imexportPanel != null) {
							// DataModel-Änderungen anzeigen
							imexportPanel.updateTreeModel(imexportPanel
									.getImExportModel().getRootEntry());
						}
						imexportPanel.activateSelectionListener();
					}
				} catch (Exception ex) {
					imexportPanel.activateSelectionListener();
					new Hinweis(
							"Das Feld konnte nicht verschoben werden: \n"
									+ ex.getMessage()).show();
				}
			}
		});
		this.add(leftButton);

		// right-button
		rightButton.setBackground(new Color(0, 0, 0, 0));
		rightButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					imexportPanel.deactivateSelectionListener();
					final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) dataModelTree
							.getLastSelectedPathComponent();
					final Object userObject = selectedNode.getUserObject();
					if (userObject instanceof ImExportDataEntry) {
						ImExportDataEntry entry = (ImExportDataEntry) userObject;
						// übergeordneten Eintrag ermitteln
						ImExportDataEntry parentEntry = imexportPanel
								.getImExportModel().getParent(entry);
						ArrayList<ImExportDataEntry> children = parentEntry
								.getEntries();
						int nIndex = children.indexOf(entry);
						// Only an entry with a previous sibling can move right; at index 0 there
						// is no new parent, and nothing is moved or redrawn.
						if (nIndex > 0) {
							children.remove(nIndex);
							// The removal lies after the previous sibling, so index nIndex - 1
							// still points at it. Example: [A, B, E] with E at 2 becomes [A, B],
							// and B at index 1 receives E through addEntry.
							try {
								// unter vorhergehenden Geschwister einfügen
								ImExportDataEntry newParentEntry = children
										.get(nIndex - 1);
								newParentEntry.addEntry(entry);
							} catch (Exception ex) {
								new ErrorHandler(ex).show();
							}
							// The tree is rebuilt only inside this branch, so a refused move
							// leaves the view as it is.
							if (imexportPanel != null) {
								// DataModel-Änderungen anzeigen
								imexportPanel.updateTreeModel(imexportPanel
										.getImExportModel().getRootEntry());
							}
						}
						imexportPanel.activateSelectionListener();
					}
				} catch (Exception ex) {
					imexportPanel.activateSelectionListener();
					new Hinweis(
							"Das Feld konnte nicht verschoben werden: \n"
									+ ex.getMessage()).show();
				}
			}
		});
		this.add(rightButton);

		// up-button
		upButton.setBackground(new Color(0, 0, 0, 0));
		upButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					imexportPanel.deactivateSelectionListener();
					// aktuelle Zeile auf Rang hoch schieben
					final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) dataModelTree
							.getLastSelectedPathComponent();
					final Object userObject = selectedNode.getUserObject();
					if (userObject instanceof ImExportDataEntry) {
						ImExportDataEntry entry = (ImExportDataEntry) userObject;
						// übergeordneten Eintrag ermitteln
						ImExportDataEntry parentEntry = imexportPanel
								.getImExportModel().getParent(entry);
						ArrayList<ImExportDataEntry> children = parentEntry
								.getEntries();
						// Example: [A, B, E] with E at 2: removing gives [A, B], and inserting at
						// index 1 gives [A, E, B].
						int nIndex = children.indexOf(entry);
						// The first child has no place above it and stays where it is.
						if (nIndex > 0) {
							children.remove(nIndex);
							children.add(nIndex - 1, entry);
						}
					}
					// Unlike the right button, up rebuilds the tree even when nothing moved and
					// even when the selection is not an entry.
					if (imexportPanel != null) {
						// DataModel-Änderungen anzeigen
						imexportPanel.updateTreeModel(imexportPanel
								.getImExportModel().getRootEntry());
					}
					imexportPanel.activateSelectionListener();
				} catch (Exception ex) {
					imexportPanel.activateSelectionListener();
					new Hinweis(
							"Das Feld konnte nicht verschoben werden: \n"
									+ ex.getMessage()).show();
				}
			}
		});
		this.add(upButton);

		// down-button
		downButton.setBackground(new Color(0, 0, 0, 0));
		downButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					imexportPanel.deactivateSelectionListener();
					final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) dataModelTree
							.getLastSelectedPathComponent();
					final Object userObject = selectedNode.getUserObject();
					if (userObject instanceof ImExportDataEntry) {
						ImExportDataEntry entry = (ImExportDataEntry) userObject;
						// übergeordneten Eintrag ermitteln
						ImExportDataEntry parentEntry = imexportPanel
								.getImExportModel().getParent(entry);
						ArrayList<ImExportDataEntry> children = parentEntry
								.getEntries();
						int nIndex = children.indexOf(entry);
						// The last child has no place below it and stays where it is.
						if (nIndex < children.size() - 1) {
							// Example: [E, A, B] with E at 0: removing gives [A, B], and inserting
							// at index 1 gives [A, E, B], one step down.
							children.remove(nIndex);
							entry.setName(entry.getName());
							children.add(nIndex + 1, entry);
						}
					}
					if (imexportPanel != null) {
						// DataModel-Änderungen anzeigen
						imexportPanel.updateTreeModel(imexportPanel
								.getImExportModel().getRootEntry());
					}
					imexportPanel.activateSelectionListener();
				} catch (Exception ex) {
					imexportPanel.activateSelectionListener();
					new Hinweis(
							"Das Feld konnte nicht verschoben werden: \n"
									+ ex.getMessage()).show();
				}
			}
		});
		this.add(downButton);
	}

	/**
	 * Must be given the tree that shows this model before any button is used; the handlers read
	 * only its last selected node.
	 */
	public void setDataModelTree(JTree dataModelTree) {
		this.dataModelTree = dataModelTree;
	}
}
