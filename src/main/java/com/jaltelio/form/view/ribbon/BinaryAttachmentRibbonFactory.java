/*
 * Builds a ribbon task holding one action band, with labels translated through a supplied
 * Translator or, when that is null, through the singleton loaded with the JVM's user language.
 */
package com.jaltelio.form.view.ribbon;

import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.ribbon.AbstractRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.jaltelio.swingx.translator.Translator;

import javax.swing.JTable;

public class BinaryAttachmentRibbonFactory {

	private Translator translator = null;
	private JTable table = null;

	/**
	 * Must run before getAttachmentBand, which reads the translator field set here.
	 */
	public RibbonTask getRibbonTask(Translator translator, JTable table){

		this.translator = translator;
		this.table = table;

		if(translator==null){
			translator = Translator.getInstance();
			try {
				// A lexicon that fails to load is ignored, and translation continues with whatever
				// the singleton already holds.
				translator.loadLexicon(System.getProperty("user.language"));
			} catch (Exception e) {
			}
			this.translator = translator;
		}

		JRibbonBand actionBand = getAttachmentBand();
		return new RibbonTask(translator.translate("Anhänge"), new AbstractRibbonBand[]{actionBand});

	}

	/**
	 * Called on its own before getRibbonTask, the translator field is still null.
	 */
	public JRibbonBand getAttachmentBand(){

		return new JRibbonBand(translator.translate("Aktion"), new EmptyResizableIcon(32));

	}

}
