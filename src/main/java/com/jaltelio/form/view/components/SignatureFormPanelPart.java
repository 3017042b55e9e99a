/*
 * Lays out signature tiles in a four-column grid and manages one temporary tile that stands for
 * the form's current unsaved state. addSignatureValue appends a tile for each signature.
 * addTemporaryVersion saves a snapshot of the form in the content manager, gets a temporary
 * signature from the connectivity manager and appends a tile for it. It does this only once until
 * deleteTemporaryVersion clears the marker.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;

import java.awt.GridLayout;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;

import org.w3c.dom.Document;

public class SignatureFormPanelPart extends FormPanelPart {
	
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private FormPanel formPanel = null;
	private GridLayout gridLayout = null;
	private FormPanelPart thisPanelPart = this;
	/**
	 * Non-null while a temporary tile exists, which blocks a second one.
	 */
	private SignatureFormElement tempSignature = null;

	public SignatureFormPanelPart(FormPanel formPanel) {
		super(formPanel);
		this.formPanel = formPanel;
		try {
			init();
		} catch(Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception {
		setOpaque(false);
		removeAll();

		setBorder(BorderFactory.createEmptyBorder(0, 30, 10, 5));
		
		// Zero rows lets the grid add rows as needed; ten tiles fill three rows of four.
		gridLayout = new GridLayout(0, 4);
		gridLayout.setHgap(5);
		gridLayout.setVgap(5);
		setLayout(gridLayout);

		/* EventListener entfernen */
		
		MouseListener[] mouseListener = getMouseListeners();
		// Removing every mouse listener leaves click handling to the tiles themselves.
		for(int i=0; i<mouseListener.length; i++) {
			removeMouseListener(mouseListener[i]);
		}

	}
	
	/**
	 * The panel part is set before setValue so the tile's click handler can reach it, and
	 * revalidate lays out the new tile.
	 */
	public synchronized void addSignatureValue(SignatureInfo signatureInfo) {
		SignatureFormElement signatureElement = new SignatureFormElement();
		signatureElement.setPanelPart(thisPanelPart);
		signatureElement.setValue("", signatureInfo, null, 0, true);
		add(signatureElement);
		revalidate();
	}
	
	public void addTemporaryVersion() {
		try {
			if(tempSignature == null) {
				ContentManager contentManager = ContentManager.getInstance();
		        // The current form content is saved in FORMAT_EFC as the temporary version that a
		        // click on the temporary tile restores.
		        Document dCurrentContent = contentManager.createContent(contentManager.getFormTemplate(), formPanel, ContentManager.FORMAT_EFC, false);
		        contentManager.setTemporaryVersion(dCurrentContent);
				
				ConnectivityManager conn = ConnectivityManager.getInstance();
				SignatureInfo temporarySignature = conn.createTemporarySignature(contentManager.getFormTemplate().getDomain());
				
				SignatureFormElement temporarySignatureElement = new SignatureFormElement();
				// Marked temporary before it is added, so its first click restores the content
				// instead of loading a signed version.
				temporarySignatureElement.setTemporary(true);
				temporarySignatureElement.setPanelPart(thisPanelPart);
				temporarySignatureElement.setValue("", temporarySignature, null);
				
				add(temporarySignatureElement);
				tempSignature = temporarySignatureElement;
			}
		} catch(Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Only clears the marker and selection; the tile removes itself in its own click handler.
	 */
	public void deleteTemporaryVersion() {
		tempSignature = null;
		thisPanelPart.deselectAllElements();
	}
	
}
