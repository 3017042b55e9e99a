package com.jaltelio.form.model.workflow;

import com.jaltelio.flow.model.BusinessUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;

@Entity
public class WorkflowModel {
	@Id
	private ObjectId _id;
	/** Der Name des Workflow-Modells */
	private String name = new String();
	/** Die einzelnen Schritte des Workflows */
	private Vector<WorkflowStep> steps = new Vector<WorkflowStep>();
	/** Die einzelnen Sprunganweisungen im Workflow */
	private ArrayList<WorkflowGateway> gateways = new ArrayList<WorkflowGateway>();

	/** Setzt den Namen des Workflows */
	public void setName(String name) {
		this.name = name;
	}

	/** Liefert den Namen des Workflows */
	public String getName() {
		return this.name;
	}

	/** Fügt einen einzelnen Step als hinteren Anhang ein */
	public void addStep(WorkflowStep step) {
		// Append order defines the index used by getPossibleStati and getStepName.
		steps.addElement(step);
	}

	/** Entfernt einen vorhandenen Step aus dem Workflow */
	public void removeStep(WorkflowStep step) {
		// Its result is discarded; only removeElement changes the vector, removing the first equal
		// step.
		steps.indexOf(step);
		steps.removeElement(step);
	}

	/** Entfernt alle Steps in dem Workflow und Gateways */
	public void clear() {
		// Its result is discarded; clearing steps and gateways is the actual effect.
		steps.size();
		steps.clear();
		gateways.clear();
	}

	/** Liefert auf Anfrage einen Vektor mit allen Steps */
	@Deprecated
	public Vector<WorkflowStep> getStepsVector() {
		// Returns the live vector, so changes by callers alter the model.
		return steps;
	}

	/** Liefert auf Anfrage ein Array mit allen Steps */
	@Deprecated
	public WorkflowStep[] getSteps() {
		WorkflowStep[] stepArray = new WorkflowStep[steps.size()];
		for (int i = 0; i < stepArray.length; i++)
			stepArray[i] = steps.get(i);

		return stepArray;
	}

	/** Gibt die Anzahl der Steps zurück */
	public int getStepCount() {
		return steps.size();
	}

	/**
	 * Liefert welchen Status ein User in einem bestimmten Step setzen kann
	 */
	public Vector<Integer> getPossibleStati(int nStep, String[] businessUnits) {
		// Collected but never returned or logged, so it has no outside effect.
		StringBuffer sbDebug = new StringBuffer();
		Vector<Integer> possibleStati = new Vector<Integer>();

		// Indexes past the end give an empty list; a negative nStep is not caught and makes get
		// throw.
		if (nStep > steps.size() - 1)
			return possibleStati;

		WorkflowStep step = steps.get(nStep);
		sbDebug.append("Step is "
				+ String.valueOf(step.getStepNumber()) + ", "
				+ step.getName() + "\r\n");

		boolean hasAccess = false;

		// Nachsehen ob der User drin ist
		ArrayList<BusinessUnit> accessList = step.getAccessBU();
		// A null access list grants access to everyone, the same as an empty one below.
		if (accessList == null) {
			hasAccess = true;
			sbDebug.append("AccessList is null!");
		} else if ((accessList.size() > 0)) {
			Iterator<BusinessUnit> accessIterator = accessList.iterator();
			while (accessIterator.hasNext()) {
				BusinessUnit unit = accessIterator.next();

				// Matches by name equality; businessUnits must be non-null here, and a null unit
				// name would throw.
				for (int j = 0; j < businessUnits.length; j++) {
					if (unit.getName().equals(businessUnits[j])) {
						sbDebug.append("Members of "
								+ unit.getName()
								+ " have access!");
						hasAccess = true;
						break;
					}
				}

				// Stops scanning the remaining units after the first match.
				if (hasAccess)
					break;
			}
		} else {
			sbDebug.append("AccessList is empty!");
			hasAccess = true;
		}

		// Darf er editieren?
		if (hasAccess) {
			// Access yields every state of the step; no access yields an empty list, never null.
			Integer[] stati = step.getStates();

			for (int i = 0; i < stati.length; i++)
				possibleStati.addElement(stati[i]);

			return possibleStati;
		}

		return possibleStati;
	}

	/** Liefert den Namen eines Steps oder null wenn der Step nicht existiert */
	public String getStepName(int nStep) {
		// Same bounds rule as getPossibleStati: too large returns null, negative throws.
		if (nStep >= steps.size())
			return null;

		WorkflowStep step = steps.get(nStep);
		return step.getName();
	}

	/** Ein Sprung zwischen den Steps hinzufügen */
	public void addWorkflowGateway(WorkflowGateway workflowGateway) {
		// Guards against a null list, e.g. after loading from the store without that field.
		if (gateways == null)
			gateways = new ArrayList<WorkflowGateway>();

		gateways.add(workflowGateway);
	}

	/** Entfernt ein workflowGateway  */
	public void removeWorkflowGateway(WorkflowGateway workflowGateway) {
		// Removes only the first equal gateway; nothing happens when gateways is null-free and the
		// item is absent.
		gateways.remove(workflowGateway);
	}

	/** Liefert die Liste der Sprünge aus dem Workflow */
	public ArrayList<WorkflowGateway> getWorkflowGateways() {
		return gateways;
	}
}
