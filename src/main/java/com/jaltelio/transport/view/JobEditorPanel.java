/*
 * A Swing panel that carries the context for editing a job: a run id, a job definition, the owning
 * frame, a bundle id and a flag for showing action buttons, each read and written through a getter
 * and setter pair. It implements the fill and persist operations of its interface with empty
 * bodies.
 */
package com.jaltelio.transport.view;

import com.jaltelio.transport.def.JobDef;

import javax.swing.JFrame;
import javax.swing.JPanel;

     public class JobEditorPanel extends JPanel implements JobEditorPanelInterface
     {
	/**
	 * Zero until set by the one-argument constructor or setRunId.
	 */
	private long runId				= 0;
	private JobDef jobDef				= null;
	private JFrame parentFrame			= null;
	private int jobBundleId				= 0;
	/**
	 * True by default, so action buttons count as shown unless a caller sets this false.
	 */
	private boolean showActionButtons	= true;

	public JobEditorPanel()
	{
		// empty
	}

	public JobEditorPanel(long runId)
	{
		this.runId = runId;
	}

	public void setRunId(long runId)
	{
		this.runId = runId;
	}

	public long getRunId()
	{
		return runId;
	}

	public void setJobDef(JobDef jobDef)
	{
		this.jobDef = jobDef;
	}

	public JobDef getJobDef()
	{
		return jobDef;
	}

	public void setParentFrame(JFrame parentFrame)
	{
		this.parentFrame = parentFrame;
	}

	public JFrame getParentFrame()
	{
		return parentFrame;
	}

	public void setJobBundleId(int jobBundleId)
	{
		this.jobBundleId = jobBundleId;
	}

	public int getJobBundleId()
	{
		return jobBundleId;
	}

	/**
	 * Empty body satisfies the interface.
	 */
	public void fill()
	{
	}

	public void persist()
	{
	}

	public boolean getShowActionButtons()
	{
		return showActionButtons;
	}

	public void setShowActionButtons(boolean showActionButtons)
	{
		this.showActionButtons = showActionButtons;
	}
     }
