/*
 * Wraps the advanced settings panel in a dialog with OK and Cancel buttons. A caller passes a step
 * in with setWorkflowStep, shows the dialog, and afterwards reads getOk and getWorkflowStep. Both
 * buttons dispose the dialog, and only OK sets the flag. The dialog is sized and centred once, at
 * construction.
 */
package com.jaltelio.form.view.templateproperties.workflow;

import com.jaltelio.form.model.workflow.WorkflowStep;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class WorkflowStepAdvancedSettingsDialog extends JDialog
{
	private Translator translator = Translator.getInstance();
	
	private WorkflowStepAdvancedSettingsPanel settingsPanel = new WorkflowStepAdvancedSettingsPanel();
	
	private JPanel buttonsPanel = new JPanel();
	
	private JButton okButton = new JButton();
	
	private JButton cancelButton = new JButton();
	
	/**
	 * Only the OK listener sets this to true, so closing the window any other way leaves it false.
	 */
	private boolean bOk = false;
	
	public WorkflowStepAdvancedSettingsDialog(JFrame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		try
		{
			// A failure in init is shown through ErrorHandler rather than thrown, so the caller
			// still gets a dialog, possibly only partly built.
			init();
		}	
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception
	{
		this.setLayout(new BorderLayout());
		// The buttons sit at the bottom right.
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton.setText(translator.translate("Ok"));
		// Both buttons get the same fixed preferred size, so they line up at equal width.
		okButton.setPreferredSize(new Dimension(94, 23));
		okButton.addActionListener
		(
			new ActionListener()
	        {
		        public void actionPerformed(ActionEvent e)
		        {
		        	// The flag is set before dispose, so once a modal setVisible returns, getOk
		        	// already reads true.
		        	bOk = true;
		        	dispose();
		        }
	        }
		);
		cancelButton.setText(translator.translate("Abbrechen"));
		cancelButton.setPreferredSize(new Dimension(94, 23));
		cancelButton.addActionListener
		(
			new ActionListener()
	        {
		        public void actionPerformed(ActionEvent e)
		        {
		        	bOk = false;
		        	dispose();
		        }
	        }
		);
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		add(settingsPanel, BorderLayout.CENTER);
		add(buttonsPanel, BorderLayout.SOUTH);
		pack();
		// This must follow pack, because adjustLocation reads getSize, which only holds the packed
		// size after pack.
		adjustLocation();
	}
	
	public boolean getOk()
	{
		return bOk;
	}
	
	public void setWorkflowStep(WorkflowStep step)
	{
		try
		{
			settingsPanel.setWorkflowStep(step);
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}
	
	public WorkflowStep getWorkflowStep()
	{
		// This writes the panel's fields back into the step whether or not OK was pressed, so
		// callers check getOk first.
		return settingsPanel.getWorkflowStep();
	}

	// centers the dialog on the screen, clamped to the screen size
	private void adjustLocation()
	{
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension frameSize = getSize();

	    if(frameSize.height > screenSize.height) 
	    {
	        frameSize.height = screenSize.height;
	    }

	    if(frameSize.width > screenSize.width) 
	    {
	        frameSize.width = screenSize.width;
	    }

	    // For example, a 1920x1080 screen and a 376x300 dialog give the position (772, 390). A
	    // dialog larger than the screen is clamped first, so it lands at 0 on that axis.
	    setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);	
	}
}
