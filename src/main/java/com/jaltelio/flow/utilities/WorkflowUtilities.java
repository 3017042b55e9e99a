/*
 * Offers a next-step computation for a workflow position: computeNextStep passes its arguments and
 * a fresh message buffer to checkNextStep, ignores the boolean it gets back and returns 0, while
 * checkNextStep returns true without reading its arguments.
 */
package com.jaltelio.flow.utilities;

import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.model.workflow.WorkflowModel;

import org.w3c.dom.Document;

public class WorkflowUtilities {

	@SuppressWarnings("unchecked")
	public int computeNextStep(WorkflowModel workflowModel, Document dVersion, SignatureInfo signatureInfo, int currentStep, int currentLane)
	{
		int nextStep = 0;
		
		StringBuffer sbMessage = new StringBuffer();
		
		boolean checkOk = checkNextStep(sbMessage, workflowModel, dVersion, signatureInfo, currentStep, currentLane);
	
		
		
		return nextStep;
	}
	
	public boolean checkNextStep(StringBuffer sbMessage, WorkflowModel workflowModel, Document dVersion, SignatureInfo signatureInfo, int currentStep, int currentLane)
	{
		boolean nextStepOk = true;
		
		return nextStepOk;
	}

}
