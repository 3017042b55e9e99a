/*
 * Builds the concrete lookup dialog: a DatasetTable in a scroll pane above Ok and Abbrechen
 * buttons. This panel is wrapped in a transform layer for zooming and rotation unless zooming is
 * disabled by property. Ok, Enter and a double click set the result to true, while Abbrechen and
 * Escape set it to false; every one of them disposes the dialog. Callers set the dataset, show the
 * dialog, and then read getOk and getSelectedRow. Zooming scales the layer and resizes the dialog
 * from a stored base size, which setSize keeps up to date.
 */
package com.jaltelio.form.view.lookup;

import com.jaltelio.form.model.Dataset;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.jxlayer.plaf.ext.TransformUI;
import com.jaltelio.swingx.jxlayer.plaf.ext.transform.DefaultTransformModel;
import com.jaltelio.swingx.jxlayer.plaf.ext.transform.QualityHints;
import com.jaltelio.swingx.jxlayer.plaf.ext.transform.TransformUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.jxlayer.JXLayer;

public class LookupDialog extends BasicLookupDialog {
	
	private JPanel mainPanel = new JPanel();
	private JPanel buttonsPanel = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private JScrollPane tableScrollPane = new JScrollPane();
	/**
	 * A separate copy of the datasource, because the parent's field is private.
	 */
	private Datasource datasource;
	private Dataset dataset = null;
	private DatasetTable lookupTable;
	private boolean bOk = false;
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private JXLayer formLayer;
	private DefaultTransformModel formModel;
	private boolean zoomDisabled = false;
	private Dimension originalSize = null;
	private int zoomFactor = 100;

	public LookupDialog(JFrame frame, String title, boolean modal, Datasource datasource) {
		super(frame, title, modal, datasource);
		this.datasource = datasource;
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception {
		// new Boolean(String) is true only for "true", in any letter case, so a missing property
		// leaves zooming enabled.
		zoomDisabled = new Boolean(EXSOSystemFunctions.getProperty("zoom","false")).booleanValue();
		lookupTable = new DatasetTable(datasource);
		mainPanel.setLayout(new BorderLayout());
		getRootPane().setBorder(BorderFactory.createLineBorder(colorScheme.getBorderColor(),1));
		mainPanel.add(tableScrollPane,BorderLayout.CENTER);
		// At scale 1.0 the panel prefers 600x300 pixels.
		int preferredWidth = (int) (600.0 * GUIsettings.getScale());
		int preferredHeight = (int) (300.0 * GUIsettings.getScale());
		mainPanel.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		tableScrollPane.getViewport().add(lookupTable);
		mainPanel.add(buttonsPanel,BorderLayout.SOUTH);
		buttonsPanel.setLayout(new FlowLayout());
		okButton.setText("Ok");
		okButton.setMnemonic('O');
		okButton.setFocusPainted(false);
		okButton.setPreferredSize(new Dimension(94,21));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bOk = true;
				dispose();
			}
		});
		buttonsPanel.add(okButton);
		cancelButton.setText("Abbrechen");
		cancelButton.setMnemonic('A');
		cancelButton.setFocusPainted(false);
		cancelButton.setPreferredSize(new Dimension(94,21));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bOk = false;
				dispose();
			}
		});
		buttonsPanel.add(cancelButton);
		tableScrollPane.getViewport().setBackground(SystemColor.window);
		// The layer and its model are created even when zooming is disabled, because
		// setZoomFactor, setQuadrantRotation and setSize use them unconditionally.
		formLayer = TransformUtils.createTransformJXLayer(mainPanel, 1.0, new QualityHints());
		formModel = (DefaultTransformModel) ((TransformUI) (Object) formLayer.getUI()).getModel();
		// The transformed content scales to the layer's preferred size and keeps its aspect ratio.
		formModel.setScaleToPreferredSize(true);
		formModel.setPreserveAspectRatio(true);
		if (zoomDisabled) {
			add(mainPanel,BorderLayout.CENTER);
		} else {
			add(formLayer,BorderLayout.CENTER);
		}
		// setUndecorated throws once the dialog is displayable, so it has to come before pack.
		setUndecorated(true);
		lookupTable.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					bOk = false;
					dispose();
				} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Consuming Enter keeps JTable's own Enter binding from moving the selection
					// to the next row before getSelectedRow is read.
					e.consume();
					bOk = true;
					dispose();
				}
			}
		});
		lookupTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only exactly two clicks accept the selection; a single click just selects, and
				// three or more do nothing.
				switch (e.getClickCount()) {
				case 2:
					bOk = true;
					dispose();
					break;
				}
			}
		});
		pack();
		// Recorded after pack, so the packed size is the base for the first zoom.
		originalSize = getSize();
		// Print Screen is handled only while the table has keyboard focus.
		lookupTable.addKeyListener(getHotkeyAdapter());
	}
	
	public boolean getOk() {
		return bOk;
	}
	
	public int getSelectedRow() {
		// This is a view row index, or -1 when nothing is selected; no sorter is installed here.
		return lookupTable.getSelectedRow();
	}

	public void setDataset(Dataset dataset) {
		this.dataset	= dataset;
		lookupTable.setDataset(dataset);
	}
	
	public Dataset getDataset() {
		return dataset;
	}
	
	public void setFontSize(int nFontSize) {
		lookupTable.setFontSize(nFontSize);
	}
	
	public void setZoomFactor(int zoomFactor) {
		if (zoomFactor == 0) {
			// A zoom factor of 0 is treated as 100 percent.
			zoomFactor = 100;
		}
		this.zoomFactor = zoomFactor;
		double scale = (double) zoomFactor;
		scale = scale / 100.0;
		// The scale is set even when zooming is disabled, although the layer is not shown in that
		// case.
		formModel.setScale(scale);
		if (!zoomDisabled) {
			if (originalSize != null) {
				// For example 150 percent of 600x300 gives 900x450; the base is kept across the
				// overridden setSize, so zoom steps do not compound and 100 percent restores it.
				Dimension baseSize = originalSize;
				// Integer arithmetic truncates, so 125 percent of a width of 601 gives 751.
				int nWidth = zoomFactor * baseSize.width / 100;
				int nHeight = zoomFactor * baseSize.height / 100;
				this.setSize(new Dimension(nWidth,nHeight));
				originalSize = baseSize;
			}
		}
	}
	
	public void setQuadrantRotation(int nRotation) {
		// Delegates to the transform model, which turns the content in quarter turns.
		formModel.setQuadrantRotation(nRotation);
	}
	
	public void setSize(Dimension dimension) {
		// Every resize from outside setZoomFactor becomes the new zoom base; each sets the preferred size of the layer.
		this.originalSize = dimension;
		formLayer.setPreferredSize(dimension);
		if (zoomDisabled) {
			// With zooming disabled the layer is not in the dialog, so the main panel takes the
			// size directly.
			mainPanel.setPreferredSize(dimension);
		}
		super.setSize(dimension);
		repaint();
	}
	
}
