/*
 * Shows a workflow canvas inside a scroll pane, with a column of four command buttons along its
 * east edge. init builds the ExtendedWorkflowPanel from the parent frame and wires the new-step
 * button, which adds a step panel with a fresh random UID to that canvas at a fixed position and
 * size.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.view.FormFrame;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.VerticalFlowLayout;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.jaltelio.swingx.common.XYConstraints;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.common.workflow.ExtendedStepPanel;
import com.jaltelio.swingx.common.workflow.ExtendedWorkflowPanel;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.UUID;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Zeigt einen Workflow mit Schaltflächen zur Bearbeitung an
 */
public class ExtendedWorkflowDefinitionPanel extends JPanel {
	private FormFrame parentFrame = null;
	private JScrollPane scrollPane = new JScrollPane();
	/**
	 * Created in init rather than at declaration because it needs parentFrame, which the
	 * constructor sets first.
	 */
	private ExtendedWorkflowPanel workflowPanel = null;
	private JPanel buttonsPanel = new JPanel();
	private Translator translator = Translator.getInstance();
	
	/**
	 * Button icons are loaded from image files and scaled to 32 by 32 pixels; the labels go
	 * through the translator.
	 */
	private JCommandButton addStepButton = new JCommandButton(translator.translate( "Neuer Schritt" ), ImageWrapperResizableIcon.getIcon(MyImage.getImage   ("row_inserted.gif"), new Dimension(32,32) ) );
	        
	private JCommandButton deleteStepButton = new JCommandButton(translator.translate( "Schritt löschen" ), ImageWrapperResizableIcon.getIcon(MyImage.getImage("row_deleted.gif"), new Dimension(32,32) ) );	
		                                                
	private JCommandButton addStateButton = new JCommandButton(translator.translate( "Neuer Status" ), ImageWrapperResizableIcon.getIcon(MyImage.getImage   ("row_inserted.gif"), new Dimension(32,32) ) );
	                                      
	private JCommandButton deleteStateButton = new JCommandButton(translator.translate( "Status löschen" ), ImageWrapperResizableIcon.getIcon(MyImage.getImage("row_deleted.gif"), new Dimension(32,32) ) );	
			                               
			                                
	/**
	 * Konstruktor
	 */
	public ExtendedWorkflowDefinitionPanel( FormFrame parentFrame ) {
		this.parentFrame = parentFrame;

		// Errors from init are shown in a dialog, which can leave a partly built panel instead of
		// failing construction.
		try {
			this.init();
		}
		catch( Exception ex ) {
			new ErrorHandler( ex ).show();
		}
	}

	private void init() throws Exception {
		/*
		 * Wir erstellen einen Workflow
		 * 
		 */
		workflowPanel = new ExtendedWorkflowPanel( parentFrame );

        setLayout( new BorderLayout() );
        
        // The canvas sits in the scroll pane's viewport so a workflow larger than the visible area
        // can be scrolled.
        scrollPane.getViewport().add( workflowPanel );
        this.add(scrollPane, BorderLayout.CENTER );
        
        addStepButton.addActionListener( new ActionListener() {
        	@Override
			public void actionPerformed( ActionEvent e ) {
		    	// Each step gets a new random UUID string, so steps added by repeated clicks get
		    	// distinct identifiers.
		    	String stepUID = UUID.randomUUID().toString();
		    	
		        ExtendedStepPanel stepPanel = new ExtendedStepPanel(stepUID);
		    
		    	XYConstraints xyConstraints = new XYConstraints();
		    
		    	// Every new step is 100 by 100 and placed at x 50, y 20, so steps added one after
		    	// another start at the same spot on the canvas.
		    	xyConstraints.setHeight(100);
		    	xyConstraints.setWidth(100);
		    	xyConstraints.setX(50);
		        xyConstraints.setY(20);
		            
		        workflowPanel.addStep(stepPanel, xyConstraints );
	    	}
	    } );
      
	    // Transparent so the background of this panel shows around the buttons.
	    buttonsPanel.setOpaque( false );
	    buttonsPanel.setLayout( new VerticalFlowLayout() );
	    
	    buttonsPanel.add(addStepButton );
	    buttonsPanel.add(deleteStepButton );
	    buttonsPanel.add(addStateButton );
	    buttonsPanel.add(deleteStateButton );	                               
	            
	    add( buttonsPanel, BorderLayout.EAST );
	}  
}
