/*
 * A ribbon panel of four command buttons that each insert a new, empty template part into the form
 * template held by the ContentManager singleton: above or below the selected part, at the start,
 * or at the end. Each handler reads the shared template and its selected index, changes the
 * template's part Vector in place, reports the index and position on the frame's status line, and
 * then passes the same template back to the frame through setFormTemplate.
 */
package com.jaltelio.form.view.ribbon;

import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButtonPanel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class NewTemplatePartToolBox extends JCommandButtonPanel {
	private FormFrame formFrame = null;
	private JCommandButton outputButton = null;
	/**
	 * Resolved once, when the panel is built, from the scheme named in GUIsettings; every button
	 * icon below is taken from it.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Translator translator = Translator.getInstance();

	private static int POSITION_ABOVE = 0;
	private static int POSITION_BELOW = 1;
	private static int POSITION_START = 2;
	private static int POSITION_END = 3;

	public NewTemplatePartToolBox(FormFrame formFrame, JCommandButton outputButton) {
		// The value 32 matches the 32x32 size requested for each icon below.
		super(32);
		this.formFrame = formFrame;
		this.outputButton = outputButton;
		try {
			// Any exception from init is shown through ErrorHandler instead of being thrown, so
			// the constructor still returns a panel, possibly with only some buttons added.
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		// The group has to exist before the addButtonToGroup calls at the end of this method.
		addButtonGroup("TemplatePart");

		JCommandButton aboveButton = new JCommandButton(translator.translate("oberhalb"),
				colorScheme.getSvgIcon("sort_up_plus.svg", new Dimension(32, 32)));
		aboveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ContentManager cm = ContentManager.getInstance();
				FormTemplate formTemplate = cm.getFormTemplate();
				int nIndex = formTemplate.getSelectedPartIndex();
				Vector<FormTemplatePart> parts = formTemplate.getTemplateParts();
				FormTemplatePart formTemplatePart = new FormTemplatePart();
				formFrame.setStatus("Index = " + String.valueOf(nIndex) + ", Position = " + "oberhalb");
				// The new part takes the selected slot and pushes the selected part and those
				// after it back one place: with three parts and index 1 selected, the new part
				// lands at 1 and the old one moves to 2. Vector requires the index to lie between
				// 0 and the size.
				parts.insertElementAt(formTemplatePart, nIndex);
				formFrame.setFormTemplate(formTemplate);

			}
		});
		JCommandButton belowButton = new JCommandButton(translator.translate("unterhalb"),
				colorScheme.getSvgIcon("sort_down_plus.svg", new Dimension(32, 32)));
		belowButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ContentManager cm = ContentManager.getInstance();
				FormTemplate formTemplate = cm.getFormTemplate();
				int nIndex = formTemplate.getSelectedPartIndex();
				Vector<FormTemplatePart> parts = formTemplate.getTemplateParts();
				FormTemplatePart formTemplatePart = new FormTemplatePart();
				formFrame.setStatus("Index = " + String.valueOf(nIndex) + ", Position = " + "unterhalb");
				// Inserting at the next index places the part after the selected one; with three
				// parts and index 2 selected it lands at 3, which appends.
				parts.insertElementAt(formTemplatePart, nIndex + 1);
				formFrame.setFormTemplate(formTemplate);

			}
		});
		JCommandButton startButton = new JCommandButton(translator.translate("am Anfang"),
				colorScheme.getSvgIcon("sort_up.svg", new Dimension(32, 32)));
		startButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ContentManager cm = ContentManager.getInstance();
				FormTemplate formTemplate = cm.getFormTemplate();
				int nIndex = formTemplate.getSelectedPartIndex();
				Vector<FormTemplatePart> parts = formTemplate.getTemplateParts();
				FormTemplatePart formTemplatePart = new FormTemplatePart();
				// The selected index is only reported here; the insertion ignores it.
				formFrame.setStatus("Index = " + String.valueOf(nIndex) + ", Position = " + "Start");
				// Index 0 is valid even when the list is empty.
				parts.insertElementAt(formTemplatePart, 0);
				formFrame.setFormTemplate(formTemplate);

			}
		});
		JCommandButton endButton = new JCommandButton(translator.translate("am Ende"),
				colorScheme.getSvgIcon("sort_down.svg", new Dimension(32, 32)));
		endButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ContentManager cm = ContentManager.getInstance();
				FormTemplate formTemplate = cm.getFormTemplate();
				int nIndex = formTemplate.getSelectedPartIndex();
				Vector<FormTemplatePart> parts = formTemplate.getTemplateParts();
				FormTemplatePart formTemplatePart = new FormTemplatePart();
				formFrame.setStatus("Index = " + String.valueOf(nIndex) + ", Position = " + "Ende");
				// Appending needs no selected index, so this works for any list size.
				parts.add(formTemplatePart);
				formFrame.setFormTemplate(formTemplate);

			}
		});
		// Buttons appear in the group in the order they are added here.
		addButtonToGroup("TemplatePart", aboveButton);
		addButtonToGroup("TemplatePart", belowButton);
		addButtonToGroup("TemplatePart", startButton);
		addButtonToGroup("TemplatePart", endButton);

	}
}
