/*
 * Swing panel for editing a form template's properties, laid out as vertical-label tabs down the
 * left side, one sub-panel per area. applyTemplate copies a FormTemplate's values into the basic
 * panel and hands the template object itself to the data model, binding, workflow and
 * import/export panels. refreshFormTemplate reads the edited values back into a template and
 * returns it. setDatasource pushes one datasource to the datasource, binding and auto-index panels
 * so they work on the same connection. showsTemplate compares the UID shown in the basic panel
 * with the template currently held by ContentManager.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.flow.model.Organisation;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.BinaryAttachment;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.templateproperties.workflow.WorkflowDefinitionPanel;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.common.VerticalLabelTabbedPane;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import com.jaltelio.swingx.common.ui.VerticalLabelUI;
import com.jaltelio.swingx.image.MyImage;
import org.pushingpixels.flamingo.api.ribbon.AbstractRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonComponent;
import org.pushingpixels.flamingo.api.ribbon.RibbonContextualTaskGroup;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class TemplatePropertiesPanel extends JPanel{

	private Translator translator=Translator.getInstance();
	 
	/**
	 * Tabs are added in init, and the mnemonic indexes set there depend on that order.
	 */
	private VerticalLabelTabbedPane tabbedPane=new VerticalLabelTabbedPane(JTabbedPane.LEFT);
	
	private BasicTemplatePropertiesPanel basicPanel=new BasicTemplatePropertiesPanel();
	
	private DataModelPanel dataModelPanel;
	
	/**
	 * Created at field initialisation, so it already exists when the constructor links it to the
	 * datasource panel.
	 */
	private DataBindingPanel dataBindingPanel=new DataBindingPanel();

	private WorkflowDefinitionPanel workflowPanel;

	private FormFrame parentFrame=null;
	
	/**
	 * Read again in validate, so a colour-scheme change takes effect the next time the panel is
	 * validated.
	 */
	private ColorScheme colorScheme=SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	private VerticalLabelUI verticalLabelUI=new VerticalLabelUI(false);
	
	private DatasourcePanel datasourcePanel;
	
	private OutputOptionsPanel outputOptionsPanel;
	
	private AutoIndexConfigurationPanel autoIndexPanel;

	private RibbonContextualTaskGroup contextualTaskGroup=null;
	
	private ImExportPanel imexportPanel;

	private AttachmentPropertiesPanel attachmentPanel;

	private ExtendedWorkflowDefinitionPanel extendedWorkflowDefinitionPanel;

	/**
	 * Builds every sub-panel with the owning frame before init lays them out. An exception in init
	 * is shown in an error dialog instead of being thrown, so the constructor still returns a
	 * panel holding whatever tabs were added before the failure.
	 */
	public TemplatePropertiesPanel(FormFrame parentFrame) {
		super();
		this.parentFrame=parentFrame;
		dataModelPanel=new DataModelPanel(parentFrame);
		imexportPanel=new ImExportPanel(parentFrame);
		datasourcePanel=new DatasourcePanel(parentFrame);
		// Links the datasource panel to the binding panel, which is therefore shared between the
		// two tabs.
		datasourcePanel.setDataBindingPanel(dataBindingPanel);
		workflowPanel=new WorkflowDefinitionPanel(parentFrame);
		outputOptionsPanel=new OutputOptionsPanel(parentFrame);
		autoIndexPanel=new AutoIndexConfigurationPanel(parentFrame);
		attachmentPanel=new AttachmentPropertiesPanel(parentFrame);
		extendedWorkflowDefinitionPanel = new ExtendedWorkflowDefinitionPanel(parentFrame);
		try
		{
			init();
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		setLayout(new BorderLayout());
		setBackground(colorScheme.getDesktopBackground());
		// Draws only a one-pixel line along the bottom edge.
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, SystemColor.activeCaptionBorder));
		add(tabbedPane,BorderLayout.CENTER);
		JScrollPane basicScrollPane=new JScrollPane(basicPanel);
		basicScrollPane.setFont(GUIsettings.getSystemFont());
		// Keeps the basic panel's preferred width tied to the visible width, so it wraps rather
		// than scrolling sideways. For example, a 600-pixel scroll pane with a 15-pixel vertical
		// scrollbar showing gives 600-8-15=577, and the panel is set to 537 wide, keeping its
		// current height.
		basicScrollPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				int nWidth=basicScrollPane.getSize().width-8;
				if (basicScrollPane.getVerticalScrollBar().isVisible()) {
					nWidth=nWidth-basicScrollPane.getVerticalScrollBar().getWidth();
				}
				int nHeight=getSize().height;
				basicPanel.setPreferredSize(new Dimension(nWidth-40,basicPanel.getHeight()));
			}
		});
		basicScrollPane.setBorder(null);
		tabbedPane.setFont(GUIsettings.getSystemFont());
		// Scales the 16-pixel tab icons; the int cast truncates, so a scale of 1.5 gives 24 and a
		// scale of 1.3 gives 20.
		int iconSize=(int)(16*GUIsettings.getScale());
		tabbedPane.addTab(translator.translate("Basic"),colorScheme.getSvgIcon("gearwheel.svg", new Dimension(iconSize, iconSize)),basicScrollPane);
		tabbedPane.addTab(translator.translate("Datenmodell"),colorScheme.getSvgIcon("html_tag.svg", new Dimension(iconSize, iconSize)),dataModelPanel);
		tabbedPane.addTab(translator.translate("Datenquellen"),colorScheme.getSvgIcon("data_table.svg", new Dimension(iconSize, iconSize)),datasourcePanel);
		tabbedPane.addTab(translator.translate("AutoIndex"),colorScheme.getSvgIcon("magnifying_glass.svg", new Dimension(iconSize, iconSize)),autoIndexPanel);
		tabbedPane.addTab(translator.translate("Binding"),colorScheme.getSvgIcon("link.svg", new Dimension(iconSize, iconSize)),dataBindingPanel);
		tabbedPane.addTab(translator.translate("Workflow"),colorScheme.getSvgIcon("arrow_fork.svg", new Dimension(iconSize, iconSize)),workflowPanel);
		tabbedPane.addTab(translator.translate("Im- und Export"),colorScheme.getSvgIcon("html_tag.svg", new Dimension(iconSize, iconSize)),imexportPanel);
		tabbedPane.addTab(translator.translate("Anlagen"),colorScheme.getSvgIcon("document_attachment.svg", new Dimension(iconSize, iconSize)),attachmentPanel);
		// Mnemonic indexes follow the addTab order above (0 Basic, 1 Datenmodell, 2 Datenquellen,
		// …, 6 Im- und Export), so reordering tabs changes which tab each key selects.
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_B);
		tabbedPane.setMnemonicAt(1, KeyEvent.VK_M);
		tabbedPane.setMnemonicAt(2, KeyEvent.VK_D);
		tabbedPane.setMnemonicAt(3, KeyEvent.VK_F);
		tabbedPane.setMnemonicAt(4, KeyEvent.VK_W);
		tabbedPane.setMnemonicAt(6, KeyEvent.VK_P);
	}
	
	/**
	 * Wraps the single data-model band in a ribbon task with a translated title.
	 */
	public RibbonTask createDataModelTask() {
		return new RibbonTask(ExsoFormSession.translator.translate(parentFrame,"Datenmodell"),new  AbstractRibbonBand[]{createDataModelBand()});
	}
    
    public JRibbonBand createDataModelBand()
    {
       	// The band uses an empty 32-pixel resizable icon, so only its title shows as its label.
       	JRibbonBand dataModelBand=new JRibbonBand(ExsoFormSession.translator.translate(parentFrame,"Datenmodell bearbeiten"), new  EmptyResizableIcon(32));
       	JButton leftButton= new JButton();
       	leftButton.setIcon(MyImage.getImageIcon("blaulinks.gif"));
       	JRibbonComponent jrc2=new JRibbonComponent(leftButton);
       	// The second argument is the row span, so the button takes one row of the band.
       	dataModelBand.addRibbonComponent(jrc2, 1);
        return dataModelBand;
    }

	
	/**
	 * Must be called before refreshFormTemplate, because the binding panel later refreshes against
	 * the template passed in here. It can also modify the template by giving it a UID.
	 */
	public void   applyTemplate(FormTemplate formTemplate) {
		if (ExsoFormSession.getDebugMode())
			ExsoFormSession.addDebugMessage("starting to apply formtemplate in properties panel");
		basicPanel.setFormTitle(formTemplate.getTitle());
		basicPanel.setQMNumber(formTemplate.getQualityManagementNumber());
		basicPanel.setDefaultMailRecipient(formTemplate.getDefaultMailRecipient());
		basicPanel.setMailMessage(formTemplate.getMailMessage());
		String templateUID=formTemplate.getTemplateUID();

		// A template without a UID gets a random UUID written back into it, so later reads and
		// showsTemplate see the same id.
		if (templateUID==null) {
			templateUID=UUID.randomUUID().toString();
			formTemplate.setTemplateUID(templateUID);
		}
		
		basicPanel.setTemplateUID(templateUID.toString());
		
		// Cleared first so that a template without a URL does not leave the previous template's
		// URL on screen.
		basicPanel.setFormURL("");
		URL formURL=formTemplate.getFormURL();
		if (formURL!=null) {
			basicPanel.setFormURL(formURL.toString());
		}
		basicPanel.setXMLPrefix(formTemplate.getXMLPrefix());
		basicPanel.setXMLSuffix(formTemplate.getXMLSuffix());
		basicPanel.setDataNamespace(formTemplate.getDataNamespace());
		// Versions are shown as decimal strings; refreshFormTemplate parses them back with
		// Integer.parseInt.
		basicPanel.setMajorVersion(String.valueOf(formTemplate.getMajorVersion()));
		basicPanel.setMinorVersion(String.valueOf(formTemplate.getMinorVersion()));
		basicPanel.setVersionDate(formTemplate.getVersionDate());
		basicPanel.setVersionResponsible(formTemplate.getVersionResponsible());
		basicPanel.setHeadlinePattern(formTemplate.getHeadlinePattern());
		basicPanel.setOrientation(formTemplate.getOrientation());
		basicPanel.setNoSendingWithoutSignature(formTemplate.getNoSendingWithourSignature());
		basicPanel.setMailSubjectPattern(formTemplate.getMailSubjectPattern());
		basicPanel.setFileNamePattern(formTemplate.getFileNamePattern());
		basicPanel.setTransport(formTemplate.getTransport());
		basicPanel.setCheckOutAllowed(formTemplate.getCheckOutAllowed());
		basicPanel.setDomain(formTemplate.getDomain());
		basicPanel.setOrganisation(formTemplate.getOrganisationName(), formTemplate.getOrganisationUID());
		basicPanel.setIconFileName(formTemplate.getIconFilename());
		dataBindingPanel.setFormTemplate(formTemplate);
		workflowPanel.setFormTemplate(formTemplate);
		dataModelPanel.setFormTemplate(formTemplate);
		imexportPanel.setFormTemplate(formTemplate);
		outputOptionsPanel.setModel(formTemplate.getWorkflowModel());
        ArrayList<BinaryAttachment> attachments=formTemplate.getBinaryAttachments();
        // A null list leaves the attachment panel as it was, so earlier attachments stay visible
        // unless clear was called.
        if (attachments!=null) {
        	attachmentPanel.setAttachments(attachments);
        }
		if (ExsoFormSession.getDebugMode())
			ExsoFormSession.addDebugMessage("formtemplate successfully applied in properties panel");
		
	}
	
	/**
	 * Writes the panel values into the given template and returns that same object. Sub-panels
	 * that received the template in applyTemplate then update it as well.
	 */
	public FormTemplate refreshFormTemplate(FormTemplate template) {
		String sTitle=null;
		try
		{
			// If reading the title fails, an error dialog is shown and the template keeps its
			// existing title.
			sTitle=basicPanel.getFormTitle();
		}
		catch (Exception ex)
		{
			sTitle=null;
			new ErrorHandler(ex).show();
		}
		if (sTitle!=null) {
			template.setTitle(sTitle);
		}
		template.setQualityManagementNumber(basicPanel.getQMNumber());
		// The URL is reset before reading it, so an empty field, or one rejected by setFormURL,
		// leaves the template with no URL.
		try {
			template.setFormURL(null);
		}
		catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
		try {
			if ((basicPanel.getFormURL()!=null)&&(basicPanel.getFormURL().length()>0))
				template.setFormURL(basicPanel.getFormURL());
		} catch (Exception e) {
			// an invalid URL leaves the form URL unset
		}
		template.setDefaultMailRecipient(basicPanel.getDefaultMailRecipient());
		template.setMailMessage(basicPanel.getMailMessage());
		template.setXMLPrefix(basicPanel.getXMLPrefix());
		template.setXMLSuffix(basicPanel.getXMLSuffix());
		template.setDataNamespace(basicPanel.getDataNamespace());
		String majorVersion=basicPanel.getMajorVersion();
		String minorVersion=basicPanel.getMinorVersion();
		// Non-numeric or empty version text makes parseInt throw, and nothing here catches it; the
		// fields already set above stay written. Entries of "2" and "5" give setVersion(2, 5).
		template.setVersion(Integer.parseInt(majorVersion), Integer.parseInt(minorVersion));
		template.setVersionDate(basicPanel.getVersionDate());
		template.setVersionResponsible(basicPanel.getVersionResponsible());
		template.setHeadlinePattern(basicPanel.getHeadlinePattern());
		template.setOrientation(basicPanel.getOrientation());
		template.setNoSendingWithoutSignature(basicPanel.getNoSendingWithoutSignature());
		template.setMailSubjectPattern(basicPanel.getMailSubjectPattern());
		template.setFileNamePattern(basicPanel.getFileNamePattern());
		template.setCheckOutAllowed(basicPanel.getCheckOutAllowed());
		String domain=basicPanel.getDomain();
		template.setDomain(domain);
		// Organisation name and UID are written only when a domain is entered and the basic panel
		// returns an organisation; otherwise the template keeps its previous organisation values.
		if ((domain!=null)&&(domain.length()>0)) {
			Organisation organisation=basicPanel.getOrganisation();
			if (organisation!=null) {
				template.setOrganisationName(organisation.getName());
				template.setOrganisationUID(organisation.getUID().toString());
			}
		}
		template.setTransport(basicPanel.getTransport());
		template.setIconFilename(basicPanel.getIconFilename());
		getDatasource();
		// Takes no template argument; it works on the template it was given in applyTemplate.
		dataBindingPanel.refreshFormTemplate();
		workflowPanel.refreshFormTemplate(template);
		dataModelPanel.refreshFormTemplate(template);
		imexportPanel.refreshFormTemplate(template);
		ArrayList<BinaryAttachment> attachments=attachmentPanel.getAttachments();
        if (ExsoFormSession.getDebugMode())
        	ExsoFormSession.addDebugMessage("reading "+String.valueOf(String.valueOf(attachments.size())+" attachments."));
		// Replaces the template's attachment list with the one held by the attachment panel.
		template.setBinaryAttachments(attachments);
		return template;
	}
	
	/**
	 * Resets only the datasource tab and leaves the other tabs unchanged.
	 */
	public void clearQueryPanel() {
		datasourcePanel.clear();
	}
	
	/**
	 * Empties the listed sub-panels; the FormTemplate objects they were given are not changed
	 * here.
	 */
	public void clear() {
		basicPanel.clear();
		dataModelPanel.clear();
		workflowPanel.clear();
		datasourcePanel.clear();
		dataBindingPanel.clear();
		imexportPanel.clear();
		attachmentPanel.clear();
	}

	/**
	 * Gives the same datasource to the three panels that query it, so they stay consistent.
	 */
	public void setDatasource(Datasource datasource) {
		datasourcePanel.setDatasource(datasource);
		dataBindingPanel.setDatasource(datasource);
		autoIndexPanel.setDatasource(datasource);
	}
	
	/**
	 * Any failure is reported in an error dialog and turned into null, so callers must handle a
	 * null datasource.
	 */
	public Datasource getDatasource() {
		Datasource datasource=null;
		try
		{
			datasource=datasourcePanel.getDatasource();
		}
		catch (Exception ex)
		{
			datasource=null;
			new ErrorHandler(ex).show();
		}
		return datasource;
	}
	
	public void testDatasource() {
		datasourcePanel.testDatasource();
	}

	public void refreshDataModel() {
		dataModelPanel.setDataModel(ContentManager.getInstance().getDataModel());
		imexportPanel.setDataModel(ContentManager.getInstance().getImExportDataModel());		
	}

	@Override
	public void validate() {
		// Fetches the scheme again each time, so a changed GUI setting recolours the background,
		// then validates the two datasource-related panels before the normal Swing validation.
		colorScheme=SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
		setBackground(colorScheme.getDesktopBackground());
		datasourcePanel.validate();
		dataBindingPanel.validate();
		super.validate();
	}

	/**
	 * True only when the basic panel holds a non-empty UID equal to the UID of ContentManager's
	 * current template. An empty or null UID, as after clear, gives false without querying
	 * ContentManager.
	 */
	public boolean showsTemplate() {
		boolean hasTemplate=false;
		String panelTemplateUID=basicPanel.getTemplateUID();
		if ((panelTemplateUID!=null)&&(panelTemplateUID.length()>0)) {
			if (ContentManager.getInstance().getFormTemplate().getTemplateUID().equals(panelTemplateUID)) {
				hasTemplate=true;
			}
		}
		return hasTemplate;
	}
}
