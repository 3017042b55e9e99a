/*
 * Window that shows the scheduler for one folder, titled with the translated view name and the
 * folder name. applyFolder rebuilds the content each time a folder is set: it replaces the
 * previous panel with a new WeekPanel bound to the frame's FormFrame. When the window is closed,
 * it stores its size and position under the class name.
 */
package com.jaltelio.form.view.workbench;

import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class SchedulerFrame extends JFrame{

	private FormFrame formFrame = null;
	/**
	 * Used by the close listener, where this names the adapter.
	 */
	@SuppressWarnings("FieldMayBeFinal")
	private SchedulerFrame thisFrame = this;
	private SchedulerPanel schedulerPanel = null;
	private ExsoFormFolderObject selectedFolder = null;
	private Translator translator = Translator.getInstance();
	
	public SchedulerFrame( FormFrame formFrame, ExsoFormFolderObject selectedFolder) {
		this.formFrame = formFrame;
		this.selectedFolder = selectedFolder;
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler( ex).show();
		}
	}
	
	private void init() throws Exception {
		this.setIconImage( MyImage.getImage("calendar.png"));
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent e) {
				// Saves width, height, x and y, each truncated to int, keyed by the frame's class
				// name.
				EXSOSystemFunctions.setWindowParameters( thisFrame.getClass().getName(),
						(int) thisFrame.getSize().getWidth(),
						(int) thisFrame.getSize().getHeight(),
						(int) thisFrame.getLocation().getX(),
						(int) thisFrame.getLocation().getY());
			}
		});
		this.setLayout( new BorderLayout());
		applyFolder();
	}

	public void setFolder( ExsoFormFolderObject selectedFolder) {
		this.selectedFolder = selectedFolder;
		applyFolder();
	}
	
	private void applyFolder() {
		// With a null folder the title is the view name alone, and the WeekPanel gets null as its
		// folder.
		String sTitle = new String( translator.translate("Planungsansicht"));
		if( selectedFolder != null) {
			sTitle += " " + selectedFolder.getFolderName();
		}		
		this.setTitle( sTitle);
		// The old panel is removed before the new one is added, so the center holds one scheduler
		// panel at a time.
		if( schedulerPanel != null) {
			this.remove( schedulerPanel);
			revalidate();
		}
		schedulerPanel = new WeekPanel( selectedFolder);
		schedulerPanel.setFormFrame( formFrame);
		this.add( schedulerPanel, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

}
