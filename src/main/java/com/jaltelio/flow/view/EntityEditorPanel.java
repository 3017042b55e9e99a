/*
 * Edits an entity definition in two tabs: a Definition tab with package and class-name fields
 * above a scrollable list of field rows, and a Source tab that shows code generated from that
 * definition. setEntityDescriptor fills the screen from a descriptor and adds one EntityFieldPanel
 * per field to panelList. getEntityDescriptor writes the screen back into the same descriptor
 * object and rebuilds its field list from the rows. Each time the Source tab is selected, the
 * listener calls getEntityDescriptor and passes the result to EntityFactory, so the generated text
 * follows the current screen state.
 */
package com.jaltelio.flow.view;

import com.jaltelio.form.entity.EntityDescriptor;
import com.jaltelio.form.entity.EntityFactory;
import com.jaltelio.form.entity.EntityFieldDescriptor;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.VerticalFlowLayout;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.jaltelio.swingx.common.PanelList;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EntityEditorPanel extends JPanel {
	

	private Translator translator = Translator.getInstance();
	/**
	 * Field initializers run in textual order, so translator and colorScheme must stay declared
	 * above the two buttons, whose initializers use both of them.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	private JTabbedPane			tabbedPane = new JTabbedPane();
	private JPanel 				definitionPanel = new JPanel();
	private JPanel 				codePanel = new JPanel();
	private JScrollPane			codeScrollPane = new JScrollPane();
	private JEditorPane			codeEditor = new JEditorPane();
	private JPanel 				headerPanel = new JPanel();
	private JXLabel				packageLabel = new JXLabel();
	private JValidatedTextField	packageTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING);
	private JXLabel				nameLabel = new JXLabel();
	private JValidatedTextField	nameTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING);
	private JScrollPane			fieldScrollPane = new JScrollPane();
	private PanelList			panelList = new PanelList();
	private JPanel				buttonsPanel = new JPanel();
	/**
	 * The button icons are loaded synchronously at 32 by 32 pixels while the panel is being
	 * constructed.
	 */
	private JCommandButton		newFieldButton = new JCommandButton(
		translator.translate("Neues Feld"),
		ImageWrapperResizableIcon.getIcon(
				colorScheme.getSynchronousLoadingSvgImage("add.svg", new Dimension(32, 32)), new Dimension(32, 32)
			)
	);
	private JCommandButton		dropFieldButton = new JCommandButton(
		translator.translate("Feld l\u00f6schen"),
		ImageWrapperResizableIcon.getIcon(
				colorScheme.getSynchronousLoadingSvgImage("error.svg", new Dimension(32, 32)), new Dimension(32, 32)
			)
	);
	
	/**
	 * Holds the descriptor given to setEntityDescriptor, or the one getEntityDescriptor created.
	 * Later reads write into this same object, so a descriptor passed in by a caller is changed in
	 * place.
	 */
	private EntityDescriptor entityDescriptor = null;

	/**
	 * Constructor of EntityEditorPanel
	 */
	public EntityEditorPanel() {
		// A failure in init is shown in an error dialog instead of being thrown, so the
		// constructor still returns and the panel may be only partly built.
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Perform initialisation of the form
	 * @throws Exception
	 */
	private void init() throws Exception {
		setLayout(new BorderLayout());
		headerPanel.setLayout(new GridBagLayout());

		packageLabel.setText("package");
		nameLabel.setText("class name");
		// The header uses rows 1 and 2. Labels sit in column 0 and do not stretch; each text field
		// spans columns 1 and 2 with weightx 1.0, so it takes all the extra width. The second row
		// has a zero top inset, so the gap between the rows is not doubled.
		headerPanel.add(packageLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 1, 1));
		headerPanel.add(packageTextField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
		headerPanel.add(nameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 1, 1));
		headerPanel.add(nameTextField, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));
		
		// panelList becomes the viewport's view, so a long list of field rows scrolls instead of
		// growing the panel.
		fieldScrollPane.getViewport().add(panelList);
		
		// add button listener
		newFieldButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new row has no descriptor yet; its getEntityFieldDescriptor creates one the
				// first time the row is read. setPanelList gives the row a reference to the list
				// that holds it.
				EntityFieldPanel fieldPanel = new EntityFieldPanel();
				fieldPanel.setPanelList(panelList);
				panelList.add(fieldPanel);
				// revalidate makes the list lay out again, so the added row becomes visible.
				panelList.revalidate();
			}
		});

		dropFieldButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// panelList itself decides which row is removed; the revalidate that follows lays
				// out the rows that remain.
				panelList.dropSelectedDataField();
				panelList.revalidate();
			}
		});
				
		buttonsPanel.setLayout(new VerticalFlowLayout());
		buttonsPanel.add(newFieldButton);
		buttonsPanel.add(dropFieldButton);
		
		definitionPanel.setLayout(new BorderLayout());
		definitionPanel.add(headerPanel, BorderLayout.NORTH);
		definitionPanel.add(fieldScrollPane, BorderLayout.CENTER);
		definitionPanel.add(buttonsPanel, BorderLayout.EAST);
		
		codePanel.setLayout(new BorderLayout());
		codePanel.add(codeScrollPane, BorderLayout.CENTER);
		
		codeEditor.setContentType("text/plain");
		codeEditor.setFont(new Font(Font.MONOSPACED, Font.PLAIN, GUIsettings.getSystemFontSize()));
		
		codeScrollPane.getViewport().add(codeEditor);
		
		this.add(tabbedPane, BorderLayout.CENTER);
		// The tab icon size scales with the GUI scale and is truncated by the cast. For example, a
		// scale of 1.5 gives 24 and a scale of 1.1 gives 17, because 17.6 is cut down to 17.
		int iconSize = (int) (16 * GUIsettings.getScale());
		
		// Tabs are added Definition first and Source second. The change listener below depends on
		// Source having index 1, so changing this order breaks code regeneration.
		tabbedPane.addTab("Definition", 
				ImageWrapperResizableIcon.getIcon(
					colorScheme.getSynchronousLoadingSvgImage("coffee_bean.svg", new Dimension(iconSize, iconSize)),
					new Dimension(iconSize, iconSize)
				),
				definitionPanel
		);

		tabbedPane.addTab("Source", 
				ImageWrapperResizableIcon.getIcon(
					colorScheme.getSynchronousLoadingSvgImage("code_beanshell.svg", new Dimension(iconSize, iconSize)),
						new Dimension(iconSize, iconSize)
				),
				codePanel
		);		
			
		// regenerate the source code whenever the "Source" tab is selected
		ChangeListener changeListener = new ChangeListener() {
		  public void stateChanged(ChangeEvent changeEvent) {
			    JTabbedPane sourceTabbedPane = (JTabbedPane) changeEvent.getSource();
			    int index = sourceTabbedPane.getSelectedIndex();
			    // Regeneration happens each time index 1 is selected. Any text typed into
			    // codeEditor is overwritten, and getEntityDescriptor never reads it back.
			    if (index == 1) {
			    		// sbLog is passed to the factory, but this listener does not use its
			    		// contents afterwards.
			    		StringBuffer sbLog = new StringBuffer();
					// Calling getEntityDescriptor here also refreshes the stored entityDescriptor
					// from the screen as a side effect.
					EntityDescriptor entityDescriptor = getEntityDescriptor();
					EntityFactory factory = new EntityFactory();
					String sourceCode = factory.createSourceCode(sbLog, entityDescriptor);
					codeEditor.setText(sourceCode);
			    }
		  }
		};
		tabbedPane.addChangeListener(changeListener);
		
	} // of init

	/**
	 * Write all values of descriptor into the screen elements
	 * @see EntityDescriptor
	 * @param entityDescriptor An instance of class EntityDescriptor
	 */
	public void setEntityDescriptor(EntityDescriptor entityDescriptor) {
		// Only the reference is kept, so the next getEntityDescriptor writes the screen values
		// into this caller-owned object.
		this.entityDescriptor = entityDescriptor;
		packageTextField.setText(entityDescriptor.getPackageName());
		nameTextField.setText(entityDescriptor.getClassName());
		
		// One row is created per field, in list order. Rows already in panelList are not removed
		// here, so the new rows are appended after them.
		ArrayList<EntityFieldDescriptor> fieldDescriptorList = entityDescriptor.getFields();
		Iterator<EntityFieldDescriptor> fieldIterator = fieldDescriptorList.iterator();
		while (fieldIterator.hasNext()) {
			EntityFieldDescriptor fieldDescriptor = fieldIterator.next();
			EntityFieldPanel fieldPanel = new EntityFieldPanel();
			fieldPanel.setEntityFieldDescriptor(fieldDescriptor);
			fieldPanel.setPanelList(this.panelList);
			panelList.add(fieldPanel);
			// revalidate runs once for every row added, not once after the loop.
			panelList.revalidate();
		}
		
	} // of setEntityDescriptor(EntityDescriptor) 

	/**
	 * Get all values from screen elements
	 * @return EntityDescriptor
	 */
	public EntityDescriptor getEntityDescriptor() {
		
		// If no descriptor was ever set, a new one is created and kept for later calls.
		if (entityDescriptor == null) {
			entityDescriptor = new EntityDescriptor();
		}
		
		entityDescriptor.setPackageName(this.packageTextField.getText());
		entityDescriptor.setClassName(nameTextField.getText());
		
		// Clearing first means that deleted rows vanish from the descriptor, and repeated calls,
		// such as each Source tab selection, do not add the same field twice.
		entityDescriptor.getFields().clear();
		
		// Components are read in their order in panelList, and anything that is not an
		// EntityFieldPanel is skipped. An empty list yields a descriptor with no fields.
		Component[] components = panelList.getComponents();
		if (components != null && components.length > 0) {
			for (int index=0; index<components.length; index++) {
				Component component = components[index];
				if (component instanceof EntityFieldPanel) {
					EntityFieldPanel fieldPanel = (EntityFieldPanel)component;
					EntityFieldDescriptor fieldDescriptor = fieldPanel.getEntityFieldDescriptor();
					entityDescriptor.addField(fieldDescriptor);
				}
			}
		}
		return entityDescriptor;
	}

	/**
	 * Clear all entries
	 */
	public void clear() {
		// This resets the rows and both text fields, but entityDescriptor stays set, so the next
		// getEntityDescriptor writes into the previously used descriptor.
		panelList.clear();
		packageTextField.clear();
		nameTextField.clear();
	}
	
} // of EntityEditorPanel
