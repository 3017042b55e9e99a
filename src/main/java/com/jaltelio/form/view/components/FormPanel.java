package com.jaltelio.form.view.components;

import com.jaltelio.flow.utilities.XStreamUtilities;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.ElementProperties;
import com.jaltelio.form.model.FormTemplatePart;
import com.jaltelio.form.model.SignatureInfo;
import com.jaltelio.form.model.ValueSet;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.view.FormFactory;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.TemplatePartEditorPanel;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.SwingXUtilities;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.common.GradientBorder;
import com.jaltelio.swingx.common.JVerticalLabel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormPanel extends JPanel {

	// Color scheme
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(
			GUIsettings.getColorScheme());

	// Translator
	private Translator translator = Translator.getInstance();

	// The content panel
	private JPanel contentPanel = new JPanel();

	// Selected part
	private FormPanelPart selectedPart = null;

	// Lastly selected part
	private FormPanelPart lastSelectedPart = null;

	// The form factory
	private FormFactory formFactory = null;

	// The frame
	private FormFrame formFrame = null;

	// The scroll pane
	private FormScrollPane formScrollPane = null;

	// Flag for display design mode
	private boolean isInDesignMode = false;

	// Value set for form elements
	private ValueSet valueSet = null;

	// JVerticalLabel for name of the form
	private JVerticalLabel nameLabel = null;

	// Zoom factor: display ratio
	private int zoomFactor = 100;

	// Form UID
	private UUID formUID = null;

	// Signature panel
	private SignatureFormPanelPart signaturePart = null;

	// Fake signature panel for write protected formpanel part tracking
	private SignatureFormPanelPart fakeSignaturePart = null;

	// Last screenshot of the formPanel
	private BufferedImage screenShot = null;
	/**
	 * Time of the last capture in milliseconds; 0 forces a capture on the first request.
	 */
	private long screenShotTime = 0;

	// 1:n relations between form elements
	private Hashtable<String, ArrayList<String>> masterElements = new Hashtable<String, ArrayList<String>>();
	/**
	 * Keys are master field references matched exactly and case-sensitively, whereas
	 * detectMasterFieldDependencies compares them ignoring case. Hashtable rejects null keys and
	 * values.
	 */
	private Hashtable<String, ArrayList<String>> detailElements = new Hashtable<String, ArrayList<String>>();

	/**
	 * Creates a new FormPanel instance.
	 */
	public FormPanel() {

		// Failures during init are shown to the user instead of thrown, so construction always
		// completes.
		try {

			init();
		} catch (Exception ex) {

			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Initialisiert das FormPanel.
	 */
	private void init() throws Exception {

		// Signature panels
		signaturePart = new SignatureFormPanelPart(this);
		// This part is not added to the layout. It receives the same signature values as
		// signaturePart.
		fakeSignaturePart = new SignatureFormPanelPart(this);

		setOpaque(true);
		setBackground(Color.white);
		setLayout(new BorderLayout());
		setAutoscrolls(true);

		contentPanel.setOpaque(false);
		contentPanel.setLayout(new VerticalFlowLayout(VerticalFlowLayout.TOP, 5, 5, true, false));

		add(contentPanel, BorderLayout.CENTER);
		add(signaturePart, BorderLayout.SOUTH);

		createBorder(colorScheme.getDesktopBackground());

		// Attach mousewheel listener for scrolling
		addMouseWheelListener (new MouseWheelListener() {

			// A component with a wheel listener receives wheel events instead of its enclosing
			// scroll pane, so each event is re-sent to the scroll pane. formScrollPane must be set
			// by then, otherwise this throws.
			public void mouseWheelMoved (MouseWheelEvent e) {

				JScrollPane parent = getParentScrollPane();
				parent.dispatchEvent (cloneEvent(e));
			}
		});
	}

	/**
	 * Adds a FormPanelPart to the content panel of this FormPanel.
	 * 
	 * @param formPanelPart the FormPanelPart to add
	 */
	public void addFormPanelPart(FormPanelPart formPanelPart) {

		// formFactory must be set before parts are added.
		formFactory.setSelectedFormPartIndex(-1);
		contentPanel.add(formPanelPart);
	}

	/**
	 * To be called when a part in the formPanel is selected.
	 * 
	 * @param nIndex the index of the part in the content panel
	 */
	public void selectPartForDesign(int nIndex) {

		Component[] component = contentPanel.getComponents();

		// nIndex indexes contentPanel's components. An index out of range throws
		// ArrayIndexOutOfBoundsException, and a component that is not a FormPanelPart is ignored.
		if (component[nIndex] instanceof FormPanelPart) {

			FormPanelPart tempPanelPart = (FormPanelPart) component[nIndex];
			selectPartForDesign(tempPanelPart);
		}

	}

	/**
	 * To be called when a part in the formPanel is selected.
	 * 
	 * @param panelPart
	 */
	public void selectPartForDesign(FormPanelPart panelPart) {

		// This block writes the editor's settings back to the part selected until now, into both
		// the template part and the panel part. The element properties are read before clear()
		// because clearing the editor wipes them. Any exception, for instance when nothing was
		// selected yet or no frame is set, silently skips the rest of the block, including the
		// update of lastSelectedPart.
		try {

			// Get template part editor panel
			TemplatePartEditorPanel partEditorPanel =
					getFormFrame().getTemplatePartEditorPanel();

			// Apply current settings to previously selected part
			if (selectedPart != null && isInDesignMode) {

				String identifier = partEditorPanel.getIdentifier();

				FormTemplatePart templatePart = formFactory.getSelectedTemplatePart();
				if (isInDesignMode) {

					templatePart.setIdentifier (identifier);
					selectedPart.setIdentifier (identifier);
				}
			}

			// Column count, templatePart
			int nColumnCount = partEditorPanel.getColumnCount();
			// Unlike the identifier, the column count, iterable flag and element properties are
			// written back even outside design mode.
			formFactory.getSelectedTemplatePart().setColumnCount(nColumnCount);

			// Column count, formPanelPart
			selectedPart.setColumnCount(nColumnCount);

			// Iterable, templatePart
			boolean isIterable = partEditorPanel.getIterable();
			formFactory.getSelectedTemplatePart().setIterable(isIterable);

			// Iterable, formPanelPart
			selectedPart.setIterable(isIterable);

			// Element properties
			ElementProperties elementProperties = partEditorPanel.getElementProperties();

			// Clear the editor panel
			getFormFrame().getTemplatePartEditorPanel().clear();

			// Element properties, templatePart
			formFactory.getSelectedTemplatePart().setElementProperties(elementProperties);

			// Element properties, formPanelPart
			selectedPart.applyElementProperties(elementProperties);

			// Adjust column widths
			selectedPart.arrangeColumns();

			// Save last selected part
			lastSelectedPart = selectedPart;

		} catch (Exception e) {

			// Just ignore
		}

		// Now set the selected part
		selectedPart = panelPart;

		// Area
		Component[] component = contentPanel.getComponents();
		for (int i=0; i<component.length; i++) {

			if (component[i] instanceof FormPanelPart) {

				FormPanelPart tempPanelPart = (FormPanelPart) component[i];

				// Only the part equal to panelPart is selected; all others are deselected along
				// with their elements.
				if (tempPanelPart.equals(panelPart)) {

					tempPanelPart.setSelected(true);
					if (formFactory != null) {

						// The factory index is the component index within contentPanel, the same
						// index space selectPartForDesign(int) takes.
						formFactory.setSelectedFormPartIndex(i);

						selectedPart = tempPanelPart;
						if (getFormFrame() != null) {

							int nColumnCount = tempPanelPart.getColumnCount();
							getFormFrame().getTemplatePartEditorPanel().setColumnCount(nColumnCount);

							String identifier = tempPanelPart.getIdentifier();
							getFormFrame().getTemplatePartEditorPanel().setIdentifier (identifier);

							boolean isIterable = tempPanelPart.getIterable();
							getFormFrame().getTemplatePartEditorPanel().setIterable (isIterable);

							ElementProperties elementProperties = tempPanelPart.getElementProperties();
							getFormFrame().getTemplatePartEditorPanel()
								.setElementProperties (elementProperties);

							// Activate the status bar (only in design mode)
							if (this.isInDesignMode) {

								// Errors in the status text are ignored so they do not abort the
								// selection.
								try {

									getFormFrame().setStatus(nColumnCount + " "
											+ ExsoFormSession.translator.translate(
											"Spalten"));
								} catch (Exception ignore) { }
							}
						}
					}
				} else { tempPanelPart.setSelected(false);

				// Deselect all elements
				tempPanelPart.deselectAllElements(); }
			}
		}
	}

	/**
	 * Duplicates the part identified by its name and row.
	 * 
	 * @param identifier the name of the FormPanelPart to duplicate
	 * @param row the row of the FormPanelPart to duplicate
	 */
	public FormPanelPart duplicatePart(String identifier, int row) {

		// Stays null when createPanelPart throws. A created part is returned even if insertPart
		// found no place for it or the focus refresh failed.
		FormPanelPart partToInsert = null;

		try {

			// Create the part
			partToInsert = formFactory.createPanelPart(this, identifier);

			// Insert the part
			insertPart (partToInsert, identifier, row);

			// Re-validate
			revalidate();

			// Refresh the focus traversal policy
			formFrame.refreshFocusTraversalPolicy (this.getComponentsOrderList());

		} catch (Exception ex) {

			// If formFrame is not set, the focus refresh throws and ends up here after the part
			// has already been inserted.
			new ErrorHandler(ex).show();
		}

		return partToInsert;
	}

	/**
	 * Removes the part with the given identifier and row, but only while at least two parts share
	 * that identifier. When no part has that row, nothing is removed, yet rows are renumbered
	 * either way. Every part needs a non-null identifier, since equals is called on it.
	 */
	public void dropPart(String identifier, int row) {

		Component[] component = contentPanel.getComponents();

		// First of all: make sure the part is at least twice in the current template
		// so we can remove one instance without endangering the functionality of the
		// template save algorithm

		// Count instances
		int panelCount = 0;
		for (int i=0; i<component.length; i++) {

			if (component[i] instanceof FormPanelPart) {

				FormPanelPart tempPanelPart = (FormPanelPart) component[i];

				// Part identical?
				if (tempPanelPart.getIdentifier().equals(identifier))
					panelCount++;
			}
		}

		// Now check the count
		if (panelCount >= 2) {

			for (int i=0; i<component.length; i++) {

				if (component[i] instanceof FormPanelPart) {

					FormPanelPart tempPanelPart = (FormPanelPart) component[i];

					// Check identifier
					if (tempPanelPart.getIdentifier().equals(identifier)) {

						// Check row
						if (tempPanelPart.getRow() == row) {

							// Part found, remove it from the contentPanel
							contentPanel.remove(tempPanelPart);
							// Only the first match is removed.
							break;
						}
					}
				}
			}

		} else {

			new Hinweis (translator.translate(
					"Dieser Bereich muss im Formular mindestens ein Mal vorkommen, er kann " +
					"daher nicht gelöscht werden.")).show();
		}

		// Reorganize the row numbers
		reorganizeRowNumbers(identifier);

		// Re-validate the form panel
		revalidate();
	}

	/**
	 * Inserts a newly created FormPanelPart to page after the FormPanelPart
	 * identified by its name and row.
	 * 
	 * @param partToInsert the FormPanelPart to insert
	 * @param identifier the name of the FormPanelPart to insert after
	 * @param row the row of the FormPanelPart to insert after 
	 */
	public void insertPart(FormPanelPart partToInsert, String identifier, int row) {

		Component[] component = contentPanel.getComponents();
		// When no part matches identifier and row, partToInsert is not added at all.
		for (int i=0; i<component.length; i++) {

			if (component[i] instanceof FormPanelPart) {

				FormPanelPart tempPanelPart = (FormPanelPart) component[i];

				// Check identifier
				if (tempPanelPart.getIdentifier().equals(identifier)) {

					// Check row
					if (tempPanelPart.getRow() == row) {

						// Part found, set row to row plus one
						int nNewRow = row + 1;
						// The row set here is provisional; reorganizeRowNumbers below assigns the
						// final one. With rows 0, 1 and 2 and an insertion after row 1, the new
						// part becomes row 2 and the former row 2 becomes row 3.
						partToInsert.setRow (nNewRow);

						// Now insert the part after the current one
						contentPanel.add(partToInsert, i+1);
						break;
					}
				}
			}
		}

		// Reorganize the row numbers
		reorganizeRowNumbers(identifier);
	}

	/**
	 * Reorganizes the row numbers for the FormPanelParts identified by identifier.
	 * 
	 * @param identifier the name of the FormPanelPart to reorganize the row numbers for
	 */
	private void reorganizeRowNumbers(String identifier) {

		// Row number
		int nRow = 0;

		Component[] component = contentPanel.getComponents();
		// Rows count from 0 in component order, and only among parts with this identifier; parts
		// with other identifiers in between do not use up numbers.
		for (int i=0; i<component.length; i++) {

			if (component[i] instanceof FormPanelPart) {

				FormPanelPart tempPanelPart = (FormPanelPart) component[i];

				// Check identifier
				if (tempPanelPart.getIdentifier().equals(identifier)) {

					// Found: set row
					tempPanelPart.setRow(nRow);
					nRow++;
				}
			}
		}
	}

	/**
	 * Shows the element properties of the FormElement identified by elementUID.
	 * 
	 * @param elementUID the UID of the FormElement
	 */
	public void showElementProperties(String elementUID) {

		showElementProperties(elementUID, true);
	}

	/**
	 * Shows the element properties of the FormElement identified by elementUID.
	 * Additionally the FormElement can be saved in the recent elements list.
	 * 
	 * @param elementUID the UID of the FormElement
	 * @param saveRecent indicates if the FormElement should be saved in the
	 * recent elements list.
	 */
	public void showElementProperties(String elementUID, boolean saveRecent) {

		if (formFrame != null) {

			formFrame.showEditorPanel(true);
			formFrame.showElementProperties(elementUID, saveRecent);
		}
	}

	/**
	 * Deselects the <code>FormPanelPart</code> in the formPanel.
	 * 
	 * @param panelPart the part to deselect
	 */
	public void deselectPart(FormPanelPart panelPart) {

		// Deselect all areas
		selectedPart = null;
		if (formFactory != null) formFactory.setSelectedFormPartIndex(-1);

		Component[] component = contentPanel.getComponents();
		for (int i=0; i<component.length; i++) {

			if (component[i] instanceof FormPanelPart) {

				FormPanelPart tempPanelPart = (FormPanelPart) component[i];
				tempPanelPart.setSelected (false);
			}
		}

		// Hide template part panel
		if (formFrame != null) {

			formFrame.showEditorPanel(false);
		}
	}

	/**
	 * Returns the currently selected <code>FormPanelPart</code> in the formPanel.
	 * 
	 * @returns the currently selected FormPanelPart
	 */
	public FormPanelPart getSelectedPart() {

		if (selectedPart == null) {

			// We have no selected part yet: select the
			// first part in the component list.
			Component[] component = contentPanel.getComponents();
			for (int i=0; i<component.length; i++) {

				if (component[i] instanceof FormPanelPart) {

					// Select the first part in the list
					selectedPart = (FormPanelPart) component[i];
					break;
				}
			}
		}

		// May be null when the content panel has no parts. Otherwise the first part is picked and
		// kept as the selection.
		return selectedPart;
	}

	/**
	 * Returns the last selected <code>FormPanelPart</code> in the formPanel.
	 * 
	 * @returns the last selected formPanelPart
	 */
	public FormPanelPart getLastSelectedPart() {

		return lastSelectedPart;
	}

	/**
	 * Deselects all parts.
	 */
	public void deselectAllParts() {

		Component[] component = contentPanel.getComponents();
		for (int i=0; i<component.length; i++) {

			if (component[i] instanceof FormPanelPart) {

				FormPanelPart tempPanelPart = (FormPanelPart) component[i];
				tempPanelPart.deselectAllElements();
				tempPanelPart.setSelected(false);
			}
		}
	}

	/**
	 * Notifies all formPanelParts about mode change (edit mode).
	 */
	public void notifyPartsAboutEditMode(boolean fEditMode) {

		Component[] component = contentPanel.getComponents();
		for (int i=0; i<component.length; i++) {

			if (component[i] instanceof FormPanelPart) {

				FormPanelPart tempPanelPart = (FormPanelPart) component[i];
				tempPanelPart.enableDesignMode(fEditMode);
			}
		}
	}

	/**
	 * Sets the form factory instance of the formPanel.
	 * 
	 * @param formFactory the form factory instance
	 */
	public void setFormFactory(FormFactory formFactory) {

		this.formFactory = formFactory;
	}

	/**
	 * Sets the form frame instance of the formPanel.
	 * 
	 * @param formFrame the form frame instance
	 */
	public void setFormFrame(FormFrame formFrame) {

		this.formFrame = formFrame;
	}

	/**
	 * Returns the <code>FormFrame</code> instance of this formPanel.
	 * 
	 * @return the formFrame instance
	 */
	public FormFrame getFormFrame() {

		return formFrame;
	}

	/**
	 * Sets the form scroll pane instance of the formPanel.
	 * 
	 * @param formScrollPane the form scroll pane
	 */
	public void setFormScrollPane(FormScrollPane formScrollPane) {

		this.formScrollPane = formScrollPane;
	}

	/**
	 * Returns the form scroll pane.
	 * 
	 * @return the form scroll pane.
	 */
	public FormScrollPane getFormScrollPane() {

		return formScrollPane;
	}

	/**
	 * Sets the edit mode for the formPanel.
	 * 
	 * @param fEditMode true for edit mode active
	 */
	public void enableDesignMode(boolean fEditMode) {

		// Set design mode flag
		this.isInDesignMode = fEditMode;

		// Inform the formPanelParts
		notifyPartsAboutEditMode (fEditMode);

		// Deselect all part in form when not in edit mode
		if (!fEditMode) deselectAllParts();
	}

	/**
	 * Checks if the panel is in edit mode.
	 * 
	 * @return true if the panel is in edit mode
	 */
	public boolean isInDesignMode() {

		return this.isInDesignMode;
	}

	/**
	 * Returns all FormPanelParts in the contentPanel of FormPanel.
	 * 
	 * @return the FormPanelParts
	 */
	public Vector<FormPanelPart> getParts() {

		Vector<FormPanelPart> vParts = new Vector<FormPanelPart>();

		Component[] component = contentPanel.getComponents();
		for (int i=0; i<component.length; i++) {

			if (component[i] instanceof FormPanelPart) {

				FormPanelPart tempPanelPart = (FormPanelPart) component[i];
				vParts.add (tempPanelPart);
			}
		}

		return vParts;
	}

	/**
	 * Sets the values for form elements.
	 * 
	 * @param valueSet the values
	 */
	public void setValueSet(ValueSet valueSet) {

		this.valueSet = valueSet;
	}

	/**
	 * Returns the values for form elements.
	 * 
	 * @return the values
	 */
	public ValueSet getValueSet() {

		return valueSet;
	}

	/**
	 * Applies a version of the content set to the formPanel.
	 * 
	 * @param dContent the document set
	 */
	public void applyContent(Document dContent) throws Exception {

		// Instance of content manager
		ContentManager contentManager = ContentManager.getInstance();

		// Document builder factory
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

		// Document builder
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

		// Now we need the current version since this
		// one will be applied to the form.
		Document dCurrentVersion = null;
		Element eFileRoot = dContent.getDocumentElement();

		// This matches the literal tag name, so the prefix in the file must be exactly ef.
		NodeList lVersions = eFileRoot.getElementsByTagName("ef:version");

		// Build a hash for all versions to make sure they are applied
		// in an newly order (order by time and not by signed/unsigned).
		Hashtable<Long, Document> versionTable = new Hashtable<Long, Document>();
		Hashtable<Long, SignatureInfo> signatureTable = new Hashtable<Long, SignatureInfo>();
		String status;

		for (int i=0; i<lVersions.getLength(); i++) {

			Element eVersion = (Element) lVersions.item(i);
			status = eVersion.getAttribute("status");

			// getAttribute yields an empty string when status is missing, so such versions take
			// the signed branch. If several versions are marked current, the last one wins.
			if (status.equals("current")) {

				// Create a new document to clone the element in
				dCurrentVersion = docBuilder.newDocument();

				// Clone the element to avoid exceptions
				// regarding different documents on adding child node element
				Element eCurrentVersionClone = (Element) eVersion.cloneNode(true);
				// Cloning first leaves dContent untouched. Adopting the clone moves it into the
				// new document, so appendChild does not fail with a wrong-document error.
				dCurrentVersion.adoptNode(eCurrentVersionClone);
				dCurrentVersion.appendChild(eCurrentVersionClone);

			} else {

				// These two lookups sit outside the try, so a non-current version without a
				// SignatureInfo element ends applyContent with an exception. A missing dDate only
				// leads to the counter fallback below.
				Element eSignature = (Element)eVersion.getElementsByTagName("SignatureInfo").item(0);
				Element eTime = (Element)eSignature.getElementsByTagName("dDate").item(0);

				try {

					// Create signature info object
					XStreamUtilities xstream = new XStreamUtilities();
					SignatureInfo signatureInfo = (SignatureInfo)xstream.convertElementToObject(eSignature);

					// Discard signature info, since not more needed.
					eVersion.removeChild(eSignature);

					// Create version document
					Document dVersion = docBuilder.newDocument();

					// Clone version
					Element eVersionClone = (Element) eVersion.cloneNode(true);
					dVersion.adoptNode(eVersionClone);
					dVersion.appendChild(eVersionClone);

					// A version whose date cannot be parsed is keyed by its position i. Such small
					// keys sort before any parsed time in milliseconds: 2 comes before
					// 1,300,000,000,000. Two versions with the same key leave only the later one
					// in both tables.
					Long versionTime = new Long(i);
					try {
						
						String sTime = eTime.getTextContent();
						
						// Parsing uses the default locale and time zone. A single S still accepts
						// several millisecond digits when parsing, because the dot separates it
						// from the seconds.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S z");
						Date date = format.parse(sTime);
						
						// Date/time to long value
						versionTime = new Long (date.getTime());
						
						// Put version document to hash table
						versionTable.put (versionTime, dVersion);
						signatureTable.put (versionTime, signatureInfo);
						
					} catch (Exception ignore) {
						
						// Date/time could not be created, use counter
						versionTime = new Long(i);
						versionTable.put (versionTime, dVersion);
						signatureTable.put (versionTime, signatureInfo);
					}
				} 
				catch (Exception e) 
				{
					System.err.println(e);
				}
			}
		}

		// Now apply the current version
		if(dCurrentVersion != null) {

			applyVersion(dCurrentVersion);
		} else {
			System.out.println("currentversion is null");
		}

		// Heights are adjusted once the current version and all iterable rows are in place, before
		// the signed versions are registered.
		for(Iterator<FormPanelPart> it = getParts().iterator(); it.hasNext();) {

			FormPanelPart panelPart = it.next();			
			panelPart.adjustHeights();
		}

		// Wire in initial focus target;
		this.requestFocus();

		// Version count
		if (versionTable.size() > 0) {

			// Versions sorted by time
			ArrayList<Long> sortedVersionsList = new ArrayList<Long>();

			// Now load the single versions
			Enumeration<Long> versionsEnumeration = versionTable.keys();
			while (versionsEnumeration.hasMoreElements()) {

				Long versionTime = versionsEnumeration.nextElement();
				sortedVersionsList.add(versionTime);
			}

			// Sort segments by time
			Collections.sort(sortedVersionsList, new LongComparator() );
			
			// Read the sorted versions
			Iterator<Long> versionsIterator = sortedVersionsList.iterator();
			// Signed versions are added in ascending time order and with false, so none of them
			// replaces the current version applied above.
			while (versionsIterator.hasNext()) {

				Long versionTime = versionsIterator.next();
				Document dVersion = versionTable.get(versionTime);
				SignatureInfo signatureInfo = signatureTable.get(versionTime);

				// Both tables are always filled together, so this only skips entries whose
				// SignatureInfo converted to null.
				if (dVersion != null && signatureInfo != null) {

					try {

						// Add signature
						contentManager.addVersion(signatureInfo, dVersion, false);

						// Add version to sign pane
						signaturePart.addSignatureValue(signatureInfo);

						// Add to fake signature panel
						fakeSignaturePart.addSignatureValue(signatureInfo);

					} catch (Exception ex) {

						new ErrorHandler(ex).show();
					}
				}
			}
		}
	}

	/**
	 * Compares version times.
	 */
	private class LongComparator implements Comparator<Long> {

		/**
		 * Natural ascending order, so counter keys from unparsable dates come first.
		 */
		public int compare (Long long1, Long long2) {

			return long1.compareTo(long2);
		}
	}

	/**
	 * Applies a version of the content to the formPanel.
	 * 
	 * @param dVersion the content document
	 */
	public void applyVersion(Document dVersion) {

		// getParts() returns a fresh Vector filled before this loop starts, so parts that
		// duplicatePart inserts below are not visited here and are never expanded a second time.
		for(Iterator<FormPanelPart> itParts = getParts().iterator(); itParts.hasNext();) {

			FormPanelPart panelPart = itParts.next();
			panelPart.applyContent(dVersion);

			// Check for iterable parts
			if (panelPart.getIterable()) {

				// Get the part name
				String partIdentifier = panelPart.getIdentifier();
				if (ExsoFormSession.getDebugMode()) 
					ExsoFormSession.addDebugMessage ("part " + partIdentifier + " is iterable!");

				// Now read the parts with this id from the document
				Element rootElement = dVersion.getDocumentElement();
				NodeList datagroupList = rootElement.getElementsByTagName(partIdentifier);

				if (ExsoFormSession.getDebugMode()) 
					ExsoFormSession.addDebugMessage (datagroupList.getLength() + " parts found in document!");

				// datagroupList.getLength() holds the number we need now
				if (datagroupList != null && datagroupList.getLength() > 0) {

					// Add one dataset after the other
					for (int row=1; row<datagroupList.getLength(); row++) {

						// Clone the part
						FormPanelPart duplicatedPart = duplicatePart (partIdentifier, row-1);

						// Now we have for each part an identically structured dom node
						// We need the dataset with the index row
						duplicatedPart.applyContent(dVersion);

						if (ExsoFormSession.getDebugMode()) 
							ExsoFormSession.addDebugMessage ("part " + partIdentifier + " duplicated, row = " + String.valueOf(row) + ".");
					}
				}
			}
		}

		revalidate();
		
		// formScrollPane is used here without a check, so setFormScrollPane must have been called
		// before any version is applied.
		if(formScrollPane.isWriteProtected()) {
		
			formScrollPane.refreshFakePanel();
		}		
	}

	/**
	 * Sets the zoom factor for this formPanel.
	 * 
	 * @param zoomFactor the zoom factor in percent
	 */
	public void setZoomFactor(int zoomFactor) {

		// In percent, where 100 is actual size.
		this.zoomFactor = zoomFactor;

		// Inform parts
		for(Iterator<FormPanelPart> iPanelParts = getParts().iterator(); iPanelParts.hasNext();) {

			FormPanelPart panelPart = iPanelParts.next();
			panelPart.setZoomFactor(zoomFactor);
		}

		// Re-validate
		revalidate();
	}

	/**
	 * Returns the zoom factor.
	 * 
	 * @return the zoom factor in percent
	 */
	public int getZoomFactor() {

		return zoomFactor;
	}

	/**
	 * Sets the title of the form
	 * 
	 * @param formName the form title
	 */
	public void setFormTitle(String formName) {

		// The formPanel is draggable by the nameLabel.
		nameLabel = new JVerticalLabel(false);
		// The font size follows the zoom at the time of this call: zoom 150 and system size 12
		// give 18, and integer division truncates, so 90 and 11 give 9. setZoomFactor does not
		// resize this label.
		nameLabel.setText(formName);
		// JComponent clamps the alignment to the range 0 to 1, so 2.0 acts as 1.0.
		nameLabel.setAlignmentX(2.0f);

		// Zoom
		int nFontSize = (zoomFactor * GUIsettings.getSystemFontSize()) / 100;

		// Font
		nameLabel.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, nFontSize));
		nameLabel.setOpaque(false);
		nameLabel.setBorder(BorderFactory.createEmptyBorder(5, 12, 0, 0));
		nameLabel.setForeground(colorScheme.getBorderColor());

		// Each call creates and adds a new label at the WEST position.
		add(nameLabel, BorderLayout.WEST);
	}

	/**
	 * Sets the form UID.
	 * 
	 * @param formUID the form UID
	 */
	public void setFormUID(UUID formUID) {

		this.formUID = formUID;
	}

	/**
	 * Returns the form UID.
	 * 
	 * @return the form UID.
	 */
	public UUID getFormUID() {

		return formUID;
	}

	/**
	 * Returns the scroll pane the formPanel is shown in.
	 * 
	 * @return         JScrollPane   a JScrollPane instance
	 */
	private JScrollPane getParentScrollPane() {

		return formScrollPane;
	}

	/**
	 * A helper method used to clone old <code>MouseWheelEvent</code> objects with
	 * new source so that they may be redispatched to the <code>JScrollPane</code>.
	 * 
	 * @param         e        the original <code>MouseWheelEvent</code> to clone
	 * @return        event    a reference to the newly cloned event
	 */
	private MouseWheelEvent cloneEvent (MouseWheelEvent e) {

		// The scroll pane becomes the source, the position is fixed at 1,1 and the popup trigger
		// is cleared. Type, amount and rotation are carried over, so the scroll distance stays the
		// same.
		MouseWheelEvent event = new MouseWheelEvent (
			getParentScrollPane(), e.getID(),
			e.getWhen(), e.getModifiers(),
			1, 1,
			e.getClickCount(),
			false,
			e.getScrollType(),
			e.getScrollAmount(),
			e.getWheelRotation());

		return event;
	}

	/**
	 * Validates the form panel.
	 */
	public void validate() {

		// Read current color scheme
		this.colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

		// Current scheme
		if (formScrollPane != null) {

			// Write-protected forms get a red border. The color scheme is re-read just above, so a
			// changed scheme applies on the next validate.
			if (formScrollPane.isWriteProtected())
				createBorder (PredefinedColors.COLOR_RED.getColor());
			else
				createBorder(colorScheme.getDesktopBackground());
		}

		if (this.nameLabel != null) this.nameLabel
				.setForeground(colorScheme.getBorderColor());

		// Validate component
		super.validate();
	}

	/**
	 * Adds a new version of the content to the template.
	 * 
	 * @param signatureInfo the signature
	 * @throws Exception
	 */
	public void addSignature(SignatureInfo signatureInfo) throws Exception {

		// Content manager instance
		ContentManager contentManager = ContentManager.getInstance();

		// Creates an XML document holding all values of all elements
		Document dVersion = contentManager.createContent (
				formFrame.getFormTemplate(), this, ContentManager.FORMAT_EFC);

		// Add version and make it the current one
		contentManager.addVersion(signatureInfo, dVersion, true);

		// Add version to sign pane
		signaturePart.addSignatureValue(signatureInfo);

		// Add to fake signature panel, too
		fakeSignaturePart.addSignatureValue(signatureInfo);
	}

	/**
	 * Adds a temporary version of the content to the signature part.
	 */
	public void addTemporaryVersion() {

		//Signature part
		signaturePart.addTemporaryVersion();
	}

	/**
	 * Deletes the temporarily added version of the content to the signature part.
	 */
	public void deleteTemporaryVersion() {

		//Signature part
		signaturePart.deleteTemporaryVersion();
	}

	/**
	 * Sets the selected panel part.
	 * @param selectedPart
	 */
	public void setSelectedPanelPart (FormPanelPart selectedPart) {

		// Deselect all parts in form
		deselectAllParts();

		// Set selected part
		this.selectedPart = selectedPart;

		// Set selected
		this.selectedPart.setSelected(true);
	}

	/**
	 * Returns an image of the formPanel.
	 * 
	 * @param nWidth the image width
	 * @return the image
	 */
	public Image getImage (int nWidth) {

		return getImage (nWidth, true);
	}

	/**
	 * Returns an image of the formPanel.
	 * 
	 * @param nWidth the image width
	 * @param fIncludeSignaturePanel include the signature panel?
	 * @return the image
	 */
	public Image getImage (int nWidth, boolean fIncludeSignaturePanel) {

		BufferedImage image = getScreenshot (nWidth, fIncludeSignaturePanel);
		// init sets the border through createBorder, and validate sets it again.
		Insets insets = this.getBorder().getBorderInsets(this);

		// Now create a image matching the screen shot's size (already without the signature panel
		// if not included); the panel may have grown since it was taken
		int nRealWidth = image.getWidth();
		// The target height is derived from the whole screen shot including the border insets,
		// while the cropped image is smaller by those insets. An 800 x 1200 shot scaled to width
		// 400 gives height 600.
		int nRealHeight = image.getHeight();

		// Calc height from actual size and width
		int nTargetHeight = ((nRealHeight * nWidth) / nRealWidth);

		// Just crop the image away
		Image tempImage = image.getSubimage(insets.left, insets.top,
				nRealWidth - insets.left - insets.right, nRealHeight
						- insets.top - insets.bottom);

		// Scale to requested width
		Image newImage = tempImage.getScaledInstance(nWidth, nTargetHeight,
				Image.SCALE_SMOOTH);

		return newImage;
	}

	/** Returns an image of the formPanel.
	 *  
	 * @param nWidth the image width
	 * 
	 * @return the buffered image
	 */
	public BufferedImage getBufferedImage (int nWidth) {

		return getBufferedImage (nWidth, true);
	}

	/** Returns an image of the formPanel.
	 *  
	 * @param nWidth the image width
	 * @param fIncludeSignaturePanel include signature panel?
	 * 
	 * @return the buffered image
	 */
	public BufferedImage getBufferedImage (int nWidth, boolean fIncludeSignaturePanel) {

		// Signature panel image size
		int nHeight = signaturePart.getHeight();

		// The image
		BufferedImage screenImage = getScreenshot (nWidth, fIncludeSignaturePanel);

		// Frame
		Insets insets = this.getBorder().getBorderInsets(this);

		// Now create a image matching the required size
		int nRealWidth = getWidth() - insets.left - insets.right;
		// These sizes come from the panel, not from the screen shot. With an 814 x 1214 panel,
		// insets of 7 on each side and nWidth 400, the crop is 800 x 1200, scaleX is 50.0 and the
		// result is 400 x 600.
		int nRealHeight = getHeight() - insets.top - insets.bottom;

		// Subtract signature panel height from image height
		if (!fIncludeSignaturePanel) nRealHeight = nRealHeight - nHeight;

		// Calculate scale factor in percent
		double scaleX = (100.0 * nWidth) / nRealWidth;

		// Just crop the image away
		BufferedImage subImage = screenImage.getSubimage (
				insets.left, insets.top,
				nRealWidth, nRealHeight);

		// Scale image
		BufferedImage scaledImage =
				new BufferedImage ((int)(nRealWidth * scaleX / 100),
						(int)(nRealHeight * scaleX / 100),
						BufferedImage.TYPE_INT_RGB);

		AffineTransform at = new AffineTransform();
		at.scale (scaleX / 100, scaleX / 100);
		AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
		// filter draws into the prepared destination and returns it; the destination has no alpha
		// channel.
		scaledImage = scaleOp.filter (subImage, scaledImage);

		return scaledImage;
	}

	/** Returns a BufferedImage.
	 *  
	 * @param nWidth the image width
	 * @param fIncludeSignaturePanel include signature panel?
	 * 
	 * @return the buffered image
	 */
	public BufferedImage getScreenshot(int nWidth, boolean fIncludeSignaturePanel) {

		// Re-create screen shot every 500ms, and when the panel's size has changed
		if (screenShotTime < System.currentTimeMillis()-500 || screenShot == null
				|| screenShot.getWidth() != getWidth() || screenShot.getHeight() != getHeight()) {

			try {

				// Create new BufferedImage
				BufferedImage newScreenShot = new BufferedImage (
						getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);

				// Now paint the component to the image, on the event thread: painted on another thread,
				// the form holds the tree lock while its text fields wait for their documents
				Graphics graphics = newScreenShot.getGraphics();
				// SwingUtilities.invokeAndWait throws an Error when called on the event dispatch
				// thread itself, which is why painting is done directly there.
				if (SwingUtilities.isEventDispatchThread())
					paint (graphics);
				else
					SwingUtilities.invokeAndWait(() -> paint (graphics));

				// Set creation time and save new screen shot
				screenShotTime = System.currentTimeMillis();
				// The cache is replaced only after painting has finished. If painting or the wait
				// throws, the exception is swallowed and the previous screen shot, possibly null,
				// stays in place with its old timestamp.
				screenShot = newScreenShot;

			} catch (Exception ignore) { }
		}

		// Signature panel included in image?
		if (!fIncludeSignaturePanel) {

			// Signature panel image size
			int nHeight = signaturePart.getHeight();

			// Return the cut screen shot
			return screenShot.getSubimage(0, 0, getWidth(), getHeight() - nHeight);
		}

		// This is the cached image itself, shared by every caller within the 500 ms window. The
		// subimage above shares its pixel data, so drawing on either one changes the cache.
		return screenShot;
	}

	/** Sets the color of form panel border.
	 * 
	 * @param endColor the border color
	 */
	public void createBorder (Color endColor) {

		Color startColor = SwingXUtilities.getDarkerColor (endColor);

		// validate calls this on every layout pass, so each validation installs a new border and
		// requests a repaint.
		setBorder (new GradientBorder (startColor, endColor, 7));
		repaint();
	}

	/**
	 * Adds a mouse motion listener to all formpanelparts.
	 * 
	 * @param l Listener to add
	 */
	public void addMouseMotionListener (MouseMotionListener l) {

		Vector<FormPanelPart> panelParts = getParts();
		Iterator<FormPanelPart> panelIterator = panelParts.iterator();
		while (panelIterator.hasNext()) {

			FormPanelPart part = panelIterator.next();
			// Only the parts present now get the listener; the panel itself and parts added later
			// do not.
			part.addMouseMotionListener (l);
		}
	}

	/**
	 * Returns the signature part for write protected versions of this form.
	 * 
	 * @return the signature part for fake panel
	 */
	public SignatureFormPanelPart getSignaturePart() {

		// Returns the fake part, not the one laid out at the bottom of this panel.
		return fakeSignaturePart;
	}

	/**
	 * Detects dependencies within the elements of this form.
	 * 
	 * @return an ArrayList with all affected elements
	 */
	public ArrayList<BasicFormElement> detectMasterFieldDependencies (String masterFieldReference) {

		// List of detected elements
		ArrayList<BasicFormElement> detectedElements = new ArrayList<BasicFormElement>();

		// Get the parts
		Vector<FormPanelPart> panelParts = getParts();
		Iterator<FormPanelPart> panelPartsIterator = panelParts.iterator();
		while (panelPartsIterator.hasNext()) {

			// Get the next panel part
			FormPanelPart panelPart = panelPartsIterator.next();

			// Get the elements of this part
			ArrayList<BasicFormElement> elementList = panelPart.getElements();
			Iterator<BasicFormElement> elementIterator = elementList.iterator();

			elementLoop:

				while (elementIterator.hasNext()) {

					// Get the next element
					BasicFormElement element = elementIterator.next();

					// Empty elements don't have references
					if (!element.hasContent())
						continue elementLoop;

					// Now get the datafields of this element
					Vector<Datafield> datafields = element.getDatafields();

					Iterator<Datafield> datafieldIterator = datafields.iterator();
					while (datafieldIterator.hasNext()) {

						// Get the next datafield
						Datafield datafield = datafieldIterator.next();

						// Get it's master reference
						String targetFieldReference = datafield.getMasterFieldReference();

						// A null masterFieldReference argument matches nothing, because
						// equalsIgnoreCase(null) is false.
						if (targetFieldReference != null && targetFieldReference.length() > 0) {

							// Check reference identical?
							if (targetFieldReference.equalsIgnoreCase(
									masterFieldReference)) {

								// Add the element to the list
								detectedElements.add(element);
								// Moves on to the next element after the first match, so each
								// element appears at most once in the result.
								continue elementLoop;
							}
						}
					}
				}
		}

		return detectedElements;
	}

	/**
	 * Sets an element as detail for a master field.
	 * 
	 * @param masterFieldReference master field reference value
	 * @param elementUID the element UID of the detail element
	 */
	public void addDetailReference(String masterFieldReference,
			String elementUID) {

		// A null masterFieldReference or elementUID makes Hashtable throw. Here that is reported
		// by ErrorHandler, while addMasterReference lets it propagate.
		try {

			// Get all detail elements for this master field
			ArrayList<String> elementList = detailElements.get(masterFieldReference);
			if (elementList == null)
				elementList = new ArrayList<String>();

			// Now check the UID to register
			if (!elementList.contains(elementUID))
				elementList.add(elementUID);

			// Save the list
			detailElements.put(masterFieldReference, elementList);

		} catch (Exception ex) {

			new ErrorHandler (ex).show();
		}
	}

	/**
	 * Returns a list of detail elements for a master field reference value.
	 * 
	 * @param masterFieldReference the reference value
	 * @return the list of detail elements
	 */
	public ArrayList<String> getDetailReferences(String masterFieldReference) {

		// Returns the stored list itself, or null when nothing is registered; changing it changes
		// this panel's registry.
		return detailElements.get(masterFieldReference);
	}

	/**
	 * Sets an element as master for a master field reference value.
	 * 
	 * @param masterFieldReference the reference value
	 * @param UID the UID of the master element
	 */
	public void addMasterReference(String masterFieldReference, String UID) {

		// Get all master elements for this master field
		ArrayList<String> elementList = masterElements
				.get(masterFieldReference);
		// The same UID is registered only once per reference.
		if (elementList == null)
			elementList = new ArrayList<String>();

		// Now check the UID to register
		if (!elementList.contains(UID))
			elementList.add(UID);

		// Save the list
		masterElements.put(masterFieldReference, elementList);
	}

	/**
	 * Returns a list of master elements for a master field reference value.
	 * 
	 * @param masterFieldReference the reference value
	 * @return the list of master elements
	 */
	public ArrayList<String> getMasterReference(String masterFieldReference) {

		return masterElements.get(masterFieldReference);
	}

	/**
	 * Sets a group of elements read/write enabled
	 * 
	 * @param masterFieldReference the reference value
	 * @param enabled the flag for read/write
	 */
	public void enableDetailReferences(String masterFieldReference, boolean enabled) {

		ArrayList<String> elementUIDList = detailElements.get(masterFieldReference);
		if (elementUIDList != null) setFormElementsEnabled (elementUIDList, enabled);
	}

	/**
	 * Sets elements within this form to enabled or disabled according to the UIDs in the
	 * parameter.
	 * 
	 * @param elementUIDList the list that holds the element UIDs
	 * @param enabled: flag for the elements
	 */
	public void setFormElementsEnabled (ArrayList<String> elementUIDList, boolean enabled) {

		// With a null list, no element changes.
		if (elementUIDList == null) return;

		if (ExsoFormSession.getDebugMode())
			ExsoFormSession.addDebugMessage(
					"elementUIDList has " + String.valueOf(elementUIDList.size()) + " entries, " +
					"setting elements to " + String.valueOf(enabled));

		Iterator<FormPanelPart> partIterator = getParts().iterator();
		while (partIterator.hasNext()) {

			// Load the next part
			FormPanelPart panelPart = partIterator.next();

			// Get the elements of this part
			ArrayList<BasicFormElement> elementList = panelPart.getElements();
			Iterator<BasicFormElement> elementIterator = elementList.iterator();

			while (elementIterator.hasNext()) {

				// Get the next element
				BasicFormElement formElement = elementIterator.next();
				String elementUID = formElement.getElementUID();

				if (elementUID != null) {

					// The list lookup is linear, so the cost grows with the number of elements
					// times the number of UIDs.
					if (elementUIDList.contains(elementUID))
						formElement.setEnabled (enabled);
				}
			}
		}
	}

	/**
	 * Returns an ArrayList all focusable components of this form in correct order for focus traversal.
	 * 
	 * @return ArrayList with focusable components in correct order
	 */
	public ArrayList<Component> getComponentsOrderList() {

		ArrayList<Component> componentList = new ArrayList <Component>();

		// Now get components
		Vector<FormPanelPart> parts = getParts();
		Iterator<FormPanelPart> partsIterator = parts.iterator();
		while (partsIterator.hasNext()) {

			// Get the next part
			FormPanelPart panelPart = partsIterator.next();

			// Get the elements
			ArrayList<BasicFormElement> elements = panelPart.getElements();
			Iterator<BasicFormElement> elementsIterator = elements.iterator();
			while(elementsIterator.hasNext()) {

				// Get the next element
				BasicFormElement element = elementsIterator.next();

				// Get the component of this element
				if(element.getFocusableComponent() != null && element.getFocusTraversalKeysEnabled()) {

					// Order is the part order, then element order within each part. Elements with
					// traversal keys disabled are left out.
					componentList.add(element.getFocusableComponent());
				}
			}
		}

		return componentList;
	}
	
	/**
	 * Row lock in all tables.
	 * 
	 * @param text
	 */
	public void lockRows(String text) {

		// Now get components
		Vector<FormPanelPart> parts = getParts();
		Iterator<FormPanelPart> partsIterator = parts.iterator();
		while (partsIterator.hasNext()) {

			// Get the next part
			FormPanelPart panelPart = partsIterator.next();

			// Get the elements
			ArrayList<BasicFormElement> elements = panelPart.getElements();
			Iterator<BasicFormElement> elementsIterator = elements.iterator();
			while(elementsIterator.hasNext()) {

				// Get the next element
				BasicFormElement element = elementsIterator.next();

				// Lock the rows of table elements
				if(element instanceof TableFormElement) {

					((TableFormElement)element).lockRows(text);
				}
			}
		}
	}
}
