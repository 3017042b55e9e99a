/*
 * Builds a panel of selectable template images in seven titled groups, each button showing a 32×32
 * SVG icon from the current color scheme. The constructor runs init, which creates the group
 * titles, turns on single selection and calls fill. fill adds one button at once and queues the
 * rest on the event dispatch thread. Clicking a button records its icon file name, which
 * getIconFileName returns, and puts the same icon on the command button passed to the constructor.
 * addButton maps a group index to a group title by repeating the translated strings that init
 * registers, so the two lists must stay in step.
 */
package com.jaltelio.form.view.ribbon;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButtonPanel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.SwingUtilities;

public class TemplateImageToolBox extends JCommandButtonPanel {
	
	/**
	 * Looked up once, when the panel is created; every icon built here, including the one placed
	 * on the command button after a click, comes from this scheme instance.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	private Translator translator = Translator.getInstance();
	
	/**
	 * Starts as the file of the first button fill adds, so getIconFileName reports it before any
	 * button is clicked.
	 */
	private String selectedIconFilename = "document_empty.svg"; //$NON-NLS-1$
	
	/**
	 * Stays null until the constructor's last statement; while it is null, clicks only record the
	 * selection.
	 */
	private JCommandButton commandButton = null;
	
	/**
	 * Each index matches a case in the switch in addButton and the position of its group title in
	 * init, e.g. 2 selects the "Fertigung" group.
	 */
	public static int BUTTONGROUP_GENERAL = 0;
	public static int BUTTONGROUP_DOCUMENT = 1;
	public static int BUTTONGROUP_INDUSTRY = 2;
	public static int BUTTONGROUP_HUMANRESOURCE = 3;
	public static int BUTTONGROUP_QUALITY = 4;
	public static int BUTTONGROUP_ADMINISTRATION = 5;
	public static int BUTTONGROUP_SERVICE = 6;
	
	public TemplateImageToolBox(JCommandButton commandButton) {	
		// The 32 matches the 32×32 size at which addButton builds each button icon.
		super(32);
		
		
		try {
			init();
			
		}
		catch(Exception ex) {
			// A failure is shown to the user instead of being thrown, so construction still
			// completes and the panel may hold only the groups and buttons added before the
			// failure.
			new ErrorHandler("TemplateImageToolBox", ex).show();      //$NON-NLS-1$
		}
		// Assigned after init, but this still takes effect for every button, because each listener
		// reads the field only when it is clicked.
		this.commandButton = commandButton;
	}
	
	private void init() throws Exception {


		
		// Group titles are registered in this order, and addButtonToGroup finds a group by the
		// same translated title. Renaming one here without changing the matching case in addButton
		// leaves that group empty.
		addButtonGroup( translator.translate("Allgemein"));		         //$NON-NLS-1$
		addButtonGroup( translator.translate("Belege"));   //$NON-NLS-1$ Documents
		addButtonGroup( translator.translate("Fertigung")); //$NON-NLS-1$ Industry
		addButtonGroup( translator.translate("Personal")); //$NON-NLS-1$ Resources
		addButtonGroup( translator.translate("Qualität")); //$NON-NLS-1$ Quality
		addButtonGroup( translator.translate("Verwaltung")); //$NON-NLS-1$ Administration
		addButtonGroup( translator.translate("Service")); //$NON-NLS-1$ 
		
		
		// Lets only one image button be selected at a time, matching the single file name kept in
		// selectedIconFilename.
		setSingleSelectionMode(true);

		// Needs the groups above to exist already, since every button is added to one of them by
		// title.
		fill();
	
		// Lays out the groups and the first button now; the buttons queued by fill are laid out by
		// the revalidate at the end of its run method.
		revalidate();
		
	}
	
	/**
	 * This method adding new button to button collection
	 */
	public void addButton(String caption, String iconFilename) {
		// Puts the button in the general group, index 0.
		addButton(caption, iconFilename, BUTTONGROUP_GENERAL);
	}
	
	/**
	 * This method adding new button to button collection
	 */
	public void addButton(String caption, final String iconFilename, int buttonGroup) {
		
		// The caption is translated here, so callers pass the untranslated text; the icon is built
		// at 32×32 from the panel's color scheme.
		final JCommandButton imageButton = new JCommandButton(translator.translate(caption),colorScheme.getSvgIcon(iconFilename, new Dimension(32,32)));
		imageButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) {

				// Recorded before the check below, so a null or empty file name still becomes the
				// selection but leaves the command button's icon unchanged.
				selectedIconFilename = iconFilename;
				
				if(iconFilename!=null &&  iconFilename.length() > 0 && commandButton!=null)
				{
					// Builds a new icon from the file name instead of reusing the clicked button's
					// icon, so the command button gets its own 32×32 instance.
					commandButton.setIcon(colorScheme.getSvgIcon(iconFilename, new Dimension(32,32)));
				}
			}
			
		});	
		
		// The component name is the icon file name, so each button can be identified by its image
		// file.
		imageButton.setName(iconFilename);
		
		// Chooses the group title from the index, e.g. BUTTONGROUP_QUALITY (4) adds the button
		// under "Qualität". An index outside 0 to 6 matches no case, so the button is created with
		// its listener but is added to no group and never shown.
		switch(buttonGroup)
		{
		
			case 0:
				addButtonToGroup( translator.translate("Allgemein"), imageButton); //$NON-NLS-1$
				break;
			case 1:
				addButtonToGroup( translator.translate("Belege"), imageButton); //$NON-NLS-1$
				break;
			case 2:
				addButtonToGroup( translator.translate("Fertigung"), imageButton); //$NON-NLS-1$
				break;
			case 3:
				addButtonToGroup( translator.translate("Personal"), imageButton); //$NON-NLS-1$
				break;
			case 4:
				addButtonToGroup( translator.translate("Qualität"), imageButton); //$NON-NLS-1$
				break;
			case 5:
				addButtonToGroup( translator.translate("Verwaltung"), imageButton); //$NON-NLS-1$
				break;
			case 6:
				addButtonToGroup( translator.translate("Service"), imageButton); //$NON-NLS-1$
				break;
		
		};
	
	}
	
		
	
	/**
	 * This method filling with image icons
	 */
	 private void fill() { 
		 
		/*
		 * General images
		 * 
		 */
		addButton(translator.translate("Dokument"), "document_empty.svg", BUTTONGROUP_GENERAL);
	 
		
		// The first entry is added before this point so the default selection appears immediately.
		// The rest are queued on the event dispatch thread, so fill() and the constructor return
		// before all entries exist.
		Thread fillThread =  new Thread()
    	{
    					    		
	    		// invokeLater calls this run method on the event dispatch thread; the Thread is
	    		// never started, so it serves only as a Runnable and every button below is added
	    		// on that thread.
	    		public void run()
	    		{
	    			
		    			
		            		 
		                 // Several entries share a caption but differ in icon file, so the file
		                 // name, not the caption, is what tells the selections apart.
		                 addButton( translator.translate("Dokument"), "document_attachment.svg", BUTTONGROUP_GENERAL);				
		                 addButton( translator.translate("Dokument"), "document_notebook.svg", BUTTONGROUP_GENERAL);
		                 addButton( translator.translate("Dokument"), "document_gear.svg", BUTTONGROUP_GENERAL);
		                 addButton( translator.translate("Vertrag"), "codes_of_law.svg", BUTTONGROUP_GENERAL);
		                 addButton( translator.translate("Text"), "marker.svg", BUTTONGROUP_GENERAL);
		                 addButton( translator.translate("Notiz"), "note.svg", BUTTONGROUP_GENERAL);
		                 addButton( translator.translate("E-Mail"), "mail_attachment.svg", BUTTONGROUP_GENERAL);
		                 addButton( translator.translate("Telefon"), "telephone.svg", BUTTONGROUP_GENERAL);
		                 addButton( translator.translate("Person"), "businessperson.svg", BUTTONGROUP_GENERAL);
		                 addButton( translator.translate("Idee"), "genius.svg", BUTTONGROUP_GENERAL);
		                 addButton( translator.translate("Frau"), "woman.svg", BUTTONGROUP_GENERAL);
		                 addButton( translator.translate("Mann"), "dude3.svg", BUTTONGROUP_GENERAL);
		              
		        		 /*
		        		  * Document images
		        		  * 
		        		  */
		                 
		                 addButton( translator.translate("Rechnung"), "invoice.svg", BUTTONGROUP_DOCUMENT);
		                 addButton( translator.translate("Rechnung EUR"), "invoice_euro.svg", BUTTONGROUP_DOCUMENT);
		                 addButton( translator.translate("Rechnung USD"), "invoice_dollar.svg", BUTTONGROUP_DOCUMENT);		         
		                 addButton( translator.translate("Beleg"), "cashier.svg", BUTTONGROUP_DOCUMENT);
		                 addButton( translator.translate("Quittung"), "receipt.svg", BUTTONGROUP_DOCUMENT);
		             	 addButton( translator.translate("Zahlung"), "money.svg", BUTTONGROUP_DOCUMENT);
		                 addButton( translator.translate("Zahlung"), "credit_card2.svg", BUTTONGROUP_DOCUMENT);
		                 addButton( translator.translate("Lieferschein"), "delivery_note.svg", BUTTONGROUP_DOCUMENT);
		                 addButton( translator.translate("Einkauf"), "purchase_order.svg", BUTTONGROUP_DOCUMENT);
		                 addButton( translator.translate("Angebot"), "sales_quotation.svg", BUTTONGROUP_DOCUMENT);
		             	              
		                
		                 /*
		        		  * Industry images
		        		  * 
		        		  */
		                 
		                 addButton( translator.translate("Arbeitsschein"), "industrial_robot.svg", BUTTONGROUP_INDUSTRY);
		                 addButton( translator.translate("Arbeitsgang"), "industrial_machine.svg", BUTTONGROUP_INDUSTRY);
		             	 addButton( translator.translate("Arbeitsgang"), "power_drill.svg", BUTTONGROUP_INDUSTRY);
		                 addButton( translator.translate("Arbeitsgang"), "c_clamp.svg", BUTTONGROUP_INDUSTRY);
		        		 addButton( translator.translate("Arbeitsgang"), "screwdriver.svg", BUTTONGROUP_INDUSTRY);
		                 addButton( translator.translate("Arbeitsgang"), "handsaw.svg", BUTTONGROUP_INDUSTRY);
		                 addButton( translator.translate("Material"), "i-beams.svg", BUTTONGROUP_INDUSTRY);
		                 addButton( translator.translate("Kommission"), "forklift.svg", BUTTONGROUP_INDUSTRY);
		             	
			             /*
			        	  * Resources images
			        	  * 
			        	  */
			                 
			                    addButton( translator.translate("Arbeiter"), "worker.svg", BUTTONGROUP_HUMANRESOURCE);
				                addButton( translator.translate("Ingenieur"), "engineer.svg", BUTTONGROUP_HUMANRESOURCE);
				                addButton( translator.translate("Vertrag"), "contract.svg", BUTTONGROUP_HUMANRESOURCE);
				                addButton( translator.translate("Arbeitsplatz"), "desk.svg", BUTTONGROUP_HUMANRESOURCE);
				                addButton( translator.translate("Arbeitsstuhl"), "office_chair.svg", BUTTONGROUP_HUMANRESOURCE);
				                addButton( translator.translate("Abschluss"), "graduate.svg", BUTTONGROUP_HUMANRESOURCE);
				                addButton( translator.translate("Schulung"), "presentation_empty.svg", BUTTONGROUP_HUMANRESOURCE);
				                addButton( translator.translate("Schulung"), "teacher.svg", BUTTONGROUP_HUMANRESOURCE);
				                addButton( translator.translate("Schlüssel"), "key.svg", BUTTONGROUP_HUMANRESOURCE);
				                addButton( translator.translate("Hotel"), "hotel.svg", BUTTONGROUP_HUMANRESOURCE);
				                addButton( translator.translate("Ausweis"), "id_badge.svg", BUTTONGROUP_HUMANRESOURCE);
				                addButton( translator.translate("Urlaub"), "deck_chair.svg", BUTTONGROUP_HUMANRESOURCE);
				                addButton( translator.translate("Spesen"), "cocktail.svg", BUTTONGROUP_HUMANRESOURCE);
				                addButton( translator.translate("Krankheit"), "doctor.svg", BUTTONGROUP_HUMANRESOURCE);
				                addButton( translator.translate("Abrechnung"), "moneybag_coins.svg", BUTTONGROUP_HUMANRESOURCE);
				                addButton( translator.translate("Ticket"), "ticket.svg", BUTTONGROUP_HUMANRESOURCE);
				                
				                 
				            /*
				        	 * Quality images
				        	 * 
				        	 */ 
				                addButton( translator.translate("Prüfung"), "microscope.svg", BUTTONGROUP_QUALITY);
				                addButton( translator.translate("Kontrolle"), "magnifying_glass.svg", BUTTONGROUP_QUALITY);
				                addButton( translator.translate("Messung"), "multimeter.svg", BUTTONGROUP_QUALITY);
				                addButton( translator.translate("Messung"), "precision_square.svg", BUTTONGROUP_QUALITY);
				                addButton( translator.translate("Interview"), "microphone.svg", BUTTONGROUP_QUALITY);
				                addButton( translator.translate("Radar"), "radar.svg", BUTTONGROUP_QUALITY);
				                addButton( translator.translate("Medaille"), "medal.svg", BUTTONGROUP_QUALITY);
				                addButton( translator.translate("Prüfer"), "scientist.svg", BUTTONGROUP_QUALITY);
				                
				               
				            /*
				        	 * Administration images
				        	 * 
				        	 */ 
				                addButton( translator.translate("Termin"), "calendar_clock.svg", BUTTONGROUP_ADMINISTRATION);
				                addButton( translator.translate("User"), "user_monitor.svg", BUTTONGROUP_ADMINISTRATION);
				                
				        	 /*
				        	 * Service images
				        	 * 
				        	 */ 
				               addButton( translator.translate("Entwicklung"), "code.svg", BUTTONGROUP_SERVICE);
				               addButton( translator.translate("Lizenz"), "shield.svg", BUTTONGROUP_SERVICE);
				               addButton( translator.translate("Lizenz"), "tags.svg", BUTTONGROUP_SERVICE);
				               addButton( translator.translate("Reparatur"), "caliper.svg", BUTTONGROUP_SERVICE);
				               addButton( translator.translate("Reparatur"), "tools.svg", BUTTONGROUP_SERVICE);
				               addButton( translator.translate("Reparatur"), "toolbox.svg", BUTTONGROUP_SERVICE);
				               addButton( translator.translate("Support"), "user_headset.svg", BUTTONGROUP_SERVICE);
				               // Lays the panel out again once the last queued button is added, so
				               // all groups show their full contents.
				               revalidate();
				               
	 		   }
				
	   };
	   // Run on the event dispatch thread after revalidate() in init() has already run; the
	   // panel is revalidated again once its entries are added.
	   SwingUtilities.invokeLater(fillThread);
	   
	  
	}
	 
	 
	 /**
	  * Changes only the recorded file name; it does not select a button in the panel or change the
	  * command button's icon.
	  */
	 public void setIconFilename(String iconFilename) {
	     	this.selectedIconFilename = iconFilename;
	 }
	 
	 public String getIconFileName()
	 {
		 // Returns the file of the last clicked button, or the last value passed to
		 // setIconFilename, whichever came later. Before either, it returns the default set in the
		 // field.
		 return selectedIconFilename;
		 
	 }
	
}
