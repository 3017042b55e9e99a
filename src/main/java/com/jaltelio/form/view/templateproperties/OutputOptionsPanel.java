/*
 * Shows a WorkflowModel as a graph of the NetBeans Visual Library: every step becomes a movable,
 * resizable node rendering a WorkflowStepPanel, with an input and an output pin, and each step's
 * output is linked by an arrow to the next step's input. The nested scene creates the widgets when
 * nodes, pins and edges are added. setModel builds the scene, places a satellite overview on the
 * left and the full view on the right of a split pane, then arranges the nodes with a grid layout.
 * The panel stays empty until setModel is called.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.form.model.workflow.WorkflowModel;
import com.jaltelio.form.model.workflow.WorkflowStep;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.form.view.templateproperties.workflow.WorkflowStepPanel;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.anchor.Anchor;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.anchor.AnchorShape;
import org.netbeans.api.visual.graph.GraphPinScene;
import org.netbeans.api.visual.graph.layout.GridGraphLayout;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.layout.SceneLayout;
import org.netbeans.api.visual.router.RouterFactory;
import org.netbeans.api.visual.widget.ComponentWidget;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.ImageWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Widget;

public class OutputOptionsPanel extends JPanel {
	/**
	 * Node, edge and pin keys are plain strings; nodes go on mainLayer and edges on
	 * connectionLayer, which is added second and so is painted above the nodes.
	 */
	class WorkflowGraphPinScene extends GraphPinScene<String, String, String> {
		private LayerWidget mainLayer = new LayerWidget(this);
		private LayerWidget connectionLayer;

		/**
		 * Konstruktor (default).
		 */
		public WorkflowGraphPinScene() {
			addChild(mainLayer);
			connectionLayer = new LayerWidget(this);
			addChild(connectionLayer);
		}

		/**
		 * Setzt den Quell-Anker einer Verbindung auf den angegebenen Pin.
		 */
		@Override
		protected void attachEdgeSourceAnchor(String edge, String oldPin,
				String pin) {
			ConnectionWidget c = (ConnectionWidget) findWidget(edge);
			Widget widget = findWidget(pin);
			Anchor a = AnchorFactory.createRectangularAnchor(widget);
			c.setSourceAnchor(a);
		}

		/**
		 * Besides anchoring to the pin, colors the connection red with a 2 pixel stroke once its
		 * target is known.
		 */
		@Override
		protected void attachEdgeTargetAnchor(String edge, String oldPin,
				String pin) {
			ConnectionWidget c = (ConnectionWidget) findWidget(edge);
			c.setLineColor(PredefinedColors.COLOR_RED.getColor());
			c.setStroke(new BasicStroke(2));
			Widget widget = findWidget(pin);
			Anchor a = AnchorFactory.createRectangularAnchor(widget);
			c.setTargetAnchor(a);
		}

		/**
		 * The orthogonal router routes around the widgets of both layers, and the filled triangle
		 * marks the target end.
		 */
		@Override
		protected Widget attachEdgeWidget(String edge) {
			ConnectionWidget widget = new ConnectionWidget(this);
			widget.setTargetAnchorShape(AnchorShape.TRIANGLE_FILLED);
			widget.setRouter(RouterFactory
					.createOrthogonalSearchRouter(new LayerWidget[] {
							mainLayer, connectionLayer }));
			connectionLayer.addChild(widget);
			return widget;
		}

		/**
		 * Erzeugt das Widget für einen Workflow-Schritt.
		 */
		@Override
		protected Widget attachNodeWidget(String node) {
			// The panel starts without a step; addScene fetches it from the widget and assigns the
			// step afterwards. Every node starts at (100, 100) until the scene layout moves it.
			WorkflowStepPanel workflowStepPanel = new WorkflowStepPanel();
			ComponentWidget widget = new ComponentWidget(this,
					workflowStepPanel);
			widget.getActions().addAction(ActionFactory.createMoveAction());
			widget.getActions().addAction(ActionFactory.createResizeAction());
			widget.setBorder(BorderFactory.createLineBorder(
					PredefinedColors.COLOR_BLUE.getColor(), 5));
			mainLayer.addChild(widget);
			widget.setPreferredLocation(new Point(100, 100));
			return widget;
		}

		protected Widget attachNodeWidget(String node, WorkflowStep step) {
			WorkflowStepPanel workflowStepPanel = new WorkflowStepPanel();
			workflowStepPanel.setWorkflowStep(step);
			ComponentWidget widget = new ComponentWidget(this,
					workflowStepPanel);
			widget.getActions().addAction(ActionFactory.createMoveAction());
			widget.getActions().addAction(ActionFactory.createResizeAction());
			widget.setBorder(BorderFactory.createLineBorder(
					PredefinedColors.COLOR_BLUE.getColor(), 5));
			mainLayer.addChild(widget);
			widget.setPreferredLocation(new Point(100, 100));
			return widget;
		}

		@Override
		protected Widget attachPinWidget(String node, String pin) {
			// The pin is a 16 by 16 icon added inside the node's widget; the cast holds because
			// attachNodeWidget returns a ComponentWidget.
			ImageWidget widget = new ImageWidget(this,
					colorScheme.getSynchronousLoadingSvgImage(
							"navigate_up.svg", new Dimension(16, 16)));
			ComponentWidget n = (ComponentWidget) findWidget(node);
			n.addChild(widget);
			return widget;
		}
	}

	// Attribute
	private FormFrame parentFrame = null;
	private Translator translator = Translator.getInstance();
	private ColorScheme colorScheme = SchemeManager.getInstance()
			.getColorScheme(GUIsettings.getColorScheme());

	private JSplitPane splitPane = new JSplitPane();

	public OutputOptionsPanel(FormFrame parentFrame) {
		super();
		try {
			this.parentFrame = parentFrame;
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	/**
	 * Initialisiert die Klasse und belegt Default-Einstellungen.
	 */
	private void init() throws Exception {
		this.setBackground(colorScheme.getWindowBackground());
		this.setLayout(new BorderLayout());
		// The split pane is only configured here; addScene puts it into the panel.
		splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);

	}

	/**
	 * Each call builds a new scene and replaces both sides of the split pane; failures are shown
	 * through ErrorHandler.
	 */
	public void setModel(WorkflowModel workflowModel) {
		try {
			// Scene setzen
			addScene(workflowModel);
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}

	private void addScene(WorkflowModel workflowModel) throws Exception {

		this.add(splitPane, BorderLayout.CENTER);
		// Zugriff auf Scene und Pane
		JScrollPane satellitePane = new JScrollPane();
		JScrollPane scenePane = new JScrollPane();

		splitPane.setLeftComponent(satellitePane);
		splitPane.setRightComponent(scenePane);

		WorkflowGraphPinScene scene = new WorkflowGraphPinScene();

		satellitePane.getViewport().add(scene.createSatelliteView());
		scenePane.getViewport().add(scene.createView());

		// Graph
		WorkflowStep[] steps = workflowModel.getSteps();
		// Edges are registered before any node, named "Edge 1" up to "Edge n-1", one per link
		// between neighbouring steps; a model with 0 or 1 steps gets none.
		for (int i = 1; i < steps.length; i++)
			scene.addEdge("Edge " + i);
		for (int i = 0; i < steps.length; i++) {
			// The index prefix keeps node keys distinct when two steps share a name; the pin keys
			// carry the index for the same reason.
			String nodeName = i + " " + steps[i].getName();
			String inputPinName = "Input " + i;
			String outputPinName = "Output " + i;
			// addNode returns the widget made by attachNodeWidget, so the cast and getComponent
			// yield its WorkflowStepPanel.
			ComponentWidget widget = (ComponentWidget) scene.addNode(nodeName);
			WorkflowStepPanel stepPanel = (WorkflowStepPanel) widget
					.getComponent();
			stepPanel.setWorkflowStep(steps[i]);
			widget.setPreferredSize(new Dimension(240, 380));
			scene.addPin(nodeName, inputPinName);
			scene.addPin(nodeName, outputPinName);

			// Ausgang des vorigen Schritts mit Eingang dieses Schritts verbinden
			if (i > 0) {
				// The previous output pin already exists from the prior iteration. Example with
				// three steps: Edge 1 joins Output 0 to Input 1, and Edge 2 joins Output 1 to
				// Input 2.
				String edgeName = "Edge " + i;
				String lastOutputPinName = "Output " + (i - 1);
				scene.setEdgeSource(edgeName, lastOutputPinName);
				scene.setEdgeTarget(edgeName, inputPinName);
			}
		}

		SceneLayout sceneLayout;
		GridGraphLayout layout = new GridGraphLayout();
		// Places the nodes in a grid, replacing the shared start position given in
		// attachNodeWidget.
		sceneLayout = LayoutFactory.createSceneGraphLayout(scene, layout);
		sceneLayout.invokeLayout();
	}
}
