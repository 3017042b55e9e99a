/*
 * Builds the avatar editor: a preview AvatarPanel in grid column 0 and, beside it, tabs holding a
 * HeadPanel and an EyePanel. Each control panel's listener copies that panel's selected form and
 * color indexes into the preview's shared AvatarDescriptor, then repaints the preview.
 */
package com.jaltelio.swingx.avatar;

import com.jaltelio.swingx.ErrorHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A Container for all designer Panels.
 * Add this Panel to a window, and the control panels shows up.
 */
public class AvatarDesignerPanel extends JPanel {
	private AvatarPanel avatarPanel = new AvatarPanel();
	private JTabbedPane tabbedPane = new JTabbedPane();
	private HeadPanel headPanel = new HeadPanel();
	private EyePanel eyePanel = new EyePanel();

	public AvatarDesignerPanel() {
		super();
		try {
			init();
		} catch (Exception ex) {
			// Exceptions from init are shown through ErrorHandler instead of being rethrown, so
			// construction still returns a panel, possibly only partly laid out.
			ErrorHandler eHandler = new ErrorHandler(ex);
			eHandler.show();
		}
	}

	private void init() throws Exception {
		setLayout(new GridBagLayout());
		headPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The descriptor is read at event time, so this sees whichever one
				// setAvatarDescriptor installed last.
				AvatarDescriptor descriptor = avatarPanel.getAvatarDescriptor();
				descriptor.setHeadColor(headPanel.getColor());
				descriptor.setHeadForm(headPanel.getForm());
				avatarPanel.repaint();
			}
		});

		eyePanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				AvatarDescriptor descriptor = avatarPanel.getAvatarDescriptor();
				descriptor.setEyeColor(eyePanel.getColor());
				descriptor.setEyeForm(eyePanel.getForm());
				avatarPanel.repaint();
			}
		});

		tabbedPane.addTab("Kopf", headPanel);
		tabbedPane.addTab("Augen", eyePanel);
		add(avatarPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		add(tabbedPane, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		// The listeners dereference this descriptor without a null check, so it must be set before
		// the user can change a selection; until then the preview paints only its background.
		avatarPanel.setAvatarDescriptor(new AvatarDescriptor());
	}
}
