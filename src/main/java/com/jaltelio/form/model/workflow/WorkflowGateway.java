package com.jaltelio.form.model.workflow;

import java.util.ArrayList;

/**
 * Shared base with WorkflowStep; all three lists are created in the constructor and never
 * reassigned, so they are never null here.
 */
public class WorkflowGateway extends WorkflowItem
{
	/** Der Jump-Typ steuert wie der Sprung abgearbeitet wird */
	private int type = 0;	
	/** Bedingungen in denen der Sprung durchgeführt wird */
	private ArrayList<WorkflowGatewayCondition> conditions = null;
	/** Die UIDs von den Steps in den die Sprünge münden */
	private ArrayList<String> entrySteps = null;
	/** Die UIDs von den Steps aus denen die Sprünge kommen */
	private ArrayList<String> exitSteps = null;
	
	/** Ein einfacher Sprung */
	public static int TYPE_STRAIGHT = 0;
	/** Ein Sprung, der einen Schleifenrücksprung darstellt */
	public static int TYPE_JUMP = 1;
	/** Ein Sprung, der einen Fork darstellt der Start einer NEBENLÄUFIGEN AUSFÜHRUNG am mehreren Steps */
	public static int TYPE_FORK = 2;
	/** Ein Sprung, der einen Merge darstellt, der das Ende einer NEBENLÄUFIGEN AUSFÜHRUNG an mehreren Steps darstellt */
	public static int TYPE_MERGE = 3;
	
	public WorkflowGateway()
	{
		conditions = new ArrayList<WorkflowGatewayCondition>();
		entrySteps = new ArrayList<String>();
		exitSteps = new ArrayList<String>();
	}
	
	/**
	 * No range check: any int is stored, not only the TYPE_ constants 0 to 3.
	 */
	public void setType (int type)
	{
		this.type = type;
	}
	
	public int getType()
	{
		return type;
	}
	
	public void addCondition (WorkflowGatewayCondition condition)
	{
		this.conditions.add(condition);
	}
	
	public void removeCondition (WorkflowGatewayCondition condition)
	{
		this.conditions.remove(condition);
	}
	
	/**
	 * Returns the live list, so callers' changes alter this gateway directly; the same holds for
	 * getEntrySteps and getExitSteps.
	 */
	public ArrayList<WorkflowGatewayCondition> getConditions()
	{
		return conditions;
	}
	
	/**
	 * Empties all three lists but keeps type unchanged.
	 */
	public void clear()
	{
		this.conditions.clear();
		this.entrySteps.clear();
		this.exitSteps.clear();
	}
	
	public void addEntryStep (String entryStepUID)
	{
		entrySteps.add(entryStepUID);
	}
	
	public void removeEntryStep (String entryStepUID)
	{
		// ArrayList.remove(Object) drops only the first equal UID, so duplicates added twice need
		// two removals.
		entrySteps.remove(entryStepUID);
	}
	
	public ArrayList<String> getEntrySteps()
	{
		return entrySteps;
	}
	
	public void addExitStep (String exitStepUID)
	{
		exitSteps.add(exitStepUID);
	}
	
	public void removeExitStep (String exitStepUID)
	{
		exitSteps.remove(exitStepUID);
	}
	
	public ArrayList<String> getExitSteps()
	{
		return exitSteps;
	}

}
