/*
 * Builds a ribbon panel with one button per workflow signature state and, on a click, adds a
 * signature of that state to the form shown in the parent frame. The constructor stores the state
 * numbers and calls init, which is public and rebuilds the "Aktion" group from the same list. Each
 * click looks the state up again through the current template's domain. It then gives the
 * signature a new UUID and locks the form rows under that UUID before adding the signature.
 */
package com.jaltelio.form.view.ribbon;

import com.jaltelio.flow.utilities.UUIDGenerator;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.swingx.ErrorHandler;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButtonPanel;
import com.jaltelio.swingx.common.icon.IconWithOverlay;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingConstants;

public class WorkflowToolBox extends JCommandButtonPanel {

	/**
	 * Contains a reference to the parent frame
	 */
	private FormFrame parentFrame = null;

	/**
	 * Stores the Signature informations
	 */
	private Vector<Integer> signatureValues = null;

	/**
	 * Constructor for <code>WorkflowToolBox</code>.
	 * <br><br>
	 *
	 * @param formFrame	This is the parent <code>FormFrame</code> instance.
	 * @param signatureValues Vector with signatures to show
	 */
	public WorkflowToolBox(FormFrame formFrame, Vector<Integer> signatureValues) {
		super(32);
		parentFrame = formFrame;
		this.signatureValues = signatureValues;

		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * inits the ribbon
	 * @exception Exception forwards the error.
	 */
	public void init() throws Exception{
		ContentManager contentManager = ContentManager.getInstance();

		// Clears the panel before the group is built, since init is public and may run more than
		// once.
		removeAll();

		this.addButtonGroup("Aktion");

		// With a null list the group stays empty and no revalidate is done.
		if (signatureValues!=null){
			for (Iterator<Integer> iValues = signatureValues.iterator();iValues.hasNext();){
				Integer value = iValues.next();
				final int nState = value.intValue();

				//lookup the State Name/Description at the Workflow
				SignatureInfo signatureInfo = new ElementUtilities().getSignatureInfo(contentManager.getFormTemplate().getDomain(), nState);

				Image signatureImage = MyImage.getImage(signatureInfo.getIcon());
				Image statImage = MyImage.getImage(signatureInfo.getStatusIcon());

				IconWithOverlay icon = new IconWithOverlay(signatureImage, statImage);
				// Places the status icon as an overlay at offset (12, 9) on the state icon.
				icon.setOffset(12, 9);

                JCommandButton button = new JCommandButton(signatureInfo.getStateDescription(), icon);
				button.setHorizontalAlignment(SwingConstants.CENTER);

				// Final copy of the state number so the anonymous listener can capture it.
				final int nActionState = nState;
				ActionListener actionListener = new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						try{
							// The state is looked up again at click time, so it uses the domain of
							// the template loaded then, not the one loaded when the button was
							// built.
							SignatureInfo actionValue = new ElementUtilities().getSignatureInfo(ContentManager.getInstance().getFormTemplate().getDomain(), nActionState);
							// Each click makes a type-1 UUID from the local host's address as the
							// state UID; the same UID is passed to lockRows on the next line.
							actionValue.setStateUID(UUIDGenerator.makeType1UUIDFromHost(InetAddress.getLocalHost()));
							parentFrame.getFormScrollPane().getFormPanel().lockRows(actionValue.getStateUID().toString());

							if (actionValue != null){
								parentFrame.getFormScrollPane().getFormPanel().addSignature(actionValue);
							}
						}catch (Exception ex){
							new ErrorHandler(ex).show();
						}
					}
				};

				button.addActionListener(actionListener);

				//add buttons
				addButtonToGroup("Aktion", button);

			}

			// Lays the panel out again so the rebuilt buttons show.
			revalidate();
		}
	}
}
