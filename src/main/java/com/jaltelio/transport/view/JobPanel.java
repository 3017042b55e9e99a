/*
 * A Swing panel holding a job definition, the owning bundle dialog and two flags recording whether
 * its connection and options sections are minimized. Its test-related methods return fixed
 * results: no test button, a test that does nothing, and no assigned definition name.
 */
package com.jaltelio.transport.view;

import com.jaltelio.console.view.JobBundleDialog;
import com.jaltelio.transport.def.JobDef;

import javax.swing.JPanel;

     public class JobPanel extends JPanel
     {
	private JobBundleDialog jobBundleDialog		= null;
	/**
	 * Both minimized flags start false.
	 */
	private boolean bConnectionPanelMinimized	= false;
	private boolean bOptionsPanelMinimized		= false;
	/**
	 * Starts as a new JobDef, so getJobDef returns null only after setJobDef(null).
	 */
	private JobDef jobDef						= new JobDef();

	public void setJobDef(JobDef jobDef)
	{
		this.jobDef = jobDef;
	}

	public JobDef getJobDef()
	{
		return jobDef;
	}

	public void setOptionsPanelMinimized(boolean optionsPanelMinimized)
	{
		bOptionsPanelMinimized = optionsPanelMinimized;
	}

	public boolean getOptionsPanelMinimized()
	{
		return bOptionsPanelMinimized;
	}

	public void setConnectionPanelMinimized(boolean connectionPanelMinimized)
	{
		bConnectionPanelMinimized = connectionPanelMinimized;
	}

	public boolean getConnectionPanelMinimized()
	{
		return bConnectionPanelMinimized;
	}

	/**
	 * Hard-coded false in this class.
	 */
	public boolean enableTestButton()
	{
		return false;
	}

	public void test()
	{
	}

	public String getAssignedJobDefName()
	{
		return null;
	}

	public void setJobBundleDialog(JobBundleDialog jobBundleDialog)
	{
		this.jobBundleDialog = jobBundleDialog;
	}

	public JobBundleDialog getJobBundleDialog()
	{
		return jobBundleDialog;
	}
     }
