/*
 * Renders one folder row of a JList as a reusable panel. An icon spans two lines on the left, the
 * folder name and an issue count sit on the first line, the description sits on the second, and an
 * optional domain heading sits above. The constructor builds the layout once, and
 * getListCellRendererComponent refills the same labels for each row. It picks colors and borders
 * from the selection, focus and mouse-over state. Callers set the hovered row through
 * setMouseOverRow and turn the domain heading on with showDomainLabel, and both take effect on the
 * list's next repaint.
 */
package com.jaltelio.form.view.workbench.ui;

import com.jaltelio.flow.model.MongoQuery;
import com.jaltelio.flow.view.ExsoFormFolderIcon;
import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JXLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Zelle, die einen Ordner zeichnet
 */

public class FolderListCellRenderer extends JPanel implements ListCellRenderer {
	/**
	 * The color scheme selected in GUIsettings when this renderer is constructed; later changes to
	 * that setting do not reach this instance.
	 */
	private ColorScheme	colorScheme = null;
	private JPanel		gridBagPanel = new JPanel();
	private JPanel		firstLine = new JPanel();
	private JPanel		secondLine = new JPanel();
	private JLabel		iconLabel = new JLabel();
	private JXLabel		label = new JXLabel();
	private JXLabel		issueLabel = new JXLabel();
	private JXLabel		descriptionLabel = new JXLabel();
	/**
	 * Index of the row under the mouse, set from outside; the initial -1 matches no list row,
	 * since list indices start at 0.
	 */
	private int			mouseOverRow = -1;
	private JXLabel		domainLabel = new JXLabel();
	/**
	 * While false, the domain heading stays empty on every row.
	 */
	private boolean		showDomainLabel = false;
	
	public FolderListCellRenderer() {
		// ColorScheme holen
		colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
		
		double scale = GUIsettings.getScale();
		
		setOpaque(false);
		gridBagPanel.setOpaque(false);
		iconLabel.setOpaque(false);
		firstLine.setOpaque(false);
		firstLine.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		secondLine.setOpaque(false);
		secondLine.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		// Unscaled starting minimum; every rendered folder row replaces it with the scaled
		// 17*scale size.
		secondLine.setMinimumSize(new Dimension(17,17));

		// These empty borders are one pixel wide, like the matte borders used for selected and
		// hovered rows, so switching state does not shift the text.
		firstLine.setBorder(BorderFactory.createEmptyBorder(1,1,0,1));
		secondLine.setBorder(BorderFactory.createEmptyBorder(0,1,1,1));
		
		setLayout(new BorderLayout());
		gridBagPanel.setLayout(new GridBagLayout());
		add(gridBagPanel, BorderLayout.CENTER);
		// The icon spans both grid rows with no weight, while the two text lines share column 1
		// and take all extra width.
		gridBagPanel.add(iconLabel, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 1, 1));
		gridBagPanel.add(firstLine, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 1, 1));
		gridBagPanel.add(secondLine, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 2), 1, 1));
		
		label.setFont(GUIsettings.getSystemFontBold());
		label.setOpaque(false);
		firstLine.add(label);
		
		issueLabel.setFont(GUIsettings.getSystemFontBold());
		issueLabel.setOpaque(false);
		firstLine.add(issueLabel);
		
		descriptionLabel.setOpaque(false);
		secondLine.add(descriptionLabel);
		
		// A fixed preferred height keeps the second line from collapsing when the description is
		// empty; at scale 1.5 it is (int)25.5 = 25 pixels.
		secondLine.setPreferredSize(new Dimension((int)(17*scale),(int)(17*scale)));
		
		add(domainLabel, BorderLayout.NORTH);
		// Bold, one font size above the system font size as given by getNextSize.
		domainLabel.setFont( new Font(GUIsettings.getSystemFontName(), Font.BOLD, GUIsettings.getNextSize(GUIsettings.getSystemFontSize())) );
		domainLabel.setOpaque(true);

		// The sum of red, green and blue runs from 0 to 765, and below 384 (about half) the
		// background counts as dark and gets light blue heading text. A white background sums to
		// 765 and gets blue.
		Color backgroundColor = UIManager.getColor("List.background");
		int nColor = backgroundColor.getRed() + backgroundColor.getGreen() + backgroundColor.getBlue();
		if (nColor < 384) {
			domainLabel.setForeground(PredefinedColors.COLOR_LIGHTBLUE.getColor());
			domainLabel.setBackground(colorScheme.getControlBackground());
		} else {
			domainLabel.setForeground(PredefinedColors.COLOR_BLUE.getColor());
			domainLabel.setBackground(colorScheme.getControlBackground());
		}
	}
	
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The one panel is reused for every row, so the heading is cleared first and set again
		// below only where a new domain begins.
		domainLabel.setText("");
		
		double scale = GUIsettings.getScale();

		// Reset on each call because folder rows overwrite the description color further down.
		descriptionLabel.setFont(GUIsettings.getSystemFont());
		descriptionLabel.setForeground(Color.darkGray);

		if (value instanceof ExsoFormFolderObject) {
			ExsoFormFolderObject folderObject = (ExsoFormFolderObject) value;
			folderObject.getFolderOpenIcon();
			// nServerAtts stays 1 unless the folder is a view whose query is not a server query;
			// it is used only by ExsoFormFolderIcon.
			int nServerAtts = 1;
			if (folderObject.getFolderType() == ExsoFormFolderObject.TYPE_VIEW) {
				MongoQuery oldMongoQuery = folderObject.getMongoQuery();
				if (!oldMongoQuery.getServerQuery())
					nServerAtts = 0;
			}

			Object folderIcon = null;
			String sIcon = null;
			if (isSelected)
				sIcon = folderObject.getFolderOpenIcon();
			else
				sIcon = folderObject.getFolderClosedIcon();

			// Icon names ending in svg, in any case, load as a 24*scale image from the color
			// scheme, and all others become a 32*scale ExsoFormFolderIcon. At scale 1 that is 24
			// versus 32 pixels.
			if (sIcon.toLowerCase().endsWith("svg")) {
				folderIcon = new ImageIcon(colorScheme.getSynchronousLoadingSvgImage(sIcon, new Dimension((int)(24*scale), (int)(24*scale))));
			} else {
				if (isSelected)
					folderIcon = new ExsoFormFolderIcon((int)(32*scale), (int)(32*scale), folderObject.getFolderOpenIcon(), true, folderObject.getFolderType(), nServerAtts);
				else
					folderIcon = new ExsoFormFolderIcon((int)(32*scale), (int)(32*scale), folderObject.getFolderOpenIcon(), false, folderObject.getFolderType(), nServerAtts);
			}

			setOpaque(false);		
			iconLabel.setIcon((Icon)folderIcon);
			
			String folderName = folderObject.getFolderName();
			label.setText(folderName);

			// The count shows when either number is positive, in the list selection foreground
			// while open issues exist and in gray otherwise. With 3 open of 10 it reads [3/10] if
			// unread issues are counted, or [10] if not, and with 0 and 0 it is empty.
			if ((folderObject.getOpenIssues() > 0) || (folderObject.getTotalIssues() > 0)) {
				if (folderObject.getOpenIssues() > 0)
					issueLabel.setForeground(colorScheme.getListSelectionForeground());
				else
					issueLabel.setForeground(PredefinedColors.COLOR_GRAY.getColor());
				
				if (folderObject.getIsView()) {
					// Bei Ansichten entscheidet die Abfrage, ob ungelesene Vorgänge mitgezählt werden
					if (folderObject.getMongoQuery().getCountUnreadIssues())
						issueLabel.setText("[" + String.valueOf(folderObject.getOpenIssues()) + "/" + String.valueOf(folderObject.getTotalIssues()) + "]");
					else
						issueLabel.setText("[" + String.valueOf(folderObject.getTotalIssues()) + "]");
				} else {
					// Plain folders take the counting flag from the folder itself rather than from
					// a query.
					if (folderObject.getCountUnreadIssues())
						issueLabel.setText("[" + String.valueOf(folderObject.getOpenIssues()) + "/" + String.valueOf(folderObject.getTotalIssues()) + "]");
					else
						issueLabel.setText("[" + String.valueOf(folderObject.getTotalIssues()) + "]");
				}
			} else {
				issueLabel.setText("");
			}
			
			String folderDescription = folderObject.getFolderDescription();
			// Null and empty descriptions both clear the label, so the previous row's text does
			// not remain.
			if ((folderDescription != null) && (folderDescription.length()>0))
				descriptionLabel.setText(folderDescription);
			else
				descriptionLabel.setText("");
			
			// Selected rows make both lines opaque and frame them as one box, since the first line
			// has no bottom border and the second no top border. With focus they use selection
			// colors; without focus they use control colors.
			if (isSelected) {
				firstLine.setOpaque(true);
				secondLine.setOpaque(true);

				if (cellHasFocus) {
					label.setForeground(colorScheme.getSelectionForeground());
					descriptionLabel.setForeground(colorScheme.getSelectionForeground());
					firstLine.setBackground(colorScheme.getSelectionBackground());
					secondLine.setBackground(colorScheme.getSelectionBackground());
					firstLine.setBorder(BorderFactory.createMatteBorder(1,1,0,1,colorScheme.getBorderColor()));
					secondLine.setBorder(BorderFactory.createMatteBorder(0,1,1,1,colorScheme.getBorderColor()));
				} else {
					label.setForeground(colorScheme.getControlForeground());
					descriptionLabel.setForeground(colorScheme.getControlForeground());
					firstLine.setBackground(colorScheme.getControlBackground());
					secondLine.setBackground(colorScheme.getControlBackground());
					firstLine.setBorder(BorderFactory.createMatteBorder(1,1,0,1,colorScheme.getControlShadow()));
					secondLine.setBorder(BorderFactory.createMatteBorder(0,1,1,1,colorScheme.getControlShadow()));
				}				
	
				secondLine.setMinimumSize(new Dimension((int)(17*scale),(int)(17*scale)));
			} else {
				// A hovered, unselected row gets the mouse-over background and a border in window
				// background color. Any other row turns transparent with empty borders of the same
				// width.
				if (index == mouseOverRow) {
					firstLine.setOpaque(true);
					secondLine.setOpaque(true);
					label.setForeground(colorScheme.getSelectionForeground());
					descriptionLabel.setForeground(colorScheme.getSelectionForeground());
					firstLine.setBackground(colorScheme.getMouseOverBackground());
					secondLine.setBackground(colorScheme.getMouseOverBackground());
					firstLine.setBorder(BorderFactory.createMatteBorder(1,1,0,1,colorScheme.getWindowBackground()));
					secondLine.setBorder(BorderFactory.createMatteBorder(0,1,1,1,colorScheme.getWindowBackground()));
				} else {
					firstLine.setOpaque(false);
					secondLine.setOpaque(false);
					label.setForeground(colorScheme.getControlForeground());
					descriptionLabel.setForeground(colorScheme.getControlForeground());
					firstLine.setBackground(colorScheme.getWindowBackground());
					secondLine.setBackground(colorScheme.getWindowBackground());
					firstLine.setBorder(BorderFactory.createEmptyBorder(1,1,0,1));
					secondLine.setBorder(BorderFactory.createEmptyBorder(0,1,1,1));
				}
				
				secondLine.setMinimumSize(new Dimension((int)(17*scale),(int)(17*scale)));
			}
			
			// The heading appears on the first row and wherever a row's domain differs from the
			// row above, so domains A, A, B get headings on rows 0 and 2 only.
			if (showDomainLabel) {
				if (index == 0) {
					domainLabel.setText(folderObject.getDomain());
				} else {
					ExsoFormFolderObject refFolder = (ExsoFormFolderObject)list.getModel().getElementAt(index-1);
					if (!refFolder.getDomain().equals(folderObject.getDomain()))
						domainLabel.setText(folderObject.getDomain());
				}
				domainLabel.revalidate();
			}
			
		}
		// A value that is not a folder object gets the same panel back with the previous row's
		// contents, apart from the cleared heading and the reset description font and color.
		return this;
	}
	
	/**
	 * Only stores the index; the list has to be repainted before the hover style moves.
	 */
	public void setMouseOverRow(int mouseOverRow) {
		this.mouseOverRow = mouseOverRow;
	}
	
	public void showDomainLabel(boolean showDomainLabel) {
		this.showDomainLabel = showDomainLabel;
	}
}
