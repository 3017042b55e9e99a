/*
 * Shows one form panel inside a scrollable, zoomable and rotatable view with a workflow-step
 * column header above it. addFormPanel wraps the form panel and a FakePanel built from it in two
 * transform layers that share one zoom and rotation, stacked with a filler panel in an auxiliary
 * panel set as the viewport's view. Write protection swaps which layer is visible and turns the
 * viewport background red on the next validate. Dragging the mouse over the panels scrolls the
 * view, and the custom viewport handles file drops.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.model.workflow.WorkflowModel;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.workbench.ScrollPaneColumnHeader;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.VerticalFlowLayout;
import com.jaltelio.swingx.jxlayer.plaf.ext.TransformUI;
import com.jaltelio.swingx.jxlayer.plaf.ext.transform.DefaultTransformModel;
import com.jaltelio.swingx.jxlayer.plaf.ext.transform.QualityHints;
import com.jaltelio.swingx.jxlayer.plaf.ext.transform.TransformRPMImpl;
import com.jaltelio.swingx.jxlayer.plaf.ext.transform.TransformUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Scrollpane for FormPanels. Contains an additional FakePanel for write protection and a ScrollPaneColumnHeader
 *
 * @see ScrollPaneColumnHeader
 */
@SuppressWarnings("serial")
public class FormScrollPane extends ContentScrollPane {

    /**
     * Re-read in validate so a changed color scheme takes effect.
     */
    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
    private JXLayer<JComponent> formLayer;
    private DefaultTransformModel formModel;
    private JXLayer<JComponent> fakeLayer;
    private DefaultTransformModel fakeModel;
    /**
     * Custom viewport that also handles file drops and needs the form panel and frame passed on to
     * it.
     */
    private FormViewport viewport = new FormViewport();
    /**
     * Vertical stack of form layer, fake layer and fill panel; it becomes the viewport's view.
     */
    private JPanel auxPanel = new JPanel();
    /**
     * Blank space below the form, resized with the zoom so the form can be scrolled past its end.
     */
    private JPanel fillPanel = new JPanel();
    private FormFrame formFrame = null;
    private FormPanel formPanel = null;
    private FakePanel fakePanel = null;
    private ScrollPaneColumnHeader columnHeader = null;
    private ContentManager contentManager = ContentManager.getInstance();
    /**
     * Percent; 100 means scale 1.0.
     */
    private int zoomFactor = 100;
    private boolean writeProtected = false;

    /**
     * Constructor
     */
    public FormScrollPane() {
        super();

        try {
            init();
        } catch (Throwable thr) {
            new ErrorHandler("Exception initializing FormScrollPane", thr).show();
        }
    }

    /*
     * Baut die GUI auf
     */
    private void init() throws Exception {
        // The header must exist before setColumnHeaderView below and before addFormPanel, clear or
        // validate use it.
        columnHeader = new ScrollPaneColumnHeader();
        this.getVerticalScrollBar().setUnitIncrement(8);
        auxPanel.setOpaque(false);
        auxPanel.setLayout(new VerticalFlowLayout(false, false));
        auxPanel.addMouseMotionListener(dragListener);
        this.setBorder(null);
        this.setViewport(viewport);
        this.setAutoscrolls(true);
        this.setColumnHeaderView(columnHeader);
        // Done last, once this viewport is installed in the scroll pane.
        viewport.initDropTarget();
    }


    /*
     * Fügt ein FormPanel hinzu.
     */
    public void addFormPanel(FormPanel formPanel) {
        // Stored first because the listeners and write-protection logic below read it.
        this.formPanel = formPanel;
        viewport.setFormPanel(formPanel);
        formPanel.addMouseMotionListener(dragListener);
        fillPanel.setOpaque(false);
        // Initial gap of 250 pixels; resizeFillPanel later sets it to twice the zoom factor.
        fillPanel.setPreferredSize(new Dimension(10, 250));

        // Anzeige anpassen
        double scale;
        scale = zoomFactor;
        // For example, zoom 125 becomes scale 1.25.
        scale = scale / 100;  // zoom / 100;

        formPanel.addComponentListener(new ComponentListener() {

            @Override
            public void componentHidden(ComponentEvent e) {

            }

            @Override
            public void componentShown(ComponentEvent e) {

            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentResized(ComponentEvent e) {
                // The fake panel mirrors the form's size only while protection is on; otherwise it
                // is hidden and left as it is.
                if (writeProtected) {
                    fakePanel.setSize(e.getComponent().getSize());
                    fakePanel.setPreferredSize(e.getComponent().getPreferredSize());
                    fakePanel.refresh();
                    fakePanel.revalidate();
                    fakePanel.repaint();
                }
            }

        });

        // Form Layer
        if (ExsoFormSession.getDebugMode()) ExsoFormSession.addDebugMessage("creating formLayer");

        // Both layers get the same starting scale so they stay aligned when one replaces the
        // other.
        formLayer = TransformUtils.createTransformJXLayer(formPanel, scale, new QualityHints());
        formModel = (DefaultTransformModel) ((TransformUI) formLayer.getUI()).getModel();
        formModel.setScaleToPreferredSize(false);
        formModel.setPreserveAspectRatio(true);
        // The static flag is reset to false after each layer is created.
        TransformRPMImpl.hack = false;
        auxPanel.add(formLayer);
        // fakePanel
        if (ExsoFormSession.getDebugMode()) ExsoFormSession.addDebugMessage("creating fakeLayer");

        fakePanel = new FakePanel(formPanel);
        fakePanel.addMouseMotionListener(dragListener);
        fakeLayer = TransformUtils.createTransformJXLayer(fakePanel, scale, new QualityHints());
        fakeModel = (DefaultTransformModel) ((TransformUI) fakeLayer.getUI()).getModel();
        fakeModel.setScaleToPreferredSize(false);
        fakeModel.setPreserveAspectRatio(true);

        TransformRPMImpl.hack = false;
        auxPanel.add(fakeLayer);
        if (ExsoFormSession.getDebugMode()) ExsoFormSession.addDebugMessage("beide Layer fertig.");
        // In design mode protection is switched off, which hides the fake layer and shows the form
        // layer.
        if (formPanel.isInDesignMode()) {
            applyWriteProtection(false);
        }
        auxPanel.add(fillPanel);
        viewport.setView(auxPanel);
        viewport.revalidate();
        // Without a loaded template the header keeps its current steps.
        if (contentManager.getFormTemplate() != null) {
            WorkflowModel workflowModel = contentManager.getFormTemplate().getWorkflowModel();
            columnHeader.setWorkflowSteps(workflowModel.getStepsVector());
            columnHeader.setCurrentStep(contentManager.getCurrentStep());
        }

        this.revalidate();
    }

    /*
     * Gibt das FormPanel zurück.
     */
    public FormPanel getFormPanel() {
        return formPanel;
    }

    /**
     * Registriert das Eltern-Frame
     */
    public void setFormFrame(FormFrame formFrame) {
        this.formFrame = formFrame;
        viewport.setFormFrame(formFrame);
    }

    /**
     * Liefert das Eltern-Frame zurück
     */
    public FormFrame getFormFrame() {
        return formFrame;
    }

    /*
     * Setzt das Panel zurück.
     */
    public void clear() {
        // Removes both layers and the fill panel; addFormPanel rebuilds them.
        auxPanel.removeAll();
        formPanel = null;
        viewport.setFormPanel(null);
        columnHeader.setWorkflowSteps(new Vector<>());
        this.revalidate();
    }

    /*
     * Aktualisiert Farbschema, Hintergrund und FormPanel
     */
    public void validate() {
        colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
        columnHeader.setCurrentStep(contentManager.getCurrentStep());
        if (writeProtected) {
            viewport.setBackground(PredefinedColors.COLOR_RED.getColor());
        } else {
            viewport.setBackground(colorScheme.getDesktopBackground());
        }

        // After clear the aux panel is empty and the form panel is null, so the form is only
        // validated while one is present.
        if (auxPanel.getComponentCount() > 0) {
            this.getFormPanel().validate();
        }
        super.validate();
    }


    public void setZoomFactor(int zoomFactor) {
        this.zoomFactor = zoomFactor;
        double scale;
        scale = zoomFactor;
        scale = scale / 100;
        // The zoom is stored even without a form, and addFormPanel uses it for the next one.
        if (getFormPanel() != null) {
            formModel.setScale(scale);
            fakeModel.setScale(scale);
            getFormPanel().setZoomFactor(zoomFactor);
            resizeFillPanel();
        }
    }

    public void setRotation(int nValue) {
        if (getFormPanel() != null) {
            formModel.setQuadrantRotation(nValue);
            fakeModel.setQuadrantRotation(nValue);
            // Shrinks the filler and lays out once so the rotated size is computed without the old
            // gap, then restores the gap.
            fillPanel.setPreferredSize(new Dimension(10, 10));
            fillPanel.setSize(new Dimension(10, 10));
            this.revalidate();
            this.repaint();
            resizeFillPanel();
        }
    }

    public int getRotation() {
        // Requires addFormPanel to have run, since formModel is created there.
        return formModel.getQuadrantRotation();
    }

    public void resizeFillPanel() {
        // For example, zoom 150 gives a 300-pixel gap and zoom 50 gives 100 pixels.
        double nHeight = 2 * zoomFactor;
        fillPanel.setPreferredSize(new Dimension(10, (int) nHeight));
        fillPanel.setSize(new Dimension(10, (int) nHeight));
        this.getViewport().revalidate();
        this.revalidate();
        this.repaint();
    }


    /*
     * Schreibschutz de/aktivieren
     */
    public void applyWriteProtection(boolean b) {
        // Requires addFormPanel to have run, since both layers and the fake panel are created
        // there. Exactly one of the two layers is visible afterwards.
        writeProtected = b;
        fakeLayer.setVisible(b);
        formLayer.setVisible(!b);
        if (formPanel != null) {
            formPanel.validate();
        }
        fakePanel.validate();
        viewport.revalidate();
        viewport.repaint();
        fakePanel.setArmed(b);
    }

    public boolean isWriteProtected() {
        return writeProtected;
    }

    public void setColumnHeaderVisible(boolean isColumnHeaderVisible) {
        // Removed first so the header is never installed twice.
        this.setColumnHeaderView(null);
        if (isColumnHeaderVisible) {
            this.setColumnHeaderView(columnHeader);
        }
        this.revalidate();
    }

    /* Scrollen durch Ziehen mit der Maus: */
    private Point oldKoord = new Point(0, 0);

    private MouseMotionListener dragListener = new MouseMotionListener() {

        public void mouseMoved(MouseEvent e) {
        }

        @SuppressWarnings("deprecation")
        public void mouseDragged(MouseEvent e) {

            JScrollBar horizontalBar = getHorizontalScrollBar();
            JScrollBar verticalBar = getVerticalScrollBar();

            int nX = e.getXOnScreen();
            int nY = e.getYOnScreen();

            // Moves opposite to the mouse, like pulling the page: from a previous x of 100, a new
            // x of 93 (less than 95) adds 16 to the horizontal bar. Moves of 5 pixels or less per
            // event do not scroll.
            if (nX < oldKoord.x - 5) {
                horizontalBar.setValue(horizontalBar.getValue() + 16);
            } else if (nX > oldKoord.x + 5) {
                horizontalBar.setValue(horizontalBar.getValue() - 16);
            }

            if (nY < oldKoord.y - 5) {
                verticalBar.setValue(verticalBar.getValue() + 16);
            } else if (nY > oldKoord.y + 5) {
                verticalBar.setValue(verticalBar.getValue() - 16);
            }

            // Updated on every event, even when no scroll occurred.
            oldKoord = new Point(nX, nY);
        }
    };

    /**
     * Lets callers redraw the protective overlay after the form content changes.
     */
    public void refreshFakePanel() {
        fakePanel.validate();
        fakePanel.repaint();
    }
}
