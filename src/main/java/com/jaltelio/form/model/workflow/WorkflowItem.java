package com.jaltelio.form.model.workflow;

import java.util.UUID;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;

/** Ein workflowitem kann ein step oder ein gateway sein */
public class WorkflowItem
{
   /**
    * The store's primary key, kept apart from stepUID which identifies the item inside the model.
    */
   @Id
   private ObjectId _id;
   /** Eine eindeutige UUID des Steps */
   private UUID stepUID = null;
   /** Das Workflowmodell zu dem der Step gehört */
   private WorkflowModel workflowModel = null;
   /** Gibt an, der wievielte Schritt im Prozess dieser Step ist (0 basierend) */
   private int stepNumber = 0;
   /** Nummer des nebenläufigen Pfads, in dem der Step liegt */
   private int laneNumber = 0;
   /** Die Bezeichnung des Schritts */
   private String name = new String();

	public void setStepUID(UUID stepUID)
	{
		this.stepUID = stepUID;
	}

	public UUID getStepUID()
	{
		return stepUID;
	}
	
	/**
	 * Setter name differs from the getter getStepNumber; both act on the zero-based stepNumber
	 * field.
	 */
	public void setNumber(int stepNumber)
	{
		this.stepNumber=stepNumber;
	}
	
	public int getStepNumber()
	{
		return stepNumber;
	}
	
	public void setLaneNumber(int laneNumber)
	{
		this.laneNumber=laneNumber;
	}
	
	public int getLaneNumber()
	{
		return laneNumber;
	}
	
	/** Setzt den Namen */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**  Gibt den Namen zurück */
	public String getName()
	{
		return name;
	}
	
    /**
     * Setzt das Workflow-Modell
     */
    public void setWorkflowModel (WorkflowModel workflowModel)
    {
        // Back-reference to the owning model; nothing here keeps it in sync with
        // WorkflowModel.addStep.
        this.workflowModel = workflowModel;
    }

    /**
     * Liefert das Workflow-Modell
     */
    public WorkflowModel getWorkflowModel()
    {
        return workflowModel;
    }
}
