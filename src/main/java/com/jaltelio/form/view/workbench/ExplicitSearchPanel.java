/*
 * Builds the explicit search area: a top row of toggle and action buttons above a scrolling
 * vertical list of SearchItemPanel rows, one row per condition. Rows are attached to the shared
 * PanelList with the split pane's index labels and values, either empty through addRow or from
 * stored SearchDefinitionObjects through setSearchObjects. The link toggles, the delete button,
 * and the switch and export buttons hand their work to the ServerSplitPane, which runs the search,
 * switches to the simple search or exports the table. Callers read back the conditions with
 * getSearchObjects and the link mode with getOrSearchEnabled, and getIsWorking tells whether rows
 * are being rebuilt.
 */
package com.jaltelio.form.view.workbench;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.NakedToggleButton;
import com.jaltelio.swingx.common.PanelList;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

/**
 * diese Klasse ist das Panel in welches die einzelnen -SearchItemPanel- eingefügt werden
 * das -SearchItemPanel- sind die einzelnen Bedingungen welche die Indexfelder zu erfüllen haben
 * <br><br>
 * Diese Klasse hält eine PanelList -searchList-, welche die einzelnen -SearchItemPanel- enthält und verwaltet. Dazu gehört das Hinzufügen von Feldern die Suchbedingungen enthalten sollen.
 * Zusätzlich enthält sie ein "Oder-"Schalter. Wenn dieser eingeschaltet wird wird nur nach einem der Indexfelder gesucht, ansonsten nach allen.
 */
public class ExplicitSearchPanel extends JPanel
{   
	/**
	 * Shared translator instance used for the visible texts and tooltips of the buttons.
	 */
	private Translator translator = Translator.getInstance(); 
	
	/*
	 * die Referenz auf den linken Bereich des SplitPane
	 */
	private ServerSplitPane splitPane = null;
	
	/*
	 * Oder- und Und Verknüpfungsbutton
	 */
	private NakedToggleButton andButton = new NakedToggleButton();
	/**
	 * The only toggle read by getOrSearchEnabled; the and toggle's state follows from the button
	 * group.
	 */
	private NakedToggleButton orButton = new NakedToggleButton();
	private ButtonGroup andOrGroup = new ButtonGroup();		
	
	/*
	 * der Button zum Aktivieren der einfachen Suche
	 */
	private NakedButton searchButton;
	
	/*
	 * der Button fuer den Tabellenexport
	 */
	private NakedButton worksheetButton;
	
	/*
	 * ein Referenz auf das aktuelle ColorScheme
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());  
	
	/*
	 * die Buttonleiste ganz oben
	 */
	private JPanel buttonsPanel = new JPanel();

	/*
	 * Button zum Einfügen eines zusätzlichen Suchfeldes
	 */
	private NakedButton addFieldButton = new NakedButton();

	/*
	 * Button zum Löschen eines zusätzlichen Suchfeldes
	 */
	private NakedButton deleteFieldButton = new NakedButton();
	
	/*
	 * ScrollPane für die einzelnen Suchfelder
	 */
	private JScrollPane searchScrollPane = new JScrollPane();
	
	
	/*
	 * die PanelList für die einzelnen SearchItemPanel
	 */
	private PanelList searchList = new PanelList();

	/*
	 * zeigt an, ob gerade Suchdefinitionen gesetzt werden
	 */
	private boolean isWorking = false;

	
	   /**
	    * initializes the User Interface in Swing Technology
	    * @param splitPane the left part of the SplitPane
	    */
	   public ExplicitSearchPanel(ServerSplitPane splitPane)
       {
		   // Must be set before init, because init calls getFormFrame on it to translate the rich
		   // tooltip texts and its listeners use it.
		   this.splitPane = splitPane;
		   try
		   {			
			   // A failure while building the UI is shown in an error dialog rather than thrown,
			   // so the constructor still returns a panel that may be only partly built.
			   this.init();			
		   } catch(Exception ex) { new ErrorHandler(ex).show(); }
       }

	   /**
	    * initializes the User Interface
		* @throws Exception
	    */
	   private void init() throws Exception
       {

		   this.setLayout(new BorderLayout());

           buttonsPanel.setOpaque(false);
           buttonsPanel.setLayout(new GridBagLayout());

		   andButton.setDarker(true);
		   andButton.setPreferredSize(new Dimension(30,23));
		   andButton.setFocusPainted(false);
		   andButton.setText(translator.translate("und"));
		   andButton.setToolTipText(translator.translate("'und'-verknüpft (alle Felder müssen zutreffen)"));
		   andButton.setSelected(true);
		   // Clicking either link toggle reruns the search at once through the split pane, so the
		   // result follows the new mode; with no split pane the click only changes the selection.
		   andButton.addActionListener(new ActionListener(){
			    @Override
				public void actionPerformed(ActionEvent e)
	            {
			    	if(splitPane!=null)
			    		splitPane.executeExplicitSearch();
	            }
		   });

		   orButton.setDarker(true);
		   orButton.setPreferredSize(new Dimension(30,23));
		   orButton.setFocusPainted(false);
		   orButton.setText(translator.translate("oder"));
		   orButton.setToolTipText(translator.translate("'oder'-verknüpft (nur ein Feld muss zutreffen)"));
		   
		   // The group makes the two toggles mutually exclusive, and since and is preselected, a
		   // new panel links all conditions until or is chosen.
		   andOrGroup.add(andButton);
		   andOrGroup.add(orButton);
		   orButton.addActionListener(new ActionListener(){
			    @Override
				public void actionPerformed(ActionEvent e)
	            {
			    	if(splitPane!=null)
			    		splitPane.executeExplicitSearch();
	            }
		   });
		   
	       addFieldButton.setIcon(MyImage.getImageIcon("row_inserted.gif"));
	       addFieldButton.setPreferredSize(new Dimension(23,23));
	       // Adding a row only appends an empty condition and starts no search; the finally block
	       // resets the wait cursor even if addRow throws.
	       addFieldButton.addActionListener(new ActionListener(){
	    	   
		    @Override
			public void actionPerformed(ActionEvent e)
	        	{
	                try
	                {
	                	splitPane.getFormFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
	                	addRow();
	                }finally{ splitPane.getFormFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); }
	                 
	        	}});

	       deleteFieldButton.setIcon(MyImage.getImageIcon("row_deleted.gif"));
	       deleteFieldButton.setPreferredSize(new Dimension(23,23));
	       deleteFieldButton.addActionListener(new ActionListener(){
	    	   
		    @Override
			public void actionPerformed(ActionEvent e)
	        	{
	                try
	                {
	                	splitPane.getFormFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
	                	// Removes the row that PanelList marks as selected, then the layout is
	                	// refreshed and the search is rerun, so the result no longer uses the
	                	// dropped condition.
	                	searchList.dropSelectedDataField();            		
	                	revalidate();
					    if(splitPane!=null)
					    	splitPane.executeExplicitSearch();            		
	                }
	                finally{ splitPane.getFormFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); }
	                
	        	}});
	   
	       /*
	        * Button für die einfache Suche
	        */
	       searchButton = new NakedButton();
	       // Icon and button sizes scale with the GUI factor and are cut to int; with a scale of
	       // 1.5 the switch icon is 48 by 36 pixels and the export icon 36 by 36.
	       searchButton.setIcon(colorScheme.getSvgIcon("switch3_on.svg", new Dimension((int)(32*GUIsettings.getScale()), (int)(24*GUIsettings.getScale()))));
	       searchButton.setPreferredSize(new Dimension((int)(32*GUIsettings.getScale()),(int)(24*GUIsettings.getScale())));
	       searchButton.setToolTipText("Umschalten auf einfache Suche");
	       
	       /*
	        * Button für den Tabellenexport
	        */
	       worksheetButton = new NakedButton();
	       worksheetButton.setIcon(colorScheme.getSvgIcon("spreadsheed.svg", new Dimension((int)(24*GUIsettings.getScale()), (int)(24*GUIsettings.getScale()))));
	       worksheetButton.setPreferredSize(new Dimension((int)(24*GUIsettings.getScale()),(int)(24*GUIsettings.getScale())));
	       
	       final RichTooltip searchTooltip = new RichTooltip();
			searchTooltip.setTitle(translator.translate(splitPane.getFormFrame(), "einfache Suche"));
			searchTooltip.addDescriptionSection(translator.translate(splitPane.getFormFrame(), "Schaltet zur einfachen Suche um."));
			searchTooltip.addDescriptionSection(translator.translate(splitPane.getFormFrame(), "Alle Indexfelder werden nach dem eingegebenen Begriff durchsucht."));
	       
	       // Hands control to the split pane, which swaps this panel for the simple search.
	       searchButton.addActionListener(new ActionListener(){
			    @Override
				public void actionPerformed(ActionEvent e)
	            {
			    	splitPane.changeSearchPanel();
	            }
		   });
	       
	       // The export itself is done by the split pane; this panel only offers the button, whose
	       // visibility setWorksheetButtonVisible controls.
	       worksheetButton.addActionListener(new ActionListener(){
			    @Override
				public void actionPerformed(ActionEvent e)
	            {
			    	splitPane.exportContentTable();
	            }
		   });    
	       
	       JPanel fillPanel = new JPanel();
	       fillPanel.setOpaque(false);
	       
		   buttonsPanel.add(andButton,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 1, 0), 1, 1));
		   
		   buttonsPanel.add(orButton,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 2), 1, 1));
		   
		   buttonsPanel.add(addFieldButton,  new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 1, 0), 1, 1));
		   
		   buttonsPanel.add(deleteFieldButton,  new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 1, 0), 1, 1));

		   // Only this filler cell has a horizontal weight, so all extra width goes to column 4:
		   // the link and row buttons stay at the left and the switch and export buttons move to
		   // the right edge.
		   buttonsPanel.add(fillPanel,  new GridBagConstraints(4, 0, 1, 1, 5.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 1, 0), 1, 1));

		   buttonsPanel.add(searchButton,  new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 1, 0), 1, 1));		   
		   
		   buttonsPanel.add(worksheetButton,  new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 1, 1));						   
			
		   
           // Rows are stacked from the top with no gaps between them.
           searchList.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 0, 0, true, false));

           // Without a horizontal scroll bar the rows must fit the panel width; a vertical bar
           // appears only when there are more rows than fit.
           searchScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
           searchScrollPane.setBorder(BorderFactory.createEmptyBorder());
           // The viewport uses the look-and-feel panel color, so the empty space below the last
           // row matches the rest of the panel.
           searchScrollPane.getViewport().setBackground(UIManager.getColor("Panel.background"));

           searchScrollPane.getViewport().add(searchList);		   
		   


           this.add(buttonsPanel, BorderLayout.NORTH);
           this.add(searchScrollPane, BorderLayout.CENTER);

       }	   
	   
	   
	   /**
	    * setzt die Suchdefinitionen
	    * @param searchPatternList
	    */
	   public void setSearchObjects(ArrayList<SearchDefinitionObject> searchPatternList)
	   {
		   try
		   {
			   
			   // Set before the list is cleared and reset in finally, so getIsWorking stays true
			   // for the whole rebuild, even if building a row throws.
			   isWorking = true;
			   
			   // Existing rows are always removed first, so a null list leaves the panel empty.
			   searchList.clear();
			   
			   if (searchPatternList == null)
			   {
				   isWorking = false;
				   return;
			   }

			   Iterator<SearchDefinitionObject> searchPatternIterator = searchPatternList.iterator();
			   while(searchPatternIterator.hasNext())
			   {
				   SearchDefinitionObject searchObject = searchPatternIterator.next();
				   // Null entries are skipped: a list of three definitions with one null gives two
				   // rows, in list order.
				   if (searchObject != null)
				   {
					   // Same setup as addRow, except that the stored definition is set last,
					   // after the labels, the values and the shared list.
					   SearchItemPanel searchItemPanel = new SearchItemPanel(splitPane, this);
					   searchItemPanel.setIndexLabels(splitPane.getIndexLabels());
					   searchItemPanel.setIndexValues(splitPane.getIndexValues());
					   searchItemPanel.setPanelList(searchList);
					   searchItemPanel.setSearchDefinitionObject(searchObject);
					   searchList.add(searchItemPanel);
				   }
			   }
			   this.revalidate();
		   }
		   finally { isWorking = false;	}
	   }
	   
	   /**
	    * holt die Suchbedingungen
	    */
	   public ArrayList<SearchDefinitionObject> getSearchObjects()
	   {
		   // Collects the definition of every SearchItemPanel in display order and ignores any
		   // other component; with no rows the result is an empty list, never null.
		   ArrayList<SearchDefinitionObject> searchObjects = new ArrayList<SearchDefinitionObject>();
		   Component[] searchPanels = searchList.getComponents();
		   for(int i = 0 ; i < searchPanels.length ; i++)
		   {
			   if(searchPanels[i] instanceof SearchItemPanel)
			   {
				   SearchItemPanel searchItemPanel = (SearchItemPanel)searchPanels[i];
				   searchObjects.add(searchItemPanel.getSearchDefinitionObject());
			   }
		   }
		   return searchObjects;
	   }
	   
	   /**
	    * gibt zurück, ob die Oderverknüpfung aktiviert ist 
	    */
	   public boolean getOrSearchEnabled(){ return orButton.isSelected(); }
	   
	   /**
	    * entfernt alle Suchfelder
	    */
	   public void clear() { searchList.removeAll(); revalidate(); }
	   
	   /**
	    * Appends one empty condition row built from the split pane's current index labels and
	    * values, then refreshes the layout; no search is started.
	    */
	   public void addRow()
	   {
		   try
		   {
	    	  SearchItemPanel searchItemPanel = new SearchItemPanel(splitPane, this);
	    	  searchItemPanel.setIndexLabels(splitPane.getIndexLabels());
	    	  searchItemPanel.setIndexValues(splitPane.getIndexValues());
	    	  searchItemPanel.setPanelList(searchList);
	    	  searchList.add(searchItemPanel);
		   } catch(Exception e) {}
		   revalidate();
	   }
	   
	   /**
	    * schaltet die Oderverknüpfung an oder aus
	    */
	   public void setOrSearch(boolean isOr)
	   {
		   // setSelected fires no action event, so setting the mode here does not rerun the
		   // search, unlike a click on the toggles.
		   if (isOr)
		   {
			   andButton.setSelected(false);
			   orButton.setSelected(true);
		   }
		   else
		   {
			   orButton.setSelected(false);
			   andButton.setSelected(true);
		   }
	   }
	   
	   /**
	    * setzt die Sichtbarkeit des Tabellenexportbuttons
	    */
	   public void setWorksheetButtonVisible(boolean isVisible)
	   {
		   worksheetButton.setVisible(isVisible);		   
	   }
	   
	   /**
	    * True only while setSearchObjects is rebuilding the rows.
	    */
	   public boolean getIsWorking() { return isWorking; }
	   
	   @Override
	public void setEnabled(boolean isEnabled)
	   {
		   // Only the add, delete and switch buttons follow the flag; the link toggles and the
		   // export button keep their state, and the panel's own enabled flag is unchanged because
		   // super is not called.
		   addFieldButton.setEnabled(isEnabled);
		   deleteFieldButton.setEnabled(isEnabled);
		   searchButton.setEnabled(isEnabled);
	   }
	
}
