/*
 * Hosts the workflow designer: an explanatory HTML text at the top, a scrollable WorkflowPanel in
 * the centre and a vertical column of step buttons on the right. The add and delete buttons change
 * the WorkflowModel held by workflowPanel directly and then call workflowPanel.refresh to rebuild
 * the view from that model. setFormTemplate loads the template's model, or a basic model from
 * ConnectivityManager when the template has none. refreshFormTemplate passes the panel's current
 * model object to a template, so edits made on screen in between reach the template only through
 * that call.
 */
package com.jaltelio.form.view.templateproperties.workflow;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.communications.ConnectivityManager;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.model.workflow.WorkflowModel;
import com.jaltelio.form.model.workflow.WorkflowStep;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.ColoredPanel;
import com.jaltelio.swingx.common.InformationPane;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.UUID;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel zum Zusammenstellen eines Workflows in Schritten und Bedingungen
 */
public class WorkflowDefinitionPanel extends ColoredPanel {
	
	/**
	 * Set in the constructor before init runs, because init passes it on to workflowPanel.
	 */
	private FormFrame parentFrame = null;
	
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private JScrollPane scrollPane = new JScrollPane();
	private JPanel buttonsPanel = new JPanel();
	/**
	 * Labels are translated and icons loaded synchronously at 32x32 while fields are initialised,
	 * which happens before the constructor body runs.
	 */
	private JCommandButton addStepButton = new JCommandButton(
			ExsoFormSession.translator.translate("Neuer Schritt"),
			ImageWrapperResizableIcon.getIcon(
					colorScheme.getSynchronousLoadingSvgImage("add.svg", new Dimension(32, 32)),
					new Dimension(32, 32)));
	private JCommandButton deleteStepButton = new JCommandButton(
			ExsoFormSession.translator.translate("Schritt löschen"),
			ImageWrapperResizableIcon.getIcon(
					colorScheme.getSynchronousLoadingSvgImage("error.svg", new Dimension(32, 32)),
					new Dimension(32, 32)));
	private JCommandButton moveLeftButton = new JCommandButton(
			ExsoFormSession.translator.translate("Nach links verschieben"),
			ImageWrapperResizableIcon.getIcon(
					colorScheme.getSynchronousLoadingSvgImage("navigate_left.svg", new Dimension(32, 32)),
					new Dimension(32, 32)));
	private JCommandButton moveRightButton = new JCommandButton(
			ExsoFormSession.translator.translate("Nach rechts verschieben"),
			ImageWrapperResizableIcon.getIcon(
					colorScheme.getSynchronousLoadingSvgImage("navigate_right.svg", new Dimension(32, 32)),
					new Dimension(32, 32)));
	private InformationPane infoPane = new InformationPane();
	private FormTemplate formTemplate = null;
	private WorkflowPanel workflowPanel = new WorkflowPanel();

	/**
	 * Konstruktor
	 */
	public WorkflowDefinitionPanel(FormFrame parentFrame) {
		// parentFrame must be assigned before init, which reads it when wiring workflowPanel.
		try {
			this.parentFrame = parentFrame;
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception {
		setLayout(new BorderLayout());

		infoPane.setText(
				"<html><body>" +
						"<font face=\"Sans-Serif\" size=4><b>Workflow-Designer</b><font><br/>" +
						"<font face=\"Sans-Serif\" size=3>" +
						"Weisen Sie dem Formular Workflow-Schritte zu. Jeder Schritt <b>muss</b> mindestens " +
						"einen Status enthalten.<br/>" +
						"Jeder Schritt <b>kann</b> einen Verteiler, eine Liste zugriffsberechtigter Abteilungen " +
						"und eine Anzahl erforderliche Signaturen enthalten.</font></body></html>"
				);
		infoPane.setImage(null);
		add(infoPane, BorderLayout.NORTH);
		// Step panels get this frame only when refresh creates them, so it has to be set before
		// the first setModel call.
		workflowPanel.setFormFrame(parentFrame);
		scrollPane.getViewport().add(workflowPanel);
		add(scrollPane, BorderLayout.CENTER);
		
		buttonsPanel.setOpaque(false);
		buttonsPanel.setLayout(new VerticalFlowLayout());
		buttonsPanel.add(addStepButton);
		buttonsPanel.add(deleteStepButton);
		buttonsPanel.add(moveLeftButton);
		buttonsPanel.add(moveRightButton);
		addStepButton.getActionModel().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new step gets a random UID and the number count + 1, so with steps 1 to 3 it
				// becomes step 4 at the end; refresh then places a gateway panel in front of it.
				WorkflowStep newStep = new WorkflowStep();
				newStep.setStepUID(UUID.randomUUID());
				newStep.setNumber(workflowPanel.getModel().getStepCount() + 1);
				workflowPanel.getModel().addStep(newStep);
				workflowPanel.refresh();
			}
		});
		deleteStepButton.getActionModel().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WorkflowModel model = workflowPanel.getModel();
				// only a selected step can be deleted
				if (!(workflowPanel.getSelectedComponent() instanceof WorkflowStepPanel))
					return;
				// The check above guarantees this cast succeeds.
				WorkflowStepPanel stepPanel = (WorkflowStepPanel)workflowPanel.getSelectedComponent();
				WorkflowStep step = stepPanel.getStep();
				WorkflowStep[] allSteps = model.getSteps();
				// Steps are matched by step number, and on a match the selected step object itself
				// is passed to removeStep.
				for (int i=0; i<allSteps.length; i++) {
					if (step.getStepNumber() == allSteps[i].getStepNumber())
						model.removeStep(step);
				}
				// Renumbering keeps numbers contiguous from 1, which the add button relies on when
				// it uses count + 1. For example, deleting step 2 of 1, 2, 3 leaves the old step 3
				// renumbered as 2.
				allSteps = model.getSteps();
				for (int i=0; i<allSteps.length; i++) {
					allSteps[i].setNumber(i+1);
				}
				// refresh reads the step number of the still-selected panel of the deleted step, 2
				// in the example, and so selects the step that now carries that number. After
				// deleting the last step, no step matches and nothing is selected.
				workflowPanel.refresh();
			}
		});
		add(buttonsPanel, BorderLayout.EAST);
	}

	/**
	 * Übernahme der Angaben auf der Maske ins Objekt
	 * @param template
	 */
	public void refreshFormTemplate(FormTemplate template) {
		// The template receives the same model instance the panel edits, including any gateways
		// refresh has added to it.
		WorkflowModel workflowModel = workflowPanel.getModel();
		template.setWorkflowModel(workflowModel);
	}
	
	public void clear() {
		workflowPanel.clear();
	}
	
	public void setFormTemplate(FormTemplate formTemplate) {
		this.formTemplate = formTemplate;
		// A basic model created here is only displayed; it reaches the template when
		// refreshFormTemplate is called.
		if (formTemplate.getWorkflowModel() == null) {
			WorkflowModel basicModel = ConnectivityManager.getInstance().createBasicWorkflowModel();
			workflowPanel.setModel(basicModel);
		} else {
			workflowPanel.setModel(formTemplate.getWorkflowModel());
		}
	}

}
