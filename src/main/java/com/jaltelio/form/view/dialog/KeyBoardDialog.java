/*
 * Hosts an on-screen KeyboardPanel that types into the given text component. Where per-pixel
 * translucency is supported, the dialog is made undecorated and transparent with a
 * semi-transparent border, and it gets drag and resize helpers. The panel's OK key sets bOk to
 * true and disposes the dialog; the close action sets it to false. The dialog is packed but not
 * positioned or shown here.
 */
package com.jaltelio.form.view.dialog;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.common.ApplicationBorder;
import com.jaltelio.swingx.common.ComponentMover;
import com.jaltelio.swingx.common.ComponentResizer;
import com.jaltelio.swingx.keyboard.KeyboardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class KeyBoardDialog extends JDialog {
	// instance variables
	private JComponent textComponent = null;
	private KeyboardPanel keyboardPanel = new KeyboardPanel();
	/**
	 * Two translucent greys with an alpha of 200 and 160, and a width of 4, used as the root-pane
	 * border only in the translucent branch.
	 */
	private ApplicationBorder frameBorder = new ApplicationBorder(new Color(100, 100, 100, 200), new Color(100, 100, 100, 160), 4);
	private boolean bOk = false;
	
	
	/**
	 * Construktor
	 * @param parentFrame
	 * @param title
	 * @param modal
	 * @param textComponent
	 */
	public KeyBoardDialog(JFrame parentFrame, String title, boolean modal, JComponent textComponent) {
		super(parentFrame, title, modal);
		this.textComponent = textComponent;
														
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		// TRANSPARENT
		if (java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().isWindowTranslucencySupported(java.awt.GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
			// Runs at construction time, before the dialog is displayable, which setUndecorated
			// requires. Any failure is only printed, and the normal layout below still runs.
			try {
				this.setUndecorated(true);
				this.setBackground(new Color(0, 0, 0, 0));
				this.getRootPane().setBorder(frameBorder);
				this.setBackground(new Color(0, 0, 0, 0));
				this.getRootPane().setBackground(new Color(0, 0, 0, 0));
				ComponentMover componentMover = new ComponentMover(this, new Component[0]);
				componentMover.setEdgeInsets(new Insets(-1000, -1000, -1000, -1000));
				this.addMouseListener(componentMover);
				ComponentResizer componentResizer = new ComponentResizer();
				componentResizer.registerComponent(new Component[] { this });
			} catch (Exception ex) {
				System.err.println(ex.getMessage());
			}
		}

		this.setLayout(new BorderLayout());
		this.add(keyboardPanel, BorderLayout.CENTER);
		
		// The panel must know its target component before the actions below are attached.
		keyboardPanel.setTextComponent(textComponent);
		// customize the keystrokes available
		Action disposeAction = new AbstractAction(ExsoFormSession.translator.translate("Schließen")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				bOk = false;
				KeyBoardDialog.this.dispose();
			}
		};
		keyboardPanel.setDisposeAction(disposeAction);

		Action okAction = new AbstractAction(ExsoFormSession.translator.translate("OK")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				bOk = true;
				KeyBoardDialog.this.dispose();
			}
		};
		// Registers the confirm action under the key name "Ok", so that key sets bOk to true.
		keyboardPanel.setKeyAction("Ok", okAction);

		this.pack();
		
	}
}
