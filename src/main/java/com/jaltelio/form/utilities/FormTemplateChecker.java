package com.jaltelio.form.utilities;

import com.jaltelio.form.model.BitmapImageFormTemplateElement;
import com.jaltelio.form.model.DistributionFormTemplateElement;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.FormTemplateElement;
import com.jaltelio.form.model.FormTemplateElementSet;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.InfoTextFormTemplateElement;
import com.jaltelio.form.model.LabelFormTemplateElement;
import com.jaltelio.swingx.translator.Translator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Checks the selected, currently used FormTemplate for completeness and
 * correctness.
 * 
 */
public class FormTemplateChecker
{

	/** The translator instance. */
	private Translator translator = Translator.getInstance();

	/** The actual and selected template. */
	private FormTemplate template = null;

	/** The final result of checking the template. */
	private StringBuffer checkResult = new StringBuffer();

	/** List of elementClasses without datafield reference. */
	private ArrayList<String> classesWithoutDatafieldReferences = new ArrayList<String>();

	/**
	 * Constructor.
	 * 
	 * @param template
	 */
	public FormTemplateChecker(FormTemplate template)
	{
		this.template = template;
	}

	/**
	 * Sets the formTemplate to a new value.
	 * 
	 * @param template
	 */
	public void setFormTemplate(FormTemplate template)
	{
		this.template = template;
	}

	/**
	 * Checks the selected, currently used FormTemplate for completeness and
	 * correctness.
	 * 
	 * @return True if check was successful, false if errors were found.
	 */
	public boolean check()
	{
		// Vorbereitungen
		initClassesList();
		// A new buffer on each run, so results from an earlier check are not kept.
		checkResult = new StringBuffer();
		// Prüfverfahren
		boolean isOk = true;
		if (!checkDatafields())
		{
			isOk = false;
		}
		return isOk;
	}

	/**
	 * @return CheckResult. Has valid content after performing check.
	 */
	public StringBuffer getCheckResult()
	{
		return checkResult;
	}

	/**
	 * Checks if fields are assigned to each and all elemnts (if necessary).
	 * 
	 * @return True if datafields are assigned, false if something is missing.
	 */
	private boolean checkDatafields()
	{
		boolean datafieldsOk = true;
		String missingDatafieldReference = translator
				.translate("Kein Datenfeld zugeordnet im Element ");
		Vector<FormTemplatePart> templateParts = template.getTemplateParts();
		Iterator<FormTemplatePart> partsIterator = templateParts.iterator();
		while (partsIterator.hasNext())
		{
			FormTemplatePart templatePart = partsIterator.next();
			Vector<FormTemplateElementSet> templateElements = templatePart
					.getElements();
			Iterator<FormTemplateElementSet> elementsIterator = templateElements
					.iterator();
			while (elementsIterator.hasNext())
			{
				FormTemplateElementSet elementSet = elementsIterator.next();
				FormTemplateElement element = elementSet.getTemplateElement();
				// Element types in this list need no datafield and are skipped.
				if (classesWithoutDatafieldReferences.contains(element
						.getClass().getName()))
				{
					continue; // Braucht kein Datenfeld -> weiter
				}
				if (element.getDatafieldReferences() == null
						|| element.getDatafieldReferences().size() == 0)
				{
					// Assumes every element has "label" and "name" properties. If either is
					// missing, getProperty returns null and this throws.
					String label = (String) element.getElementProperties()
							.getProperty("label").getValue();
					String name = (String) element.getElementProperties()
							.getProperty("name").getValue();
					// One CRLF-terminated line per element without a datafield reference.
					checkResult.append(missingDatafieldReference + name + " ('"
							+ label + "')" + "\r\n");
					datafieldsOk = false;
				}
			}
		}
		return datafieldsOk;
	}

	/**
	 * Initializes the list of elements without referenced datafields.
	 */
	private void initClassesList()
	{
		// The list is cleared first, so repeated checks do not add duplicate entries.
		classesWithoutDatafieldReferences.clear();
		classesWithoutDatafieldReferences.add(InfoTextFormTemplateElement.class
				.getName());
		classesWithoutDatafieldReferences.add(LabelFormTemplateElement.class
				.getName());
		classesWithoutDatafieldReferences
				.add(BitmapImageFormTemplateElement.class.getName());
		classesWithoutDatafieldReferences
				.add(DistributionFormTemplateElement.class.getName());
	}

}
