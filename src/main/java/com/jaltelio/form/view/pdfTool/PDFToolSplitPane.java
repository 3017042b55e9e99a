/*
 * Shows a destination column on the left and one tab per opened source PDF on the right, with a
 * custom divider carrying five buttons that move pages between them. addPDF builds a
 * PDFSourcePanel for each file in the current copy mode and selects its tab. The page buttons take
 * the selected tab's selected page, or all its pages, and pass each page image with its PDPage to
 * the destination panel, whose PDDocument getDestinationPDF saves to bytes. refresh rescales the
 * images of every tab and of the destination on a later event-thread turn. After
 * enablePropertyChangeListener is called, divider moves are held at 64 pixels or more and stored.
 */
package com.jaltelio.form.view.pdfTool;

import com.jaltelio.form.imexport.PDFAttachmentExtractor;
import com.jaltelio.form.view.components.AttachmentImageLabel;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.svg.SvgBatikResizableIcon;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.util.PDFTextStripper;

public class PDFToolSplitPane extends JSplitPane {

	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Translator translator = Translator.getInstance();
	/**
	 * Inside the anonymous listener "this" is the listener, so this field supplies the split
	 * pane's class name for the stored divider position.
	 */
	private PDFToolSplitPane thisSplitPane = this;
	private PDFDestinationPanel destinationPanel = new PDFDestinationPanel();
	private JTabbedPane sourceTabbedPane = new JTabbedPane();
	private PDFSourcePanel sourcePanel = new PDFSourcePanel();
	/**
	 * Loaded in init and shared by every source tab.
	 */
	private SvgBatikResizableIcon tabIcon = null;
	private JToggleButton copyToggleButton = new JToggleButton();
	private JButton addPageButton = new JButton();
	private JButton addAllPagesButton = new JButton();
	private JButton removePageButton = new JButton();
	private JButton clearButton = new JButton();

	/**
	 * Scaled edge length of the divider icons, e.g. a scale of 1.5 gives 48 pixels; it also sets
	 * the divider width.
	 */
	private int buttonSize = (int)(32.0 * GUIsettings.getScale());
	
	/**
	 * Create the panel.
	 */
	public PDFToolSplitPane() {
		try {
			init();			
		} catch(Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		tabIcon = colorScheme.getSvgIcon("document_orientation_portrait.svg", new Dimension(16, 16));
		
		// The buttons appear in the divider top to bottom in this order.
		final ArrayList<AbstractButton> buttonsList = new ArrayList<AbstractButton>();
		
		// Separate icons for the unselected and selected state make the copy mode visible on the
		// button.
		copyToggleButton.setIcon(new ImageIcon(colorScheme.getSynchronousLoadingSvgImage("clipboard_paste.svg", new Dimension(buttonSize, buttonSize))));
		copyToggleButton.setSelectedIcon(new ImageIcon(colorScheme.getSynchronousLoadingSvgImage("copy.svg", new Dimension(buttonSize, buttonSize))));
		copyToggleButton.setMargin(new Insets(0, 0, 0, 0));
		copyToggleButton.setFocusable(false);
		copyToggleButton.setFocusPainted(false);
		
		addPageButton.setIcon(new ImageIcon(colorScheme.getSynchronousLoadingSvgImage("navigate_left.svg", new Dimension(buttonSize, buttonSize))));
		addPageButton.setMargin(new Insets(0, 0, 0, 0));
		addPageButton.setFocusable(false);
		addPageButton.setFocusPainted(false);
		
		addAllPagesButton.setIcon(new ImageIcon(colorScheme.getSynchronousLoadingSvgImage("navigate_left2.svg", new Dimension(buttonSize, buttonSize))));
		addAllPagesButton.setMargin(new Insets(0, 0, 0, 0));
		addAllPagesButton.setFocusable(false);
		addAllPagesButton.setFocusPainted(false);
		
		removePageButton.setIcon(new ImageIcon(colorScheme.getSynchronousLoadingSvgImage("error.svg", new Dimension(buttonSize, buttonSize))));
		removePageButton.setMargin(new Insets(0, 0, 0, 0));
		removePageButton.setFocusable(false);
		removePageButton.setFocusPainted(false);
		
		clearButton.setIcon(new ImageIcon(colorScheme.getSynchronousLoadingSvgImage("vacuum_cleaner.svg", new Dimension(buttonSize, buttonSize))));
		clearButton.setMargin(new Insets(0, 0, 0, 0));
		clearButton.setFocusable(false);
		clearButton.setFocusPainted(false);
		
		buttonsList.add(copyToggleButton);
		buttonsList.add(addPageButton);
		buttonsList.add(addAllPagesButton);
		buttonsList.add(removePageButton);
		buttonsList.add(clearButton);
		
		// The buttons are placed only into the divider this UI creates; they are added to no other
		// container.
		setUI(new ButtonDividerUI(buttonsList));
		
		destinationPanel.setBorder(null);
		sourcePanel.setBorder(null);
		
		// Destination on the left, source tabs on the right.
		setLeftComponent(destinationPanel);
		setRightComponent(sourceTabbedPane);
		
		copyToggleButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Applies the new mode to every open tab; tabs opened later take it over in
				// addPDF.
				Component[] components = sourceTabbedPane.getComponents();
				for(int index = 0; index < components.length; index++) {
					if(components[index] instanceof PDFSourcePanel) {
						PDFSourcePanel sourcePanel = (PDFSourcePanel)components[index];
						sourcePanel.setCopyMode(copyToggleButton.isSelected());
					}
				}							
			}
		});
		
		addPageButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Tabs are only added by addPDF, so every tab is a PDFSourcePanel; the result is
				// null when there is no tab.
				PDFSourcePanel sourcePanel = (PDFSourcePanel)sourceTabbedPane.getSelectedComponent();
				// no source document opened yet
				if(sourcePanel == null) {
					return;
				}
				PDPage selectedPage = sourcePanel.getSelectedPage();
				AttachmentImageLabel selectedPageImage = sourcePanel.getSelectedPageImage();				
				destinationPanel.addPage(selectedPageImage, selectedPage);				
			}
		});
		
		addAllPagesButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				PDFSourcePanel sourcePanel = (PDFSourcePanel)sourceTabbedPane.getSelectedComponent();
				// no source document opened yet
				if(sourcePanel == null) {
					return;
				}
				// Each label is matched to its page by its 1-based page number, e.g. number 3
				// takes allPages.get(2); labels numbered 0 or lower are skipped.
				ArrayList<PDPage> allPages = sourcePanel.getAllPages();
				ArrayList<AttachmentImageLabel> allImages = sourcePanel.getAllPageImages();
				Iterator<AttachmentImageLabel> imageIterator = allImages.iterator();
				while(imageIterator.hasNext()) {
					AttachmentImageLabel imageLabel = imageIterator.next();
					// Errors are caught per label, so one failing page is reported and the
					// remaining pages are still added.
					try {
						int pageNumber = imageLabel.getPageNumber();
						if(pageNumber > 0) {
							PDPage page = allPages.get(pageNumber -1);
							destinationPanel.addPage(imageLabel, page);						
						}
					} catch (Throwable thr) {
						new ErrorHandler(thr).show();
					}					
				}
				// A single relayout after the whole loop instead of one per page.
				destinationPanel.revalidate();
			}
		});
		
		removePageButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				destinationPanel.dropSelectedPage();				
			}
		});
		
		clearButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				destinationPanel.clear();				
			}
		});
	}
	
	/**
	 * Split pane UI whose divider holds the buttons stacked vertically in the middle.
	 */
	class ButtonDividerUI extends BasicSplitPaneUI {
		
		protected ArrayList<AbstractButton> buttonsList;
		
		public ButtonDividerUI(ArrayList<AbstractButton> buttonsList) {
			this.buttonsList = buttonsList;
		}

		@Override
		public BasicSplitPaneDivider createDefaultDivider() {
			BasicSplitPaneDivider divider = new BasicSplitPaneDivider(this){
					@Override
					public int getDividerSize() {
						// With buttonSize 32 the divider is 36 pixels wide, slightly wider than
						// the buttons.
						return buttonSize + 4;
					}
			};
			divider.setLayout(new VerticalFlowLayout(VerticalFlowLayout.MIDDLE, 0, 0, false, false));
			
			Iterator<AbstractButton> buttonsIterator = buttonsList.iterator();
			while(buttonsIterator.hasNext()) {
				AbstractButton button = buttonsIterator.next();
				// A Swing component has one parent, so the buttons end up in whichever divider was
				// created last.
				divider.add(button);
			}
			
			return divider;
		}
		
	};
	
	public void enablePropertyChangeListener() {
		// Before layout the width is 0 and the divider would go to 0, so this is meant to run once
		// the pane is shown.
		int newDividerLocation = getWidth()/ 2;
		setDividerLocation(newDividerLocation);		
		
		// Each call adds one more listener, so the method should run only once per pane.
		addPropertyChangeListener(new PropertyChangeListener() {			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if(evt.getPropertyName().equals("dividerLocation")) {					
					// Events with an unchanged location are ignored.
					if(!evt.getOldValue().equals(evt.getNewValue())) {
						int dividerLocation = (Integer)evt.getNewValue();
						// A move to 20 is pushed back to 64; that setDividerLocation fires another
						// event with 64, which passes the check, and 64 is what gets stored.
						if(dividerLocation < 64) {
							dividerLocation = 64;
							setDividerLocation(dividerLocation);
						}
						refresh(false);
						// The stored position is keyed by the fully qualified class name.
						EXSOSystemFunctions.setDividerPosition(thisSplitPane.getClass().getName(), dividerLocation);	
					}					
				}				
			}
		});
	}
	
	public void addPDF(final byte[] pdfValue, final String fileName) {
		PDFSourcePanel sourcePanel = new PDFSourcePanel();
		sourcePanel.setCopyMode(copyToggleButton.isSelected());
		try {
			// Loaded before the tab is added, so a PDF that fails to load gets no tab and the
			// error is shown.
			sourcePanel.setPDF(pdfValue);
			String sFile = fileName;
			String sSep = System.getProperty("file.separator");
			// Keeps the part after the last platform separator, e.g. "docs/scan.pdf" gives
			// "scan.pdf" on a system using "/"; a name without a separator is used whole.
			int nIndex = fileName.lastIndexOf(sSep);
			if(nIndex > -1) {
				sFile = fileName.substring(nIndex+1);
			}			
			sourceTabbedPane.addTab(sFile, tabIcon, sourcePanel);
			// Selecting the new tab makes the page buttons act on the file just opened.
			sourceTabbedPane.setSelectedComponent(sourcePanel);
				
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	public byte[] getDestinationPDF() {
		// Stays empty when the destination has no pages; callers check for length 0.
		byte[] pdfValue = new byte[0];
		PDDocument pdfDocument = destinationPanel.getPDF();
		
		if(pdfDocument.getDocumentCatalog().getAllPages().size() > 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				pdfDocument.save(out);
			} catch (Exception ex) {
				new ErrorHandler(ex).show();
			}
			pdfValue = out.toByteArray();
		}
		return pdfValue;
	}
	
	public void refresh(boolean setDivider) {
		if(setDivider) {
			// With true, the divider is first centered from the current width.
			int newDividerLocation = getWidth()/ 2;
			setDividerLocation(newDividerLocation);						
		}
		
		revalidate();
		// Deferred so the layout requested by revalidate has run and the viewport widths are
		// current; before that the panels skip scaling.
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				Component[] components = sourceTabbedPane.getComponents();
				for(int index = 0; index < components.length; index++) {
					if(components[index] instanceof PDFSourcePanel) {
						PDFSourcePanel sourcePanel = (PDFSourcePanel)components[index];
						sourcePanel.adjustImageSize();
					}
				}					
				destinationPanel.adjustImageSize();				
			}
		});
	}
	
	public void clearDestinationPanel() {
		destinationPanel.clear();
		
	}
	
	public void reRenderPDFs() {
		// Re-renders every source tab, then the destination.
		Component[] components = sourceTabbedPane.getComponents();
		for(int index = 0; index < components.length; index++) {
			if(components[index] instanceof PDFSourcePanel) {
				PDFSourcePanel sourcePanel = (PDFSourcePanel)components[index];
				sourcePanel.refresh();
			}
		}
		destinationPanel.refresh();
	}
	
	public void showXmlAttachmentOfSelectedSource() {
		Component component = sourceTabbedPane.getSelectedComponent();
		// With no tab selected the component is null, fails the instanceof test, and nothing
		// happens.
		if(component instanceof PDFSourcePanel) {
			PDFSourcePanel sourcePanel = (PDFSourcePanel)component;
			// The attachment is extracted from the raw bytes of the selected source, and the
			// result is shown as a notice.
			byte[] pdfValue = sourcePanel.getPDF();
			PDFAttachmentExtractor extractor = new PDFAttachmentExtractor();
			try {
				String xmlAttachment = extractor.extract(pdfValue);
				new Hinweis(xmlAttachment).show();
			} catch(Exception ex) {
				new ErrorHandler(ex).show();
			}				
		}						
	}
	
	public void showTextContentOfSelectedSource() {
		Component component = sourceTabbedPane.getSelectedComponent();
		if(component instanceof PDFSourcePanel) {
			PDFSourcePanel sourcePanel = (PDFSourcePanel)component;
			PDDocument document = sourcePanel.getPdfDocument();
			try {
				PDFTextStripper textStripper = new PDFTextStripper();
				// Covers all pages, e.g. pages 1 to 5 of a five-page document.
				textStripper.setStartPage(1);
				textStripper.setEndPage(document.getNumberOfPages());
				String text = textStripper.getText(document);
				new Hinweis(text).show();				
			} catch(Exception ex) {
				new ErrorHandler(ex).show();
			}				
		}		
	}
}
