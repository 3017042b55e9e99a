package com.jaltelio.form.view;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.view.templateproperties.TemplatePropertiesPanel;
import com.jaltelio.form.view.workbench.WorkbenchPanel;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The mainpanel of the ExsoFormClient. It <br>
 * represents a splitpane with the contentpanel <br>
 * on the right side and the workbench on the left of it.
 */

public class ExsoFormMainPanel extends JPanel
{
	private ExsoFormMainPanel thisPanel = this;
	private ColorScheme colorScheme = SchemeManager.getInstance().
		getColorScheme(GUIsettings.getColorScheme());
	
	private CardLayout cardLayout = new CardLayout();
	private JSplitPane splitPane = new JSplitPane();
	private JPanel auxPanel = new JPanel();
	/**
	 * Card names are the keys under which init() registers the three cards; cardLayout.show() must
	 * use the same strings.
	 */
	private JPanel propertiesAuxPanel = new JPanel();
	private ExsoFormContentPanel contentPanel = null;
	private WorkbenchPanel workbenchPanel = null;
	private TemplatePropertiesPanel templatePropertiesPanel = null;
	
	//names for the cardlayout
	private static String split = "SPLIT";
	private static String noSplit = "NOSPLIT";
	private static String showProperties = "PROPERTIES";
	
	private boolean bSplit = false;
	/**
	 * Divider position in pixels, restored from the stored setting and updated by the listener
	 * while the split is shown.
	 */
	private int dividerLocation = -1;
	private SplitPanePropertyChangeListener splitPaneListener = new SplitPanePropertyChangeListener();
	
	/**
	 * Constructs a new mainpanel with <br>
	 * no data (for design purposes).
	 */
	public ExsoFormMainPanel()
	{
		try
		{
			init();
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}
	
	/**
	 * Constructs a new mainpanel with the <br>
	 * workbenchpanel on the left side <br>
	 * and the contentpanel on the right side <br>
	 * of the mainpanel.
	 * @param contentPanel the contentpanel <br>
	 * that should be displayed in the mainpanel.
	 * @param workbenchPanel the workbenchpanel <br>
	 * that should be displayed in the mainpanel.
	 */
	public ExsoFormMainPanel(ExsoFormContentPanel contentPanel, WorkbenchPanel workbenchPanel)
	{
		this.contentPanel = contentPanel;
		if (contentPanel != null)
			contentPanel.setBorder(BorderFactory.createEmptyBorder());
		this.workbenchPanel = workbenchPanel;
		if (workbenchPanel != null)
			workbenchPanel.setBorder(BorderFactory.createEmptyBorder());
		try
		{
			init();
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
		}
	}
	
	/**
	 * Initializes the components of this mainpanel.
	 * @throws Exception occurrs if this components <br>
	 * cannot be initialized successfully.
	 */
	private void init() throws Exception
	{
		this.setLayout(cardLayout);
		splitPane.setBorder(null);
		this.add(splitPane, split);
		this.add(auxPanel, noSplit);
		this.add(propertiesAuxPanel, showProperties);
		auxPanel.setLayout(new BorderLayout());
		propertiesAuxPanel.setLayout(new BorderLayout());
		splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		if (workbenchPanel != null)
			splitPane.setLeftComponent(workbenchPanel);
		if (contentPanel != null)
			splitPane.setRightComponent(contentPanel);
		// A stored position of 0 means no usable position, so 200 pixels is used as the starting
		// width of the workbench side.
		dividerLocation = EXSOSystemFunctions.getDividerPosition(thisPanel.getClass().getName());
		if (dividerLocation == 0)
			dividerLocation = 200;
		splitPane.setDividerLocation(dividerLocation);
		// Tablet mode widens the divider with the UI scale, for example a scale of 1.5 gives a 15
		// pixel divider.
		boolean isTablet = (new Boolean(EXSOSystemFunctions.getProperty("tabletLookup", "false"))).booleanValue();
		if (isTablet)
		{
			int dividerSize = (int)(10.0 * GUIsettings.getScale());
			splitPane.setDividerSize(dividerSize);
		}
		// The listener is added last so the divider moves made during init() are not stored back
		// as user changes.
		splitPane.addPropertyChangeListener(splitPaneListener);
	}
	
	/**
	 * Set the workbenchpanel to the left side <br>
	 * of the mainpanel.
	 * @param workbenchPanel the workbenchpanel <br>
	 * that should be displayed in the mainpanel
	 */
	public void setWorkbenchPanel(WorkbenchPanel workbenchPanel)
	{
		this.workbenchPanel = workbenchPanel;
		if (workbenchPanel != null)
			workbenchPanel.setBorder(BorderFactory.createEmptyBorder());
		splitPane.setLeftComponent(workbenchPanel);
	}
	
	/**
	 * Returns the workbenchpanel that is <br>
	 * currently displayed on the left side <br>
	 * of the mainpanel.
	 * @return the workbenchpanel that is <br>
	 * currently displayed on left side <br>
	 * of this mainpanel.
	 */
	public WorkbenchPanel getWorkbenchPanel()
	{
		return workbenchPanel;
	}
	
	/**
	 * Set the contentpanel to the right side <br>
	 * of the mainpanel.
	 * @param contentPanel the contentpanel <br>
	 * that should be displayed in the mainpanel
	 */
	public void setContentPanel(ExsoFormContentPanel contentPanel)
	{
		this.contentPanel = contentPanel;
		if (contentPanel != null)
			contentPanel.setBorder(BorderFactory.createEmptyBorder());
		// The last split state is kept as a system property, so a new content panel reopens with
		// the workbench shown or hidden as before.
		String sWorkbench = EXSOSystemFunctions.getProperty("workbenchVisible", "false");
		try
		{
			this.split(new Boolean(sWorkbench));
		}
		catch (Exception e)
		{
			new ErrorHandler(e).show();
		}
	}
	
	/**
	 * Returns the contentpanel that is currently <br>
	 * displayed on the right side of this mainpanel.
	 * @return the contentpanel that is <br>
	 * currently displayed on the right side <br>
	 * of this mainpanel.
	 */
	public ExsoFormContentPanel getContentPanel()
	{
		return contentPanel;
	}
	
	/**
	 * Sets the templatePropertiesPanel that will <br>
	 * be shown if the template properties should be <br>
	 * displayed by the user.
	 * @param templatePropertiesPanel
	 */
	public void setTemplatePropertiesPanel(TemplatePropertiesPanel templatePropertiesPanel)
	{
		this.templatePropertiesPanel = templatePropertiesPanel;
		// Each call adds another child to the properties card; BorderLayout shows only the panel
		// added last in CENTER.
		propertiesAuxPanel.add(templatePropertiesPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Returns the TemplatePropertiesPanel that will <br>
	 * be shown if the template properties should be <br>
	 * displayed by the user.
	 * @return the TemplatePropertiesPanel that will <br>
	 * be shown if the template properties should be <br>
	 * displayed by the user.
	 */
	public TemplatePropertiesPanel getTemplatePropertiesPanel()
	{
		return templatePropertiesPanel;
	}
	
	/**
	 * Returns the position of the contentpanel on <br>
	 * screen. This position can be used to display <br>
	 * popupwindows like memowindows to the <br>
	 * formelements. 
	 * @return aPoint the position of the contentpanel <br>
	 * on screen.
	 */
	public Point getPositionForMemos()
	{
		// Throws if no content panel is set or if it is not on screen at the time of the call.
		return this.contentPanel.getLocationOnScreen();
	}
	
	/**
	 * Revalidates this panel and all swing components.
	 */
	@Override
	public void revalidate()
	{
		super.revalidate();
	}
	
	/**
	 * Splits the contentpanel or cancels the split.
	 */
	public void split(boolean bSplit)
	{
		this.bSplit = bSplit;
		EXSOSystemFunctions.setProperty("workbenchVisible", String.valueOf(bSplit));
		// The listener is off while components are swapped, so divider moves caused by the swap do
		// not overwrite the stored position.
		splitPaneListener.setEnabled(false);
		if (workbenchPanel != null)
			workbenchPanel.setIsWorking(true);
		if (bSplit)
		{
			// A Swing component has only one parent, so adding the content panel here takes it out
			// of auxPanel, and the reverse happens in the else branch.
			splitPane.setRightComponent(contentPanel);
			// The stored location is set again because replacing the right component can move the
			// divider.
			splitPane.setDividerLocation(dividerLocation);
			this.revalidate();
			cardLayout.show(this, split);
		}
		else
		{
			if (workbenchPanel != null)
				workbenchPanel.setIsWorking(true);
			auxPanel.add(contentPanel, BorderLayout.CENTER);
			cardLayout.show(this, noSplit);
		}
		try
		{
			// Any exception here, including a missing workbench panel, is ignored so the switch of
			// cards still completes.
			workbenchPanel.getServerSplitPane().showContentPanel();
		}
		catch (Exception e){}
		this.revalidate();
		splitPaneListener.setEnabled(true);
		if (workbenchPanel != null)
			workbenchPanel.setIsWorking(false);
	}
	
	/**
	 * Returns if this mainpanel is split or not.
	 * @return true if this mainpanel is split, <br>
	 * otherwise false.
	 */
	public boolean getSplit()
	{
		return bSplit;
	}
	
	/**
	 * Shows the panel where the user can edit properties of the <br>
	 * selected formtemplate.
	 */
	public void showProperties()
	{
		splitPaneListener.setEnabled(false);
		// The current position is saved before the properties card hides the split pane.
		EXSOSystemFunctions.setDividerPosition(thisPanel.getClass().getName(), this.dividerLocation);
		cardLayout.show(this, showProperties);
		splitPaneListener.setEnabled(true);
	}
	
	/**
	 * Stores the divider location whenever the user moves the divider.
	 */
	class SplitPanePropertyChangeListener implements PropertyChangeListener
	{
		private boolean isEnabled = true;
		
		public SplitPanePropertyChangeListener()
		{
			super();
		}
		
		/**
		 * Sets the propertychangelistener to enabled or disabled.
		 * @param isEnabled true if the listener is enabled, otherwise false.
		 */
		public void setEnabled(boolean isEnabled)
		{
			this.isEnabled = isEnabled;
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent e)
		{
			if (!isEnabled)
				return;
			// Divider events while the split pane is hidden are ignored, so the stored position
			// stays the one the user last saw.
			if (!bSplit)//if splitpanel is not visible
				return;
			if (e.getPropertyName().equals("dividerLocation"))
			{
				// Events that keep the same value are skipped so the position is not written
				// again.
				if (!e.getOldValue().equals(e.getNewValue()))
				{
					dividerLocation = ((Integer)e.getNewValue()).intValue();
					EXSOSystemFunctions.setDividerPosition(thisPanel.getClass().getName(), dividerLocation);
					if (ExsoFormSession.getDebugMode())
					{
						StringBuffer buffer = new StringBuffer();
						buffer.append("splitting mainPanel, divider location is ");
						buffer.append(dividerLocation);
						ExsoFormSession.addDebugMessage(buffer.toString());
					}
				}				
			}
		}
	}
}
