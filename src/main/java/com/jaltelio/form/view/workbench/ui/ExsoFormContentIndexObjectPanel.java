/*
 * Renders one entry of a list of form instances as a Swing panel. The constructor builds a fixed
 * GridBagLayout of labels, a step visualizer and a text area once. Callers set the selection,
 * focus, mouse-over and small-view flags, then call applyContent, which picks the colors from
 * those flags and fills the widgets from an ExsoFormContentIndexObject, or shows only toString()
 * for any other value. applyContent clears or overwrites most texts and icons before filling them,
 * so one panel can be refilled with successive values.
 */
package com.jaltelio.form.view.workbench.ui;

import com.jaltelio.form.model.workflow.DateIndexField;
import com.jaltelio.form.model.workflow.ExsoFormContentIndexObject;
import com.jaltelio.form.model.workflow.NumberIndexField;
import com.jaltelio.form.model.workflow.StringIndexField;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.SwingXUtilities;
import com.jaltelio.swingx.common.GradientPanel;
import com.jaltelio.swingx.common.StepVisualizer;
import com.jaltelio.swingx.common.icon.WaxSeal;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * La gui che rappresenta un singolo elemento della lista delle istanze moduli.
 * 
 *
 */
public class ExsoFormContentIndexObjectPanel extends JPanel
{
	
	/**
	 * Resolved once when the panel is built, from the scheme name in GUIsettings; every icon and
	 * scheme color below comes from this instance.
	 */
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Groups thousands and keeps exactly two decimals, e.g. 1234.5 becomes "1,234.50" (separators
	 * follow the default locale).
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("###,###,###,##0.00");
	/**
	 * No grouping and no decimals, so a value such as 1234.6 is rounded to "1235".
	 */
	private DecimalFormat numberFormat = new DecimalFormat("###########0");

	/**
	 * Top strip of the entry, holding the status text and step visualizer; applyContent recolors
	 * its background from the item's state.
	 */
	private GradientPanel statusPanel = null;
	private JPanel multiPanel = null;
	private StepVisualizer stepVisualizer = null;
	private JXLabel localLabel = null;
	private JXLabel statusLabel = null;
	private JXLabel formTypeLabel = null;
	private JXLabel dateLabel = null;
	private JXLabel attachmentLabel = null;
	private JLabel headlineLabel = null;
	/**
	 * Multi-line block listing every index field as "label: value"; it is hidden in small view.
	 */
	private JTextArea indexArea = new JTextArea();
	private JPanel iconAuxPanel = new JPanel();
	private JLabel iconLabel = null;
	private JLabel attachmentIconLabel = null;
	private JXLabel lastEditorLabel = null;

	/**
	 * Last object passed to applyContent; only written here.
	 */
	private ExsoFormContentIndexObject valueObject = null;
	
	private JLabel checkedOutIconLabel = null;
	private JXLabel checkedOutDateLabel = null;
	private JXLabel checkedOutByLabel = null;
	
	private JLabel completionIconLabel = null;
	private JXLabel completionDateLabel = null;
	private JXLabel completedByLabel = null;
	
	/**
	 * When true, applyContent neither fills nor shows the index text area.
	 */
	private boolean bSmallView = false;
	
	/**
	 * Loaded synchronously when each panel is created, at 15x15 for the inline icons and 24x24 for
	 * the briefcase and archive icons.
	 */
	private ImageIcon unreadIcon = new ImageIcon(colorScheme.getSynchronousLoadingSvgImage("lightbulb_on.svg", new Dimension(15,15)));
	private ImageIcon mailIcon = new ImageIcon(colorScheme.getSynchronousLoadingWhiteSvgImage("mail2.svg", new Dimension(15,15)));
	private ImageIcon localIcon = new ImageIcon(colorScheme.getSynchronousLoadingWhiteSvgImage("location_pin.svg", new Dimension(15,15)));
	private ImageIcon attachmentIcon = new ImageIcon(colorScheme.getSynchronousLoadingSvgImage("paperclip2.svg", new Dimension(15,15)));
	private ImageIcon briefcaseIcon = new ImageIcon(colorScheme.getSynchronousLoadingSvgImage("briefcase.svg", new Dimension(24,24)));
	private ImageIcon archiveIcon = new ImageIcon(colorScheme.getSynchronousLoadingSvgImage("box_into.svg", new Dimension(24,24)));
	
	/**
	 * Display state supplied from outside through the setters; it only affects colors on the next
	 * applyContent call.
	 */
	private boolean isSelected = false;
	private boolean hasFocus = false;
	private boolean mouseOver = false;
	
    public ExsoFormContentIndexObjectPanel() 
    {
        // Construction problems are reported through ErrorHandler instead of being thrown to the
        // caller.
        try 
        {
			init();
		}
		catch(Exception ex)
		{
			ErrorHandler errorHandler = new ErrorHandler(ex);
			errorHandler.show();
		}
        
    }
    
    /**
     * Creates every child component and places it in the grid; nothing is filled with data here.
     */
    private void init() throws Exception
    {
    	setLayout(new GridBagLayout());
    	setOpaque(true);
    	
    	stepVisualizer = new StepVisualizer();
    	
    	statusLabel = new JXLabel();
    	statusLabel.setOpaque(false);
    	statusLabel.setForeground(Color.white);
    	statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
    	
    	localLabel = new JXLabel();
    	localLabel.setOpaque(false);
    	localLabel.setForeground(Color.white);
    	localLabel.setHorizontalAlignment(SwingConstants.LEFT);
    	
    	multiPanel = new JPanel();
    	multiPanel.setOpaque(false);
    	multiPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
    	multiPanel.add(localLabel);
    	multiPanel.add(statusLabel);
    	
    	statusPanel = new GradientPanel();
    	statusPanel.setLayout(new BorderLayout());
    	statusPanel.setOpaque(true);
    	
    	// Step visualizer on the right, status texts in the center, and a 5-pixel filler on the
    	// left that acts as left padding.
    	statusPanel.add(stepVisualizer, BorderLayout.EAST);
    	statusPanel.add(multiPanel, BorderLayout.CENTER);
    	
    	JPanel fillPanel = new JPanel();
    	fillPanel.setOpaque(false);
    	fillPanel.setPreferredSize(new Dimension(5,1));
    	statusPanel.add(fillPanel, BorderLayout.WEST);
    	
    	formTypeLabel = new JXLabel();
    	formTypeLabel.setOpaque(false);
    	
    	dateLabel = new JXLabel();
    	dateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    	
    	formTypeLabel.setOpaque(false);
    	
    	headlineLabel = new JLabel();
    	headlineLabel.setFont(new Font(GUIsettings.getSystemFontName(), Font.BOLD, GUIsettings.getNextSize(GUIsettings.getSystemFontSize())));
    	
		// Picks the headline color by background brightness: an RGB sum below 384 (about half of
		// the 765 maximum) counts as dark, e.g. white 765 gives blue, while (60,60,60) = 180 gives
		// light blue.
		Color backgroundColor = UIManager.getColor("List.background");
		int nColor = backgroundColor.getRed() + backgroundColor.getGreen() + backgroundColor.getBlue();
		if (nColor < 384) //dark
		{
			headlineLabel.setForeground(PredefinedColors.COLOR_LIGHTBLUE.getColor());
		}
		else
		{
			headlineLabel.setForeground(PredefinedColors.COLOR_BLUE.getColor());
		}

    	indexArea.setFont(GUIsettings.getSystemFont());
    	indexArea.setBorder(null);
    	indexArea.setOpaque(false);
    	
    	iconAuxPanel.setLayout(new BorderLayout());
    	iconAuxPanel.setOpaque(false);
    	
    	iconLabel = new JLabel();
    	iconAuxPanel.add(iconLabel, BorderLayout.NORTH);
    	
    	attachmentIconLabel = new JLabel();
    	
    	lastEditorLabel = new JXLabel();
    	lastEditorLabel.setForeground(PredefinedColors.COLOR_DARKGRAY.getColor());
    	
    	checkedOutIconLabel = new JLabel();
    	checkedOutDateLabel = new JXLabel();
    	checkedOutDateLabel.setForeground(Color.gray);
    	checkedOutByLabel = new JXLabel();
    	checkedOutByLabel.setForeground(Color.gray);
    	
    	
    	completionIconLabel = new JLabel();
    	completionDateLabel = new JXLabel();
    	completionDateLabel.setForeground(Color.gray);
    	completedByLabel = new JXLabel();
    	completedByLabel.setForeground(Color.gray);
    	
    	// Row 0 holds the status strip across all 4 columns; column 0 holds the wax-seal icon over
    	// rows 1 to 5; rows 1 to 5 hold the form type, date, attachment icon, headline, index text
    	// and last editor.
    	add(statusPanel, new GridBagConstraints(0,0,4,1,2,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,1,0),0,0));
    	add(iconAuxPanel, new GridBagConstraints(0,1,1,5,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(4,2,0,0),0,0));
    	add(formTypeLabel, new GridBagConstraints(1,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(1,5,0,2),0,0));
    	add(dateLabel, new GridBagConstraints(2,1,1,1,0.5,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,2),0,0));
    	add(attachmentIconLabel, new GridBagConstraints(3,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(1,2,0,2),0,0));
    	add(headlineLabel, new GridBagConstraints(1,2,3,1,1,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,5,0,2),0,0));
    	add(indexArea, new GridBagConstraints(1,3,3,2,1,1,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(1,5,0,2),0,0));
    	add(lastEditorLabel, new GridBagConstraints(1,5,2,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(1,5,0,2),0,0));
    	
    	// Rows 6-7 hold the checked-out icon, date and user, and rows 8-9 the completion icon,
    	// date and user; empty labels leave these rows visually blank.
    	add(checkedOutIconLabel, new GridBagConstraints(0,6,1,2,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,2,0,0),0,0));
    	add(checkedOutDateLabel, new GridBagConstraints(1,6,2,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(3,5,0,2),0,0));
    	add(checkedOutByLabel, new GridBagConstraints(1,7,2,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(1,5,0,2),0,0));
    	
    	add(completionIconLabel, new GridBagConstraints(0,8,1,2,0,0,GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(2,2,0,0),0,0));
    	add(completionDateLabel, new GridBagConstraints(1,8,2,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(3,5,0,2),0,0));
    	add(completedByLabel, new GridBagConstraints(1,9,2,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(1,5,0,2),0,0));
    	
    	// Default bottom border in the scheme color; applyContent replaces it with the status
    	// color for form objects.
    	setBorder(BorderFactory.createMatteBorder(0,0, 2, 0, colorScheme.getBorderColor()));
    }
    
    /**
     * Fills the panel for one list value, choosing colors from the flags (selected with focus,
     * selected without focus, mouse-over, or plain list colors), then filling texts and icons from
     * the value.
     */
    public void applyContent(Object value)
    {
    	if (isSelected)
    	{
    		if (hasFocus)
    		{
    			setBackground(colorScheme.getSelectionBackground());
    			setForeground(colorScheme.getSelectionForeground());
    			indexArea.setForeground(colorScheme.getSelectionForeground());
    		}
    		else
    		{
    			setBackground(colorScheme.getControlBackground());
    			setForeground(colorScheme.getControlForeground());
    			indexArea.setForeground(colorScheme.getControlForeground());
    		}
    	}
    	else
    	{
    		if (mouseOver)
    		{
    			setBackground(colorScheme.getMouseOverBackground());
    			setForeground(colorScheme.getMouseOverForeground());
    			indexArea.setForeground(colorScheme.getMouseOverForeground());
    		}
    		else
    		{
	    		setBackground(UIManager.getColor("List.background"));
	    		setForeground(UIManager.getColor("List.foreground"));
	    		indexArea.setForeground(UIManager.getColor("List.foreground"));
    		}
    	}
    	
    	statusLabel.setFont(GUIsettings.getSystemFontBold());
    	formTypeLabel.setFont(GUIsettings.getSystemFontBold());
    	
    	// Cleared first so a value that is not a form object never shows text left over from the
    	// previous call.
    	formTypeLabel.setText("");
    	dateLabel.setText("");
    	indexArea.setText("");
    	
    	indexArea.setLineWrap(true);
    	indexArea.setWrapStyleWord(true);
    	indexArea.setMargin(new Insets(0,0,0,0));
    	
		// Any other value only sets the form type text; a null value also takes that branch, where
		// value.toString() throws NullPointerException.
		if (value instanceof ExsoFormContentIndexObject) 
		{
			ExsoFormContentIndexObject valueObject = (ExsoFormContentIndexObject) value;
			
			this.valueObject = valueObject; 
			
	    	// Passes the total steps, maximum step and current step to the visualizer in the
	    	// status strip.
	    	stepVisualizer.setTotalSteps(valueObject.getTotalSteps());
	    	stepVisualizer.setMaxStel(valueObject.getMaxStep());
	    	stepVisualizer.setCurrentStep(valueObject.getCurrentStep());
	    	
			String stepName = valueObject.getCurrentStepName();
			String statusDescription = valueObject.getStatusDescription();
			// The step name is appended only when a status exists, e.g. "Open" and "Review" become
			// "Open, Review"; a step name without a status is dropped, and the translated "kein
			// Status" is shown instead.
			if ((stepName != null) && (statusDescription != null))
				statusDescription += ", " + stepName;
			
			if ((statusDescription == null) || (statusDescription.length() == 0))
			{
				statusDescription = Translator.getInstance().translate("kein Status");
			}
			
			statusLabel.setText(statusDescription);
			
			// Reset first so the offline icon appears only when the branch below sets it.
			localLabel.setIcon(null);
			
			// Items being processed get a light-blue strip and border and the mail icon; the
			// offline and unread markers are not applied in this branch.
			if (valueObject.getProcessing()) 
			{
				statusPanel.setBackground(PredefinedColors.COLOR_LIGHTBLUE.getColor());
				setBorder(BorderFactory.createMatteBorder(0,0, 2, 0, PredefinedColors.COLOR_LIGHTBLUE.getColor()));
				localLabel.setIcon(mailIcon);
				statusLabel.setIcon(null);
				dateLabel.setFont(GUIsettings.getSystemFont());
				dateLabel.setForeground(UIManager.getColor("Label.foreground"));
				formTypeLabel.setForeground(UIManager.getColor("Label.foreground"));
				iconAuxPanel.setOpaque(false);
				iconAuxPanel.setBackground(UIManager.getColor("Label.background"));
	    	} 
			else 
			{
	    	 		// A workflow status of 0 or more uses the item's own color; a color value of 0
	    	 		// counts as unset and becomes light gray. A negative status always uses light
	    	 		// gray.
	    	 		if (valueObject.getWorkflowStatus()>-1) 
	    	 		{
	    	 			int nBorderColor = valueObject.getBorderColor();
	    	 			if (nBorderColor==0)
	    	 			{
	    	 				nBorderColor = Color.lightGray.getRGB();
	    	 			}
	    	 			 
	    	 			statusPanel.setBackground(new Color(nBorderColor));
	    	 			setBorder(BorderFactory.createMatteBorder(0,0, 2, 0, new Color(nBorderColor)));
			    	} 
	    	 		else 
	    	 		{
			    		statusPanel.setBackground(Color.lightGray);
			    		setBorder(BorderFactory.createMatteBorder(0,0, 2, 0, Color.lightGray));
			    	}
			    		
	    	 		
	    	 		if (valueObject.getIsAvailableOffline())
	    	 			localLabel.setIcon(localIcon);
	    	 		
			    	// Read items get a darker strip and gray type/date text. Unread items get the
			    	// bulb icon, a bold date and, when not selected, a translucent darker tint
			    	// behind the seal.
			    	if (valueObject.getRead()) 
			    	{
			    		statusLabel.setIcon(null);
			    		dateLabel.setFont(GUIsettings.getSystemFont());
		    			dateLabel.setForeground(PredefinedColors.COLOR_DARKGRAY.getColor());
		    			formTypeLabel.setForeground(PredefinedColors.COLOR_DARKGRAY.getColor());
		    			
		    			statusPanel.setBackground(SwingXUtilities.getDarkerColor(statusPanel.getBackground()));
		    			iconAuxPanel.setOpaque(false);
		    			iconAuxPanel.setBackground(UIManager.getColor("Label.background"));
			    	} 
			    	else 
			    	{
			    		statusLabel.setIcon(unreadIcon);
			    		
			    		statusPanel.revalidate();
			    		
			    		dateLabel.setFont(GUIsettings.getSystemFontBold());
			    		dateLabel.setForeground(UIManager.getColor("Label.foreground"));
			    		formTypeLabel.setForeground(UIManager.getColor("Label.foreground"));
			    		
			    		if (!isSelected)
			    		{
			    			iconAuxPanel.setBackground(SwingXUtilities.getAlphaColor(SwingXUtilities.getDarkerColor(statusPanel.getBackground()),40));
			    			iconAuxPanel.setOpaque(true);
			    		}
			    	}
		    	
	    	 		
		    }
			
			// A non-empty QM number is put before the form type, separated by a space.
			String qmNumber = valueObject.getQMNumber(); 
			if ((qmNumber != null) && (qmNumber.length()>0))
			{
				formTypeLabel.setText(qmNumber + " " + valueObject.getFormType());
			}
			else
			{	
				formTypeLabel.setText(valueObject.getFormType());
			}
			
		    // With no date, the label keeps the empty text set at the start of the call.
		    if (valueObject.getDate() != null)
		    	dateLabel.setText(dateTimeFormat.format(valueObject.getDate()));

		    if (valueObject.getHeadline() != null)
		    {
		    	// The headline gets the current panel width minus 12 and a scaled height of 19,
		    	// e.g. width 400 and scale 1.5 give 388x28; with no headline the label collapses
		    	// to 0x0.
		    	double scale = GUIsettings.getScale();
		    	
		    	headlineLabel.setText(valueObject.getHeadline());
		    	headlineLabel.setPreferredSize(new Dimension(getWidth()-12, (int)(19*scale)));
		    }
		    else
		    {
		    	headlineLabel.setText("");
		    	headlineLabel.setPreferredSize(new Dimension(0,0));
		    }
		    
		    // Builds the index text from the string, numeric and date fields, in that order, one
		    // "label: value" line each, ending in "\r\n".
		    StringBuffer sbIndex = new StringBuffer();
		    
		    ArrayList<StringIndexField> indexes = valueObject.getIndexes();
		    
			Iterator<StringIndexField> iIndexes = indexes.iterator();
			while (iIndexes.hasNext()) 
			{
				StringIndexField indexField = iIndexes.next();
				
				
				String sIndex = indexField.getLabel() + ": " + indexField.getValue() + "\r\n";
				
				sbIndex.append(sIndex);
			}


			ArrayList<NumberIndexField> numericIndexes = valueObject.getNumericIndexes();
			
			Iterator<NumberIndexField> iNumericIndexes = numericIndexes.iterator();
			while (iNumericIndexes.hasNext()) 
			{
				NumberIndexField indexField = iNumericIndexes.next();
				
				String sValue = new String();
				
				try
				{
					Number nValue = indexField.getValue(); 
					
					// Double values get two decimals with grouping; any other Number is shown as a
					// whole number. If formatting throws (for example on a null value), the value
					// stays an empty string.
					if (nValue instanceof Double)
					{
						sValue = decimalFormat.format(nValue);
					}
					else 
					{
						sValue = numberFormat.format(nValue);
					}
				}
				catch (Exception ex)
				{
					//ignore
				}
				
				String sIndex = indexField.getLabel() + ": " + sValue + "\r\n";
				
				sbIndex.append(sIndex);
			}

			
			ArrayList<DateIndexField> dateIndexes = valueObject.getDateIndexes();
			
			Iterator<DateIndexField> iDateIndexes = dateIndexes.iterator();
			while (iDateIndexes.hasNext()) 
			{
				DateIndexField indexField = iDateIndexes.next();
				
				// Any exception while formatting the date, such as one from a missing value, shows
				// "n.n." instead.
				try
				{
					String sValue = dateFormat.format(indexField.getValue());
					
					String sIndex = indexField.getLabel() + ": " + sValue + "\r\n";
					sbIndex.append(sIndex);
				}
				catch (Exception ex)
				{
					
					String sIndex = indexField.getLabel() + ": " + "n.n." + "\r\n";
					sbIndex.append(sIndex);
				}
			}


			
			String indexText  = sbIndex.toString();
			// Each pass removes one character, so "a\r\n" becomes "a\r", which no longer ends with
			// "\r\n", and the loop stops.
			while (indexText.endsWith("\r\n"))
				indexText = indexText.substring(0, indexText.length()-1);
			
			// In small view the text is left as cleared above and the area is hidden, so its rows
			// take no space.
			if (!bSmallView)
			{
				indexArea.setText(indexText);
				indexArea.revalidate();
			}
			indexArea.setVisible(!bSmallView);
			
			// Without an icon color the seal is drawn in "#cc0000"; the seal is 32x36 and also
			// receives the item's status.
			String color = valueObject.getIcon();
			
			if (color == null)
				color = "#cc0000";
			
			iconLabel.setIcon(new WaxSeal(32,36,color, valueObject.getStatus(), false));
			
			// Reset first so the paperclip only appears for items with attachments.
			attachmentIconLabel.setIcon(null);
			
			if (valueObject.getHasAttachments())
				attachmentIconLabel.setIcon(attachmentIcon);
			
			
			// Checked-out items show the briefcase, checkout date and user; otherwise only the
			// last editor is shown, so the two never appear together.
			lastEditorLabel.setText("");
			checkedOutIconLabel.setIcon(null);
			checkedOutDateLabel.setText("");
			checkedOutByLabel.setText("");
			
			
			
			
			if (valueObject.getCheckedOut())
			{
				checkedOutIconLabel.setIcon(briefcaseIcon);
				Date checkedOutDate = valueObject.getCheckedOutDate();
				if (checkedOutDate != null)
				{
					checkedOutDateLabel.setText(dateTimeFormat.format(checkedOutDate));
				}
				checkedOutByLabel.setText(valueObject.getCheckedOutBy());
			}
			else
			{
				lastEditorLabel.setText(valueObject.getLastEditor());
			}
			
			
			completionIconLabel.setIcon(null);
			completionDateLabel.setText("");
			completedByLabel.setText("");
			
			// Completed items show the archive icon with date and user; if reading those throws,
			// the icon stays and the texts keep what was set before the exception.
			if (valueObject.getCompleted())
			{
				completionIconLabel.setIcon(archiveIcon);
				try
				{
					Date completionDate = valueObject.getCompletionDate();
					if (completionDate != null)
					{
						completionDateLabel.setText(dateTimeFormat.format(completionDate));
					}
					completedByLabel.setText(valueObject.getCompletedBy());
				}
				catch (Exception ex)
				{
					//ignore
				}
			}

			
		}
		else
		{
			formTypeLabel.setText(value.toString());
		}
    	
    }
    
    /**
     * The flag is only read by applyContent, so set it before that call.
     */
    public void setSelected(boolean isSelected)
    {
    	this.isSelected = isSelected;
    }
    
    public boolean isSelected()
    {
    	return isSelected;
    }

    public void setHasFocus(boolean hasFocus)
    {
    	this.hasFocus = hasFocus;
    }
    
    /**
     * Returns the flag supplied by the caller, not whether the panel actually holds keyboard
     * focus.
     */
    @Override
    public boolean hasFocus()
    {
    	return this.hasFocus;
    }
    
    public void setIsMouseOver(boolean mouseOver)
    {
    	this.mouseOver = mouseOver;
    }

    public boolean isMouseOver()
    {
    	return mouseOver;
    }
	
	/**
	 * Takes effect on the next applyContent call, which hides or shows the index text.
	 */
	public void setSmallViewEnabled(boolean bSmallView)
	{
		this.bSmallView = bSmallView;
	}
	
    
}
