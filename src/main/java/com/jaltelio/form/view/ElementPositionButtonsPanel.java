/*
 * Builds a small, non-floating toolbar with left, right, up and down buttons that move the
 * selected element of the selected template part of the FormFrame's template. Each button's
 * listener does the same steps. It reads the selected part index, then reads the element's grid
 * position from the displayed FormPanelPart and computes a target cell. It moves the element in
 * the template, then hands the template back to the frame so the view is rebuilt. Finally it
 * reselects the part and the element at its new cell, so the selection follows the moved element.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.ElementPositionProperties;
import com.jaltelio.form.model.FormTemplate;
import com.jaltelio.form.view.components.FormPanel;
import com.jaltelio.form.view.components.FormPanelPart;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JToolBar;

public class ElementPositionButtonsPanel extends JToolBar {

	/**
	 * Resolved once, when the panel is created, from the scheme configured in GUIsettings; it
	 * supplies the white SVG icons and the toolbar colors.
	 */
	private ColorScheme	colorScheme	= SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

	private FormFrame	formFrame	= null;

	private NakedButton	upButton;
	private NakedButton	downButton;
	private NakedButton	leftButton;
	private NakedButton	rightButton;

	private JToolBar	thisPanel			= this;
	/**
	 * Repaints the whole owning frame whenever the pointer leaves a component this adapter is
	 * registered on.
	 */
	private MouseAdapter mouseAdapter	= new MouseAdapter() {
							@Override
							public void mouseExited(MouseEvent e) {
								formFrame.repaint();
							}
						};

	/**
	 * Any exception thrown while building the buttons is shown through ErrorHandler instead of
	 * propagating, so the constructor always returns, possibly with a partly built toolbar.
	 */
	public ElementPositionButtonsPanel(FormFrame formFrame) {
		this.formFrame = formFrame;
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception {
		// Icon and button sizes grow with the GUI scale, e.g. scale 1.5 gives 27-pixel icons here
		// and 33-pixel buttons below, so the icon keeps a margin inside its button.
		int iconSize = (int) (18.0 * GUIsettings.getScale());
		upButton = new NakedButton(colorScheme.getWhiteSvgIcon("navigate_up.svg",
				new Dimension(iconSize, iconSize)));
		downButton = new NakedButton(colorScheme.getWhiteSvgIcon("navigate_down.svg",
				new Dimension(iconSize, iconSize)));
		leftButton = new NakedButton(colorScheme.getWhiteSvgIcon("navigate_left.svg",
				new Dimension(iconSize, iconSize)));
		rightButton = new NakedButton(colorScheme.getWhiteSvgIcon("navigate_right.svg",
				new Dimension(iconSize, iconSize)));

		setRollover(true);
		setFloatable(false);
		setBackground(colorScheme.getBackgroundColor3());
		setForeground(colorScheme.getForegroundColor3());

		// left button
		int buttonSize = (int) (22.0 * GUIsettings.getScale());
		// Moves the element one column left, wrapping from column 0 to the last column
		// (columnCount - 1).
		leftButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int nPartIndex = formFrame.getFormTemplate().getSelectedPartIndex();
				if (nPartIndex > -1) {
					FormPanelPart panelPart = formFrame.getFormScrollPane().getFormPanel().getSelectedPart();
					int nMaxX = panelPart.getColumnCount() - 1;

					ElementPositionProperties positionProperties = panelPart.getPositionProperties(panelPart.getSelectedElement());
					int nTargetX = positionProperties.getPositionX() - 1;
					if (nTargetX < 0) {
						nTargetX = nMaxX;
					}

					// Only the wrapped-to-last-column case is refused, and only for an element as
					// wide as the part. Example with 4 columns: x=0 wraps to 3, and a width of 4
					// shows the hint without moving.
					if (nTargetX >= nMaxX && positionProperties.getWidth() >= panelPart.getColumnCount()) {
						new Hinweis(Translator.getInstance().translate("Element zu breit zum horizontalen Verschieben!")).show();
					}
					else {
						String elementUID = panelPart.getSelectedElement().getElementUID();
						formFrame.getFormTemplate().getSelectedTemplatePart().moveElementTo(elementUID, nTargetX, positionProperties.getPositionY());
						// Passing the same template back makes the frame rebuild its form panel
						// from the changed template.
						formFrame.setFormTemplate(formFrame.getFormTemplate());
						FormPanel formPanel = formFrame.getFormScrollPane().getFormPanel();
						if (formPanel != null) {
							formPanel.revalidate();
							// The part is fetched again after reselecting it by index instead of
							// reusing panelPart, because the display was rebuilt from the
							// template.
							formFrame.getFormScrollPane().getFormPanel().selectPartForDesign(nPartIndex);
							// The old position object is updated to the new cell so it can serve
							// as the lookup key for selecting the moved element in the rebuilt
							// part.
							positionProperties.setPositionX(nTargetX);
							FormPanelPart newPanelPart = formFrame.getFormScrollPane().getFormPanel().getSelectedPart();
							newPanelPart.selectElement(newPanelPart.getElementAt(positionProperties), false);
						}
					}
				}
			}
		});
		// Preferred, minimum and maximum sizes are all equal so the toolbar layout neither
		// stretches nor shrinks the button.
		leftButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
		leftButton.setMinimumSize(new Dimension(buttonSize, buttonSize));
		leftButton.setMaximumSize(new Dimension(buttonSize, buttonSize));

		// Buttons are added in the order left, right, up, down, which is the order they appear in
		// the toolbar.
		add(leftButton);

		// right button
		rightButton.addActionListener(new ActionListener() {
			// Moves the element one column right, wrapping past the last column back to column 0,
			// e.g. with 4 columns x=3 gives 4, which exceeds 3 and becomes 0.
			public void actionPerformed(ActionEvent e) {
				int nPartIndex = formFrame.getFormTemplate().getSelectedPartIndex();

				if (nPartIndex > -1) {
					FormPanelPart panelPart = formFrame.getFormScrollPane().getFormPanel().getSelectedPart();
					String elementUID = panelPart.getSelectedElement().getElementUID();
					int nMaxX = panelPart.getColumnCount() - 1;

					ElementPositionProperties positionProperties = panelPart.getPositionProperties(panelPart.getSelectedElement());
					// Any element at least as wide as the part is refused with a hint before a
					// target is computed, whatever its current column.
					if (positionProperties.getWidth() < panelPart.getColumnCount()) {
						int nTargetX = positionProperties.getPositionX() + 1;
						if (nTargetX > nMaxX) {
							if (ExsoFormSession.getDebugMode()) {
								ExsoFormSession.addDebugMessage("Position " + String.valueOf(nTargetX) + " \u00fcberschreitet maximale Breite " + String.valueOf(nMaxX) + " f\u00fcr Element " + elementUID);
							}
							nTargetX = 0;
						}
						FormTemplate formTemplate = formFrame.getFormTemplate();
						formTemplate.getSelectedTemplatePart().moveElementTo(elementUID, nTargetX, positionProperties.getPositionY());
						formFrame.setFormTemplate(formTemplate);
						FormPanel formPanel = formFrame.getFormScrollPane().getFormPanel();
						if (formPanel != null) {
							formPanel.revalidate();
							formFrame.getFormScrollPane().getFormPanel().selectPartForDesign(nPartIndex);
							positionProperties.setPositionX(nTargetX);
							FormPanelPart newPanelPart = formFrame.getFormScrollPane().getFormPanel().getSelectedPart();
							newPanelPart.selectElement(newPanelPart.getElementAt(positionProperties), false);
						}
					}
					else {
						new Hinweis("Element zu breit zum horizontalen Verschieben!").show(); 
					}
				}
			}
		});
		rightButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
		rightButton.setMinimumSize(new Dimension(buttonSize, buttonSize));
		rightButton.setMaximumSize(new Dimension(buttonSize, buttonSize));

		add(rightButton);

		// up button
		upButton.addActionListener(new ActionListener() {
			// Moves the element up by its own height rather than by one row, e.g. y=5 with height
			// 2 moves to y=3.
			public void actionPerformed(ActionEvent e) {
				int nPartIndex = formFrame.getFormTemplate().getSelectedPartIndex();
				if (nPartIndex > -1) {
					FormPanelPart panelPart = formFrame.getFormScrollPane().getFormPanel().getSelectedPart();
					
					ElementPositionProperties positionProperties = panelPart.getPositionProperties(panelPart.getSelectedElement());
					int nTargetY = positionProperties.getPositionY() - positionProperties.getHeight();
					
					String elementUID = panelPart.getSelectedElement().getElementUID();
					formFrame.getFormTemplate().getSelectedTemplatePart().moveElementTo(elementUID, positionProperties.getPositionX(), nTargetY);
					formFrame.setFormTemplate(formFrame.getFormTemplate());
					FormPanel formPanel = formFrame.getFormScrollPane().getFormPanel();
					if (formPanel != null) {
						formPanel.revalidate();
						formFrame.getFormScrollPane().getFormPanel().selectPartForDesign(nPartIndex);
						positionProperties.setPositionY(nTargetY);
						FormPanelPart newPanelPart = formFrame.getFormScrollPane().getFormPanel().getSelectedPart();
						newPanelPart.selectElement(newPanelPart.getElementAt(positionProperties), false);
					}
				}
			}
		});
		upButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
		upButton.setMinimumSize(new Dimension(buttonSize, buttonSize));
		upButton.setMaximumSize(new Dimension(buttonSize, buttonSize));

		add(upButton);

		// down button
		downButton.addActionListener(new ActionListener() {
			// Moves the element down one row, skipping one extra row when that next cell in the
			// same column is already occupied.
			public void actionPerformed(ActionEvent e) {
				int nPartIndex = formFrame.getFormTemplate().getSelectedPartIndex();
				if (nPartIndex > -1) {
					FormPanelPart panelPart = formFrame.getFormScrollPane().getFormPanel().getSelectedPart();
					
					ElementPositionProperties positionProperties = panelPart.getPositionProperties(panelPart.getSelectedElement());
					int nTargetY = positionProperties.getPositionY() + 1;

					// A throwaway position with only x and y set is used to probe for an element
					// at the target cell, e.g. y=2 with an element at (x,3) gives target 4; only
					// one occupied row is skipped.
					ElementPositionProperties testProperties = new ElementPositionProperties();
					testProperties.setPositionX(positionProperties.getPositionX());
					testProperties.setPositionY(nTargetY);  
					if (panelPart.getElementAt(testProperties) != null) {
						nTargetY += 1;
					}

					String elementUID = panelPart.getSelectedElement().getElementUID();
					formFrame.getFormTemplate().getSelectedTemplatePart().moveElementTo(elementUID, positionProperties.getPositionX(), nTargetY);
					formFrame.setFormTemplate(formFrame.getFormTemplate());
					FormPanel formPanel = formFrame.getFormScrollPane().getFormPanel();
					if (formPanel != null) {
						formPanel.revalidate();
						formFrame.getFormScrollPane().getFormPanel().selectPartForDesign(nPartIndex);
						positionProperties.setPositionY(nTargetY);
						FormPanelPart newPanelPart = formFrame.getFormScrollPane().getFormPanel().getSelectedPart();
						newPanelPart.selectElement(newPanelPart.getElementAt(positionProperties), false);
					}
				}
			}
		});
		downButton.setPreferredSize(new Dimension(buttonSize, buttonSize));
		downButton.setMinimumSize(new Dimension(buttonSize, buttonSize));
		downButton.setMaximumSize(new Dimension(buttonSize, buttonSize));

		add(downButton);

	}

}
