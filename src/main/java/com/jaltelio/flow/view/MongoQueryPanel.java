/*
 * Edits one MongoQuery as a Swing form with these parts: a colour choice, a name and a
 * description, four editable lists of query elements (organisation, template, workflow and
 * index-field filters), four status options and, for server queries, public visibility and
 * business-unit access. setMongoQuery clears the form and sorts each element of a query into its
 * list or option checkbox. getMongoQuery builds a new MongoQuery from whatever the widgets hold at
 * that moment. The id, folder id and server flag are kept in fields between those two calls and
 * are never shown. Call setBusinessUnitList before setMongoQuery so the access lists can fill, and
 * call setParentPanel so size changes reach the enclosing container.
 */
package com.jaltelio.flow.view;

import com.jaltelio.flow.model.BusinessUnit;
import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.flow.model.MongoQueryElement;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.GradientPanel;
import com.jaltelio.swingx.common.InformationPane;
import com.jaltelio.swingx.common.PanelList;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

import org.bson.types.ObjectId;

/**
 * init lays out every widget once, and the widgets are created by the field initializers. A second
 * call to setMongoQuery reloads the same instance, because that method clears the form before
 * filling it.
 */
public class MongoQueryPanel extends JPanel {
	
	/**
	 * Used only in init to set label and checkbox texts. The two HTML hint texts are set literally
	 * and are not translated.
	 */
	private Translator translator = Translator.getInstance();
	
	// MongoQuery-Attr (transient)
	private ObjectId mongoQueryId = null;
	/**
	 * Together with mongoQueryId, this is copied from the loaded query and passed back unchanged
	 * by getMongoQuery. Nothing in the form edits it, and clear() does not reset it.
	 */
	private ObjectId folderId = null;
	
	// buttonspanel
	private JPanel buttonsPanel = new JPanel();
	/**
	 * Holds the seven colour buttons that init adds, so at most one of them is selected at a time.
	 */
	private ButtonGroup colorButtonGroup = new ButtonGroup();
	Icon icon = new ExsoFormFolderIcon(32,32,"folder-open_y.png",false,ExsoFormFolderObject.TYPE_VIEW,1); 
	private JToggleButton yellowButton = new JToggleButton(new ExsoFormFolderIcon(32,32,"folder-open_y.png",false,ExsoFormFolderObject.TYPE_VIEW,1));
	private JToggleButton orangeButton = new JToggleButton(new ExsoFormFolderIcon(32,32,"folder-open_o.png",false,ExsoFormFolderObject.TYPE_VIEW,1));
	private JToggleButton redButton = new JToggleButton(new ExsoFormFolderIcon(32,32,"folder-open_r.png",false,ExsoFormFolderObject.TYPE_VIEW,1));
	private JToggleButton greenButton = new JToggleButton(new ExsoFormFolderIcon(32,32,"folder-open_g.png",false,ExsoFormFolderObject.TYPE_VIEW,1));
	private JToggleButton blueButton = new JToggleButton(new ExsoFormFolderIcon(32,32,"folder-open_b.png",false,ExsoFormFolderObject.TYPE_VIEW,1));
	/**
	 * For this button and the next two, the icon is built from a hex string rather than an image
	 * file. The hex given to the icon is not always the code written to the query: violet is drawn
	 * with #ab00b8 but getMongoQuery writes #9933ff.
	 */
	private JToggleButton vioButton = new JToggleButton(new ExsoFormFolderIcon(32,32,"#ab00b8",false,ExsoFormFolderObject.TYPE_VIEW,1));
	private JToggleButton brownButton = new JToggleButton(new ExsoFormFolderIcon(32,32,"#8f5f3d",false,ExsoFormFolderObject.TYPE_VIEW,1));
	private JToggleButton pinkButton = new JToggleButton(new ExsoFormFolderIcon(32,32,"#ff99ff",false,ExsoFormFolderObject.TYPE_VIEW,1));
	
	// name-panel
	private GradientPanel namePanel = new GradientPanel();
	private JXLabel nameLabel = new JXLabel();
	private JValidatedTextField nameTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
	private JXLabel descriptionLabel = new JXLabel();
	private JValidatedTextField descriptionTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
	/**
	 * Hidden until a server query is shown. When checked on a server query, getMongoQuery marks
	 * the query public and clears its access business units.
	 */
	private JXCheckBox publicCheckBox = new JXCheckBox();
	private JXCheckBox countUnreadIssuesCheckBox = new JXCheckBox();
	private JPanel accessAuxPanel = new JPanel();
	/**
	 * Kept for the whole life of the panel and only attached to accessAuxPanel for server queries,
	 * so its contents stay when it is removed from view.
	 */
	private AccessBUPanel accessBUPanel = new AccessBUPanel();
	/**
	 * Master list of business units that can be granted access. While it is null, fillBULists
	 * returns at once and the access lists stay empty.
	 */
	private ArrayList<BusinessUnit> businessUnitList = null;
	/**
	 * Set only by setMongoQuery. getMongoQuery reads it to decide whether public and access data
	 * are written.
	 */
	private boolean isServerQuery = false;
	
	// organisation-panel
	private JPanel orgaPanel = new JPanel();
	private InformationPane orgaInfo = new InformationPane();
	private JXLabel orgaLabel = new JXLabel();
	private NakedButton newOrgaButton = new NakedButton();
	private NakedButton dropOrgaButton = new NakedButton();
	private JScrollPane orgaScrollPane = new JScrollPane();
	/**
	 * Its children are MongoQueryElementPanel rows. getMongoQuery reads them back in display order
	 * and skips any other kind of component.
	 */
	private PanelList orgaList = new PanelList();
	
	// template-panel
	private JPanel templatePanel = new JPanel();
	private JXLabel templateLabel = new JXLabel();
	private NakedButton newTemplateButton = new NakedButton();
	private NakedButton dropTemplateButton = new NakedButton();
	private JScrollPane templateScrollPane = new JScrollPane();
	private PanelList templateList = new PanelList();
	
	// workflow-panel
	private JPanel workflowPanel = new JPanel();
	private JXLabel workflowLabel = new JXLabel();
	private NakedButton newWorkflowButton = new NakedButton();
	private NakedButton dropWorkflowButton = new NakedButton();
	private JScrollPane workflowScrollPane = new JScrollPane();
	private PanelList workflowList = new PanelList();
	
	// indexfield-panel
	private JPanel indexPanel = new JPanel();
	private InformationPane indexInfo = new InformationPane();
	private JXLabel indexLabel = new JXLabel();
	private NakedButton newIndexButton = new NakedButton();
	private NakedButton dropIndexButton = new NakedButton();
	private JScrollPane indexScrollPane = new JScrollPane();
	private PanelList indexList = new PanelList();
		
	// optionsPanel
	private JPanel optionsPanel = new JPanel();
	/**
	 * Each of these four boxes, when checked, becomes one TYPE_OPTION element in getMongoQuery, on
	 * the field checkedOut or completed.
	 */
	private JXCheckBox openCheckBox = new JXCheckBox();
	private JXCheckBox completedCheckBox = new JXCheckBox();
	private JXCheckBox checkedInCheckBox = new JXCheckBox();
	private JXCheckBox checkedOutCheckBox = new JXCheckBox();
	
	/**
	 * When set, layout updates are sent to this component instead of this panel, and
	 * revalidatePanel copies this panel's preferred size onto it.
	 */
	private Component parentPanel = null;
	
	/**
	 * If init throws, the error is shown through ErrorHandler instead of being rethrown, so the
	 * panel may be left only partly built.
	 */
	public MongoQueryPanel() {
		super();
		try {
			init();
		} catch(Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception {
		this.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,0,0,true,false));
		// Starting size only; the first time a row is added or dropped, revalidatePanel replaces
		// the height with the sum of the children's heights.
		this.setPreferredSize(new Dimension(200,400));

		buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,2));
		// Preselected so that a query built on a panel that never loaded anything gets the colour
		// code "y".
		yellowButton.setSelected(true);
		buttonsPanel.add(yellowButton);
		buttonsPanel.add(orangeButton);
		buttonsPanel.add(redButton);
		buttonsPanel.add(greenButton);
		buttonsPanel.add(vioButton);
		buttonsPanel.add(brownButton);
		buttonsPanel.add(pinkButton);
		colorButtonGroup.add(yellowButton);
		colorButtonGroup.add(orangeButton);
		colorButtonGroup.add(redButton);
		colorButtonGroup.add(greenButton);
		colorButtonGroup.add(vioButton);
		colorButtonGroup.add(brownButton);
		colorButtonGroup.add(pinkButton);
		this.add(buttonsPanel);
		
		namePanel.setLayout(new GridBagLayout());
		nameLabel.setText(translator.translate("Ordnername"));
		namePanel.add(nameLabel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 1, 1));
		namePanel.add(nameTextField,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 1, 1));
		descriptionLabel.setText(translator.translate("Beschreibung"));
		namePanel.add(descriptionLabel,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 1, 1));
		namePanel.add(descriptionTextField,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 1, 1));		
			
		countUnreadIssuesCheckBox.setText(translator.translate("ungelesene Vorgänge anzeigen"));
		namePanel.add(countUnreadIssuesCheckBox,
				new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 1, 1));
		
		publicCheckBox.setText(translator.translate("öffentlich"));
		publicCheckBox.setSelected(false);
	  // Starts hidden; setIsServerQuery and setMongoQuery show it only for server queries.
	  publicCheckBox.setVisible(false);
		publicCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Checking public disables the access panel buttons, matching getMongoQuery, which
				// drops access units for public queries. This listener runs only on a user's
				// click, not when setSelected is called in code.
				if(publicCheckBox.isSelected())
					accessBUPanel.setButtonsEnabled(false);
				else 
					accessBUPanel.setButtonsEnabled(true);
			}
		});
		namePanel.add(publicCheckBox,
				new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 1, 1));
	
		this.add(namePanel);
		
		// Fixed slot in the vertical layout, so the access panel can be added and removed without
		// moving the sections below it.
		accessAuxPanel.setOpaque(false);
		accessAuxPanel.setLayout(new BorderLayout());
		accessAuxPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.add(accessAuxPanel);
		
		
		newOrgaButton.setIcon(MyImage.getImageIcon("row_inserted.gif"));
		newOrgaButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A new row always starts as an empty organisation element; business-unit and
					// employee elements only come in through setMongoQuery. setPanelList gives the
					// row its owning list, and revalidatePanel then grows the panel to fit.
					MongoQueryElementPanel elementPanel = new MongoQueryElementPanel(MongoQueryElement.TYPE_ORGANISATION);
					elementPanel.setQueryElement(new MongoQueryElement(MongoQueryElement.TYPE_ORGANISATION));
					elementPanel.setPanelList(orgaList);
					orgaList.add(elementPanel);
					revalidatePanel();
				}
			});
		dropOrgaButton.setIcon(MyImage.getImageIcon("row_deleted.gif"));
		dropOrgaButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Removes the selected row from the list, then recomputes the panel height so
					// it shrinks again.
					orgaList.dropSelectedDataField();
					revalidatePanel();
				}
			});
		orgaPanel.setLayout(new GridBagLayout());
		orgaLabel.setText(translator.translate("Filter nach Organisation"));
		orgaPanel.add(orgaLabel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 1, 1));
		orgaPanel.add(newOrgaButton,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 1, 1));
		orgaPanel.add(dropOrgaButton,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 1, 1));
		this.add(orgaPanel);
			
		// Hint that a value of CURRENTUSER limits the filter to the user who is logged in.
		orgaInfo.setText("<html><body>" +
				"<font face=\"Sans-Serif\" size=2>Einschränken auf den" +
				" <b>aktuellen Anwender</b> über Eingabe von" +
				" <b>CURRENTUSER</b> </font></body></html>");
		orgaInfo.setImage(null);
		this.add(orgaInfo);
			
		orgaList.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,0,0,true,false));
		// Keeps an empty list at least 200 by 20 pixels so its scroll area does not collapse to
		// nothing.
		orgaList.setMinimumSize(new Dimension(200,20));
		orgaScrollPane.getViewport().add(orgaList);
		this.add(orgaScrollPane);
		
		newTemplateButton.setIcon(MyImage.getImageIcon("row_inserted.gif"));
		newTemplateButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// New rows here are always template-title elements; template-uid elements only
					// come in through setMongoQuery.
					MongoQueryElementPanel elementPanel = new MongoQueryElementPanel(MongoQueryElement.TYPE_TEMPLATETITLE);
					elementPanel.setQueryElement(new MongoQueryElement(MongoQueryElement.TYPE_TEMPLATETITLE));
					elementPanel.setPanelList(templateList);
					templateList.add(elementPanel);
					revalidatePanel();
				}
		});
		dropTemplateButton.setIcon(MyImage.getImageIcon("row_deleted.gif"));
		dropTemplateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				templateList.dropSelectedDataField();
				revalidatePanel();
			}
		});
		templatePanel.setLayout(new GridBagLayout());
		templateLabel.setText(translator.translate("Filter nach Template"));
		templatePanel.add(templateLabel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 1, 1));
		templatePanel.add(newTemplateButton,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 1, 1));
		templatePanel.add(dropTemplateButton,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 1, 1));
		this.add(templatePanel);
			
		templateList.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,0,0,true,false));
		templateList.setMinimumSize(new Dimension(200,20));
		templateScrollPane.getViewport().add(templateList);
		this.add(templateScrollPane);	
			
		newWorkflowButton.setIcon(MyImage.getImageIcon("row_inserted.gif"));
		newWorkflowButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// New rows here are always workflow-step elements; workflow-status elements
					// only come in through setMongoQuery.
					MongoQueryElementPanel elementPanel = new MongoQueryElementPanel(MongoQueryElement.TYPE_WORKFLOW_STEP);
					elementPanel.setQueryElement(new MongoQueryElement(MongoQueryElement.TYPE_WORKFLOW_STEP));
					elementPanel.setPanelList(workflowList);
					workflowList.add(elementPanel);
					revalidatePanel();
				}
			});
		dropWorkflowButton.setIcon(MyImage.getImageIcon("row_deleted.gif"));
		dropWorkflowButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				workflowList.dropSelectedDataField();
				revalidatePanel();
			}
		});
		workflowPanel.setLayout(new GridBagLayout());
		workflowLabel.setText(translator.translate("Filter nach Workflow"));
		workflowPanel.add(workflowLabel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 1, 1));
		workflowPanel.add(newWorkflowButton,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 1, 1));
		workflowPanel.add(dropWorkflowButton,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 1, 1));
		this.add(workflowPanel);
			
		workflowList.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,0,0,true,false));
		workflowList.setMinimumSize(new Dimension(200,20));
		workflowScrollPane.getViewport().add(workflowList);
		this.add(workflowScrollPane);
		
		newIndexButton.setIcon(MyImage.getImageIcon("row_inserted.gif"));
		newIndexButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					MongoQueryElementPanel elementPanel = new MongoQueryElementPanel(MongoQueryElement.TYPE_INDEXFIELD);
					elementPanel.setQueryElement(new MongoQueryElement(MongoQueryElement.TYPE_INDEXFIELD));
					elementPanel.setPanelList(indexList);
					indexList.add(elementPanel);
					revalidatePanel();
				}
			});
		dropIndexButton.setIcon(MyImage.getImageIcon("row_deleted.gif"));
		dropIndexButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				indexList.dropSelectedDataField();
				revalidatePanel();
			}
		});
		indexPanel.setLayout(new GridBagLayout());
		indexLabel.setText(translator.translate("Filter nach Indexfeldern"));
		indexPanel.add(indexLabel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 1, 1));
		indexPanel.add(newIndexButton,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 1, 1));
		indexPanel.add(dropIndexButton,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 1, 1));
		this.add(indexPanel);
			
		// Hint on relative date values for index fields, for example +1M for one month ahead and
		// -1M for one month back, using D, W, M or Y as the unit.
		indexInfo.setText("<html><body>" +
				"<font face=\"Sans-Serif\" size=2>Datumswerte können dynamisch eingegrenzt werden in der Syntax" +
				" <b>+/- # Feld</b> z.B. +1M = in einem Monat, -1M = vor einen Monat." +
				"<br>Verfügbare Felder: <b>D</b> = Tag, <b>W</b> = Woche, <b>M</b> = Monat, <b>Y</b> = Jahr</font></body></html>");
		indexInfo.setImage(null);
		this.add(indexInfo);
			
		indexList.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP,0,0,true,false));
		indexList.setMinimumSize(new Dimension(200,20));
		indexScrollPane.getViewport().add(indexList);
		this.add(indexScrollPane);
	    
		optionsPanel.setLayout(new GridBagLayout());
		// Aktivierte Optionen
		checkedInCheckBox.setText(translator.translate("eingecheckte"));
		checkedOutCheckBox.setText(translator.translate("ausgecheckte"));
		openCheckBox.setText(translator.translate("offene"));
		// Checked only on a fresh panel. clear() unchecks it, so after a load it is checked only
		// if the query holds a completed=false option.
		openCheckBox.setSelected(true);
		completedCheckBox.setText(translator.translate("erledigte"));
    // Fixed preferred height for the two rows of two checkboxes.
    optionsPanel.setPreferredSize(new Dimension(200,40));
    optionsPanel.add(checkedInCheckBox,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,5,2,5), 1, 1));
    optionsPanel.add(checkedOutCheckBox,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,5,2,5), 1, 1));
    optionsPanel.add(openCheckBox,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,5,5,5), 1, 1));
    optionsPanel.add(completedCheckBox,
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,5,5,5), 1, 1));
    
    this.add(optionsPanel);
	}
	
	public void setParentPanel(JComponent panel){
		parentPanel = panel;
	}
	
	/**
	 * Returns a new MongoQuery on each call. Elements are added in section order (organisation,
	 * template, workflow, index, then options), whatever order setMongoQuery received them in.
	 */
	public MongoQuery getMongoQuery() {
		
		MongoQuery query = new MongoQuery();
		
		// transiente Attribute
		query.set_id(mongoQueryId);
		query.setFolderId(folderId);
		// The ids and the server flag pass through unchanged. The chain below then writes the code
		// of the first selected button in the order yellow, orange, red, green, violet, brown,
		// pink. The first four give one-letter codes, the rest give hex strings, and no code is
		// set if no button is selected.
		query.setServerQuery(isServerQuery);
    
		// visuelle Attribute
		if(yellowButton.isSelected())
			query.setColorCode("y");
		else if(orangeButton.isSelected())
			query.setColorCode("o");
		else if(redButton.isSelected())
			query.setColorCode("r");
		else if(greenButton.isSelected())
			query.setColorCode("g");
		else if(vioButton.isSelected())
			query.setColorCode("#9933ff");
		else if(brownButton.isSelected())
			query.setColorCode("#8f5f3d");
		else if(pinkButton.isSelected())
			query.setColorCode("#ff99ff");
		
		// persistente Attribute
		query.setName(nameTextField.getText());
		query.setDescription(descriptionTextField.getText());
		// organisationen
		Component[] component = orgaList.getComponents();
		MongoQueryElement element;
		MongoQueryElementPanel elementPanel;
		// Reads rows in the order they appear in the list and adds the element each row returns;
		// the same loop follows for templates, workflows and index fields.
		for(int i=0; i<component.length; i++) {
			if(component[i] instanceof MongoQueryElementPanel) {
				elementPanel = (MongoQueryElementPanel)component[i];
				element = elementPanel.getQueryElement();
				query.addQueryElement(element);
			}
		}
		// templates
		component = templateList.getComponents();
		for(int i=0; i<component.length; i++) {
			if(component[i] instanceof MongoQueryElementPanel) {
				elementPanel = (MongoQueryElementPanel)component[i];
				element = elementPanel.getQueryElement();
				query.addQueryElement(element);
			}
		}
		// workflows
		component = workflowList.getComponents();
		for(int i=0; i<component.length; i++) {
			if(component[i] instanceof MongoQueryElementPanel) {
				elementPanel = (MongoQueryElementPanel)component[i];
				element = elementPanel.getQueryElement();
				query.addQueryElement(element);
			}
		}
		// indexfelder
		component = indexList.getComponents();
		for(int i=0; i<component.length; i++) {
			if(component[i] instanceof MongoQueryElementPanel) {
				elementPanel = (MongoQueryElementPanel)component[i];
				element = elementPanel.getQueryElement();
				query.addQueryElement(element);
			}
		}
		// options
		// "eingecheckte"
		if(checkedInCheckBox.isSelected()) {
			// "eingecheckte" means checkedOut=false. If both boxes are checked, two checkedOut
			// elements are added, false first and then true; if neither is checked, none is added.
			// The completed boxes below work the same way.
			element = new MongoQueryElement(MongoQueryElement.TYPE_OPTION);
			element.setFieldName("checkedOut");
			element.setValue("false");
			query.addQueryElement(element);
		}
		// "ausgecheckte"
		if(checkedOutCheckBox.isSelected()) {
			element = new MongoQueryElement(MongoQueryElement.TYPE_OPTION);
			element.setFieldName("checkedOut");
			element.setValue("true");
			query.addQueryElement(element);
		}
		// "offene"
		if(openCheckBox.isSelected()) {
			element = new MongoQueryElement(MongoQueryElement.TYPE_OPTION);
			element.setFieldName("completed");
			element.setValue("false");
			query.addQueryElement(element);
		}
		// "erledigte"
		if(completedCheckBox.isSelected()) {
			element = new MongoQueryElement(MongoQueryElement.TYPE_OPTION);
			element.setFieldName("completed");
			element.setValue("true");
			query.addQueryElement(element);
		}
		
		
		// Public applies only to server queries. A checked public box on a query that is not a
		// server query is ignored and the query is written as not public.
		if(isServerQuery&&publicCheckBox.isSelected()){// öffentlich
			query.setPublic(true);
			query.clearAccessBUs();
		}
		else{
			query.setPublic(false);
			// Queries that are not server queries get no access units. A private server query gets
			// one addAccessBU call for each unit in the access panel's selected list.
			if(isServerQuery){// nur serverseitige Abfragen
				ArrayList<BusinessUnit> selectedBUList = accessBUPanel.getSelectedBUs();
				for(int i=0;i<selectedBUList.size();i++)
					query.addAccessBU(selectedBUList.get(i));
			}
		}
		query.setCountUnreadIssues(countUnreadIssuesCheckBox.isSelected());
		return query;
	}
	
	/**
	 * Always clears first, so a null argument leaves an empty form. The previous id, folder id and
	 * server flag stay in their fields in that case, and getMongoQuery will return them.
	 */
	public void setMongoQuery(MongoQuery mongoQuery) {
		
		// altes löschen
		clear();
		if(mongoQuery==null)
			return;
		
		// transiente Attribute
		mongoQueryId = mongoQuery.get_id();
		folderId = mongoQuery.getFolderId();
		// The field is set here because setIsServerQuery only changes what is shown and does not
		// store the flag.
		isServerQuery = mongoQuery.getServerQuery();
		setIsServerQuery(isServerQuery);
    
		// persistente Attribute
		nameTextField.setText(mongoQuery.getName());
		descriptionTextField.setText(mongoQuery.getDescription());
		// Null or "y" selects yellow, and both violet hex codes select the violet button. Any
		// other code leaves selected whatever button was selected before, because clear() does not
		// touch the colour group.
		String colorCode = mongoQuery.getColorCode();
		if(colorCode==null||colorCode.equals("y")){
			yellowButton.setSelected(true);
		}
		else {
			if(colorCode.equals("o"))
				orangeButton.setSelected(true);
			else if(colorCode.equals("r"))
				redButton.setSelected(true);
			else if(colorCode.equals("g"))
				greenButton.setSelected(true);
			else if(colorCode.equals("#ab00b8")||colorCode.equals("#9933ff"))
				vioButton.setSelected(true);
			else if(colorCode.equals("#8f5f3d"))
				brownButton.setSelected(true);
			else if(colorCode.equals("#ff99ff"))
				pinkButton.setSelected(true);
		}
		
		ArrayList<MongoQueryElement> elements = mongoQuery.getQueryElements();
		Iterator<MongoQueryElement> elementIterator = elements.iterator();
		MongoQueryElement element;
		MongoQueryElementPanel elementPanel;
		while(elementIterator.hasNext()){
			element = elementIterator.next();
			// Each element gets a row panel, and its type decides the section. Elements of a type
			// not handled below get a panel that is added nowhere, so they are neither shown nor
			// returned by getMongoQuery.
			elementPanel = new MongoQueryElementPanel(element.getType());
			elementPanel.setQueryElement(element);
			if( element.getType() == MongoQueryElement.TYPE_ORGANISATION ||
			    element.getType() == MongoQueryElement.TYPE_BUSINESSUNIT ||
			    element.getType() == MongoQueryElement.TYPE_EMPLOYEE){
				elementPanel.setPanelList(orgaList);
				orgaList.add(elementPanel);
			}
			else if( element.getType() == MongoQueryElement.TYPE_TEMPLATETITLE ||
					     element.getType() == MongoQueryElement.TYPE_TEMPLATEUID){
				elementPanel.setPanelList(templateList);
				templateList.add(elementPanel);
			}
			else if( element.getType() == MongoQueryElement.TYPE_WORKFLOW_STEP ||
				       element.getType() == MongoQueryElement.TYPE_WORKFLOW_STATUS){
				elementPanel.setPanelList(workflowList);
				workflowList.add(elementPanel);
			}
			else if( element.getType() == MongoQueryElement.TYPE_INDEXFIELD){
				elementPanel.setPanelList(indexList);
				indexList.add(elementPanel);
			}
			else if( element.getType() == MongoQueryElement.TYPE_OPTION){
				// For checkedOut, "true" ticks "ausgecheckte" and "false" ticks "eingecheckte";
				// completed maps to "erledigte" and "offene" the same way. Other values leave the
				// boxes as clear() left them.
				if(element.getFieldName().equals("checkedOut")){
					if(element.getValue().equals("true"))
						checkedOutCheckBox.setSelected(true);
					else
						if(element.getValue().equals("false"))
							checkedInCheckBox.setSelected(true);
				}
				else if(element.getFieldName().equals("completed")){
					if(element.getValue().equals("true"))
						completedCheckBox.setSelected(true);
					else
						if(element.getValue().equals("false"))
							openCheckBox.setSelected(true);
				}
			}
		}
		publicCheckBox.setVisible(isServerQuery);
		// Not reset by clear(); it is set only here from the loaded query.
		countUnreadIssuesCheckBox.setSelected(mongoQuery.getCountUnreadIssues());
		
		accessAuxPanel.removeAll();
		if(isServerQuery)
			accessAuxPanel.add(accessBUPanel, BorderLayout.CENTER);
		
		// setSelected does not fire the public box's ActionListener, so the access buttons are set
		// by fillBULists and not by that box. fillBULists does nothing unless setBusinessUnitList
		// was called before.
		if(isServerQuery){
			ArrayList<BusinessUnit> selectedBUList = mongoQuery.getAccessBU();
			boolean isPublic = mongoQuery.getPublic();
			publicCheckBox.setSelected(isPublic);
			fillBULists(mongoQuery);
		}
		// Revalidates the parent when one is set, so the enclosing layout makes room for the rows
		// just added.
		if(parentPanel!=null)
		  parentPanel.revalidate();
		else
		  revalidate();
		repaint();
	}

	
	/**
	 * Changes only what is shown. The parameter hides the field of the same name, so the
	 * isServerQuery value that getMongoQuery reads is changed only by setMongoQuery. removeAll
	 * before add means repeated calls leave at most one access panel in the slot.
	 */
	public void setIsServerQuery(boolean isServerQuery) {
		publicCheckBox.setVisible(isServerQuery);
		accessAuxPanel.removeAll();
		if(isServerQuery)
			accessAuxPanel.add(accessBUPanel, BorderLayout.CENTER);
		if(parentPanel!=null)
		  parentPanel.revalidate();
		else
		  revalidate();
	}

	/**
	 * Resets the option boxes, text fields, the four lists and the public and access controls. The
	 * colour selection, the count-unread box, the id fields, the server flag and the contents of
	 * accessBUPanel are left as they were.
	 */
	public void clear() {
		publicCheckBox.setSelected(false);
		publicCheckBox.setVisible(false);
		
		accessAuxPanel.removeAll();
		
		openCheckBox.setSelected(false);
		completedCheckBox.setSelected(false);
		checkedInCheckBox.setSelected(false);
		checkedOutCheckBox.setSelected(false);
		
		nameTextField.clear();
		descriptionTextField.clear();
		
		orgaList.removeAll();
		templateList.removeAll();
		workflowList.removeAll();
		indexList.removeAll();
		if(parentPanel!=null)
		  parentPanel.revalidate();
		else
		  revalidate();
	}

	/**
	 * Stores the reference for fillBULists, which reads it on the next setMongoQuery.
	 */
	public void setBusinessUnitList(ArrayList<BusinessUnit> businessUnitList) {
		this.businessUnitList = businessUnitList;
	}
	
	/**
	 * Splits businessUnitList into selected and available units by comparing names with the
	 * query's access list. For example, units A, B and C with access list [B] give B as selected
	 * and A and C as available. Access entries whose name matches no unit are added to neither
	 * side.
	 */
	public void fillBULists(MongoQuery mongoQuery){
		
		if(businessUnitList==null)
			return;
		
		// Emptied before refilling, so loading several queries in turn does not pile up entries.
		accessBUPanel.clear();
		ArrayList<BusinessUnit> selectedBUs = mongoQuery.getAccessBU();
		if(selectedBUs==null)
			selectedBUs = new ArrayList<BusinessUnit>();
		
		Iterator<BusinessUnit> availableBUIterator = businessUnitList.iterator();
 		while(availableBUIterator.hasNext()){// Alle BUs durchlaufen
 			BusinessUnit availableUnit = availableBUIterator.next();
 			boolean bFound = false;
 			for(int i=0;i<selectedBUs.size();i++){// Selektierten suchen
 				BusinessUnit selectedUnit = selectedBUs.get(i);
 				// Matches by name, so a separate BusinessUnit object with the same name counts as
 				// selected; break stops at the first match.
 				if(selectedUnit.getName().equals(availableUnit.getName())){// gefunden
 					accessBUPanel.addSelectedBU(availableUnit);
 					bFound = true;
 					break;
 				}// name equals
 			}// schleife selectedBUs
 			if(!bFound)// nicht in accessBUs enthalten
 				accessBUPanel.addAvailableBU(availableUnit);
 		}// schleife availableBUI 		
 		// Enables the buttons when at least one unit is selected. With none selected, the buttons
 		// keep whatever state they had.
 		if(accessBUPanel.getSelectedBUCount()>0)
 			accessBUPanel.setButtonsEnabled(true);
	}
	
	/**
	 * Sets the height to the sum of the direct children's preferred heights plus 10, keeping the
	 * current width. For example, children of 40, 120 and 30 pixels give 200. The result is then
	 * copied to the parent, if one is set.
	 */
	private void revalidatePanel(){
		int preferredHeight = 0;
		Component[] component = this.getComponents();
		for(int i=0; i<component.length; i++) {
			preferredHeight += component[i].getPreferredSize().height;
		}
		this.setPreferredSize(new Dimension(this.getPreferredSize().width, preferredHeight+10));
		if(parentPanel!=null) {
			parentPanel.setPreferredSize(this.getPreferredSize());
			parentPanel.revalidate();
			parentPanel.repaint();
		} else
			this.revalidate();		
	}
	
}
