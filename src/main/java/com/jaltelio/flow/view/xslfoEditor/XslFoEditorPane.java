/*
 * Edits an XSL-FO stylesheet held as the JDOM Document in doc, shown in two tabs: a tree with an
 * attribute table beside it, and a syntax-highlighted source pane. Switching to the first tab
 * parses the source text into doc and rebuilds the tree. Switching to the second tab serializes
 * doc back into the source pane and highlights it. Selecting a tree node stores its JDOMNode in
 * selection and fills the table, and finishing a cell edit calls writeAttributes, which rewrites
 * that element from the table rows. Dropped XML strings are parsed and inserted as child or
 * sibling of the selection, while createStylesheet and setStylesheet load content and
 * getStylesheet and getStylesheetDescriptor hand it back.
 */
package com.jaltelio.flow.view.xslfoEditor;

import com.jaltelio.flow.model.report.XslFoStylesheetDescriptor;
import com.jaltelio.swingx.AttributeComboRenderer;
import com.jaltelio.swingx.AttributeRenderer;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JToolButton;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.TableMouseMotionAdapter;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;
import com.jaltelio.xmltools.XMLConverter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.filter.ContentFilter;
import org.jdom.filter.ElementFilter;

/**
 * <p>Panel which displays a stylesheet using trees (JDOM, Swing),
 * a table (attributes) and a source view.</p>
 * <p>The stylesheet can be edited using drag and drop into the stylesheet tree.</p>
 */

public class XslFoEditorPane
    extends JPanel
    implements DragSourceListener, DragGestureListener, DropTargetListener {
  private ColorScheme colorScheme = SchemeManager.getInstance().
      getColorScheme(GUIsettings.getColorScheme());
  private Translator translator = Translator.getInstance();
  /**
   * Lets the inner editor classes pass the outer pane to the value helper panels they create,
   * which then call back into setAttributeValue or setAttributes.
   */
  private XslFoEditorPane thisPanel = this;
  private JSplitPane mainSplitPane = new JSplitPane();
  private JFOToolbox foToolbox = new JFOToolbox();
//	EditorTab
  private JTabbedPane editorTabbedPane = new JTabbedPane();
  private JSplitPane attributeSplitPane = new JSplitPane();
  private JScrollPane editorScrollPane = new JScrollPane();
//	StylesheetEditor
  protected DefaultTreeModel treeModel = null;
  /**
   * Each node of this tree is a NameNode whose user object EventHandler casts to JDOMNode, so
   * every node put into treeModel must carry such a wrapper.
   */
  private JTree editorTree = new JTree();
  private XslFoTreeRenderer editorTreeRenderer = new XslFoTreeRenderer();
//  Attributes
  private JPanel attributesPanel = new JPanel();
  private JXLabel nodeLabel = new JXLabel();
  private JScrollPane attributeScrollPane = new JScrollPane();
  /**
   * writeAttributes reads column 0 as the attribute name and column 1 as its value, so this order
   * must match the two column editors set up in init.
   */
  private Object[] oColumnNames = new Object[] {
      "Attribut", "Wert"
  };
  /**
   * Holds one (name, value) row per attribute of the selected element; a row named "text" stands
   * for the element's normalized text content, not for an attribute.
   */
  private DefaultTableModel attributesModel = new DefaultTableModel(
      oColumnNames, 0);
  /**
   * Replaced wholesale by fillAttributeCombo with the XSL or FO name list and set on jCB_Value, so
   * the name column offers names that fit the selected element's prefix.
   */
  protected DefaultComboBoxModel attributeComboModel =
      new DefaultComboBoxModel();
  private JTable attributesTable = new JTable();
//	Quelltexteditor
  private JScrollPane sourceScrollPane = new JScrollPane();
  private JTextPane sourceTextPane = new JTextPane();
  /**
   * Set by createNode on each Element so that String content met afterwards gets that element as
   * parent; an element must pass through createNode before its strings do.
   */
  private Element lastElement = null;
  /**
   * Names of decimal-format elements, gathered by buildTree and AttributeAssistent, cleared in
   * createStylesheet and read by getDecFormats and when picking the next free fN name.
   */
  private ArrayList lDecFormats = new ArrayList();
//
  private JLabel stylesheetNameLabel = new JLabel();
  private JToolBar stylesheetToolbar = new JToolBar();
  private JToolButton dropElementButton = new JToolButton(27, "row_deleted.gif",
      'L', "Element/Attribut l\u00f6schen (Alt + l)");
  private JToolButton expandTreeButton = new JToolButton(27, "exptree.gif",
      'K', "Baum expandieren (Alt + k)");
  private JToolButton collapseTreeButton = new JToolButton(27, "colltree.gif",
      'O', "Baum verdichten (Alt + o)");
  /**
   * The two buttons form one group in init; ReportTreeDropTargetListener reads jTB_Child to insert
   * a dropped element as child of the selection or as its next sibling.
   */
  private JToggleButton jTB_Child = new JToggleButton();
  private JToggleButton jTB_Sister = new JToggleButton();
  private JPopupMenu popupTree = new JPopupMenu();

  /**
   * The tree's own selection model, cast once in initTree; EventHandler reads the lead selection
   * path from it.
   */
  private DefaultTreeSelectionModel selectionModel;
  /**
   * JDOMNode of the node last selected in the tree; insertNode, writeAttributes, setAttributes and
   * the delete button all act on it, and it stays null until a node is selected.
   */
  private JDOMNode selection;
//	hidden Building Blocks
  private Object[] oFO = new Object[] {};
  private Object[] oXSL = new Object[] {};
  /**
   * The stylesheet being edited; it is replaced by newStylesheet or by parsing the source text in
   * doc2jdom.
   */
  private Document doc;
  private Namespace namespace;

  /**
   * Supplies the attribute names suggested for an element's qualified name; buildTable lists them
   * first, with an empty value if the element lacks them.
   */
  private FOAttributeWizard attributeWizard = new FOAttributeWizard();

//  DragAndDrop
  private DragSource ds_tree = new DragSource();
  /**
   * The drop target on the tree hands its events to ReportTreeDropTargetListener, which performs
   * the actual insert.
   */
  private DropTarget target;
//  Syntax Highlighting
  private MutableAttributeSet tagAttributes; // blue
  private MutableAttributeSet elementAttributes; // red
  private MutableAttributeSet characterAttributes; // bold
  private MutableAttributeSet cdataAttributes; // monospaced
  private Pattern partPattern;
  private Pattern namePattern;
  private Pattern attributePattern;

  /**
   * Created afresh for each formatText call over the whole text and shared by formatierePart and
   * formatiereElement, so the name and attribute matchers are repositioned per part with
   * find(start).
   */
  private Matcher partMatcher;
  private Matcher nameMatcher;
  private Matcher attributeMatcher;

  private JPanel attributesEditorPanel = new JPanel();

  private boolean styleOpen = false;
  private boolean bElementSelected = false;

  /**
   * Null until createStylesheet or setStylesheet runs; getStylesheetDescriptor dereferences it.
   */
  private XslFoStylesheetDescriptor stylesheetDescriptor = null;

  /**
   * Errors from init are shown through ErrorHandler, not thrown, so a caller can get a pane whose
   * setup stopped partway.
   */
  public XslFoEditorPane() {
    try {
      init();
    }
    catch (Exception ex) {
      new ErrorHandler(ex).show();
    }
  }

  /**
   * Builds the whole component: tree and table in a split pane next to the toolbox, the source
   * pane in a second tab, and the toolbar above. initAttributeSets and initPatterns must run here
   * before the first formatText call from a key press or a tab change.
   */
  private void init() throws Exception {

    this.setLayout(new BorderLayout());

    // Toolbox on the left, and on the right a second split holding tree and attribute panel.
    mainSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
    attributeSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
    // in a window narrower than tree and table want, both give way, not the tree alone
    attributeSplitPane.setResizeWeight(0.5);

//		Stylesheet Editor Panel
    editorTree.setDoubleBuffered(true);
    // The hidden root is the NameNode labelled with the stylesheet name; the visible top row is
    // the stylesheet's root element that buildTree adds beneath it.
    editorTree.setRootVisible(false);
    editorTree.setCellRenderer(editorTreeRenderer);
//    select element after right click
    editorTree.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        //	handle right mouse click
        if (e.isPopupTrigger()) {
          Point pt = e.getPoint();
          TreePath parentpath = editorTree.getClosestPathForLocation(pt.x, pt.y);
          DefaultMutableTreeNode parent = (DefaultMutableTreeNode) parentpath.
              getLastPathComponent();
          editorTree.setSelectionPath(parentpath);
          popupTree.show(editorTree, e.getX(), e.getY());
        }
      }
    });
    //    row heights are taken from the renderer
    editorTree.setRowHeight(0);

    // Installs the model, selection listener, drag recognizer and drop target once; later
    // stylesheets only replace the model root through setRoot.
    initTree();

    editorScrollPane.getViewport().add(editorTree);

    // Atributes
    attributesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    attributesTable.setRowHeight(21);
    attributesTable.setShowVerticalLines(false);
    attributesTable.setGridColor(Color.lightGray);
    attributesTable.setFont(GUIsettings.getSystemFont());
    // The model must be set before getColumnModel is read, because the two columns come from the
    // model's column names.
    attributesTable.setModel(attributesModel);

    TableColumnModel tcm_Atts = attributesTable.getColumnModel();
    TableColumn column = tcm_Atts.getColumn(0);
    // Caps the name column so the value column gets the remaining width.
    column.setMaxWidth(200);
//		add specific renderer for table header
    TableCellRenderer renderer = column.getHeaderRenderer();
    // Both header cells use the same decorated default renderer, set again for the value column
    // below.
    column.setHeaderRenderer(new TableCellRendererDecorator(new
        DefaultTableCellRenderer()));

    // jCB_Value is a field initialized at its declaration, and field initializers run before the
    // constructor body, so it already exists here.
    jCB_Value.setFont(GUIsettings.getSystemFont());
    jCB_Value.setBorder(null);
    jCB_Value.setRenderer(new AttributeComboRenderer());
    // The name column is edited through a combo whose model fillAttributeCombo swaps for each
    // selected element.
    ParaEditor paraEditor = new ParaEditor(jCB_Value);
    paraEditor.addCellEditorListener(new CellEditorListener() {
      // Finishing a name edit writes the whole table back into the selected element at once; a
      // cancelled edit changes nothing.
      public void editingStopped(ChangeEvent e) {
        try {
          writeAttributes();
        }
        catch (Exception ex) {
          new ErrorHandler(ex).show();
        }
      }

      public void editingCanceled(ChangeEvent e) {
      }
    });

    column.setCellEditor(paraEditor);

    AttributeRenderer attributeRenderer = new AttributeRenderer();
    column.setCellRenderer(attributeRenderer);

//		Value Column
    column = tcm_Atts.getColumn(1);
    // Caps the value column width.
    column.setMaxWidth(500);
//		add specific renderer for table header
    renderer = column.getHeaderRenderer();
    column.setHeaderRenderer(new TableCellRendererDecorator(new
        DefaultTableCellRenderer()));

    JTextField jTF_Value = new JTextField();
    jTF_Value.setBorder(null);
    jTF_Value.setFont(GUIsettings.getSystemFont());
    // Value edits are committed the same way as name edits, through writeAttributes on
    // editingStopped.
    AttValueEditor defaultCellEditor = new AttValueEditor(jTF_Value);
    defaultCellEditor.addCellEditorListener(new CellEditorListener() {
      public void editingStopped(ChangeEvent e) {
        try {
          writeAttributes();
        }
        catch (Exception ex) {
          new ErrorHandler(ex).show();
        }
      }

      public void editingCanceled(ChangeEvent e) {
      }
    });

    column.setCellEditor(defaultCellEditor);

    JTableHeader header = attributesTable.getTableHeader();
    // The same adapter that tracks motion over the header is told to deselect its columns once the
    // pointer leaves the header.
    final TableMouseMotionAdapter tmma_Atts = new TableMouseMotionAdapter(
        attributesTable);
    header.addMouseMotionListener(tmma_Atts);

    header.addMouseListener(new MouseAdapter() {
      public void mouseExited(MouseEvent e) {
        tmma_Atts.deselectColumns();
      }
    });

    // Label on top with the element's qualified name, table in the middle, and below it
    // attributesEditorPanel, where AttValueEditor places a helper panel for the attribute being
    // edited.
    attributesPanel.setLayout(new BorderLayout());
    attributesPanel.add(nodeLabel, BorderLayout.NORTH);
    attributesPanel.add(attributeScrollPane, BorderLayout.CENTER);
    attributesEditorPanel.setMinimumSize(new Dimension(140, 180));
    attributesEditorPanel.setPreferredSize(new Dimension(160, 200));
    attributesEditorPanel.setLayout(new BorderLayout());
    attributesPanel.add(attributesEditorPanel, BorderLayout.SOUTH);
    // Gives the viewport the table's background so the area below the last row matches the rows.
    attributeScrollPane.getViewport().setBackground(attributesTable.
        getBackground());
    attributeScrollPane.getViewport().add(attributesTable);

    attributeSplitPane.setLeftComponent(editorScrollPane);
    attributeSplitPane.setRightComponent(attributesPanel);

    mainSplitPane.setLeftComponent(foToolbox);
    mainSplitPane.setRightComponent(attributeSplitPane);

//		Quelltexteditor
    initAttributeSets();
    initPatterns();
    sourceTextPane.setFont(new Font("Monospaced", Font.PLAIN, 14));
    // Re-highlights lazily: any other key arms bFormat, and the next Backspace, Space or arrow key
    // runs formatText once and disarms it. Typing "abc" and then a space costs one formatText
    // call, not four.
    sourceTextPane.addKeyListener(new KeyAdapter() {
      boolean bFormat = false;

      public void keyPressed(KeyEvent e) {
        int nKey = e.getKeyCode();
        switch (nKey) {
          case KeyEvent.VK_BACK_SPACE:
          case KeyEvent.VK_SPACE:
          case KeyEvent.VK_LEFT:
          case KeyEvent.VK_UP:
          case KeyEvent.VK_RIGHT:
          case KeyEvent.VK_DOWN:
            if (bFormat) {
              formatText(sourceTextPane);
              bFormat = false;
            }
            break;
          default:
            bFormat = true;
        }
      }
    });

    sourceScrollPane.getViewport().add(sourceTextPane);

    // The change listener tests for index 0, so the Editor tab must stay first.
    editorTabbedPane.addTab("Editor", mainSplitPane);
    editorTabbedPane.addTab("Quelltext", sourceScrollPane);
    editorTabbedPane.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // The table is cleared because its rows belong to the element of the tree that doc2jdom is
        // about to replace; the root label comes from the name label's text.
        if (editorTabbedPane.getSelectedIndex() == 0) {
          setCursor(new Cursor(Cursor.WAIT_CURSOR));
          clearTableModel(attributesModel);
          doc2jdom(stylesheetNameLabel.getText());
          setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        else {
          setCursor(new Cursor(Cursor.WAIT_CURSOR));
          // Serializes the current doc into the source pane and highlights it; source edits return
          // to doc only when tab 0 is selected again.
          sourceTextPane.setText(XMLConverter.jdom2string(doc, true));

          formatText(sourceTextPane);
          setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
      }
    });

//		Toolbar
    stylesheetNameLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    // The name label uses the system font three points larger, with a 24 by 24 icon.
    stylesheetNameLabel.setFont(new Font(GUIsettings.getSystemFontName(),
                                         Font.PLAIN,
                                         GUIsettings.getSystemFontSize() + 3));
    stylesheetNameLabel.setIcon(ImageWrapperResizableIcon.getIcon(
        MyImage.getImage("applications.png"),
        new Dimension(24, 24)));
    // Removes the selected element from its parent in JDOM and its NameNode from the tree model,
    // so both views lose it together. It expects a selected node whose parent node wraps an
    // Element.
    dropElementButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Element current = (Element) selection.getParentNode().getNode();
        Element toremove = (Element) selection.getNode();
        current.removeContent(toremove);
        NameNode currentNode = (NameNode) editorTree.getSelectionPath().
            getLastPathComponent();
        NameNode parentNode = (NameNode) currentNode.getParent();
        treeModel.removeNodeFromParent(currentNode);
      }
    });

    // Expands the selected node and every node below it.
    expandTreeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        TreePath path = editorTree.getSelectionPath();
        expandTree(path);
      }
    });

    // collapseTree closes the descendants before the node itself, so reopening the node shows its
    // children closed.
    collapseTreeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        TreePath path = editorTree.getSelectionPath();
        collapseTree(path);
        editorTree.collapsePath(path);
      }
    });

    stylesheetToolbar.addSeparator(new Dimension(10, 2));
    stylesheetToolbar.add(dropElementButton);
    stylesheetToolbar.addSeparator(new Dimension(10, 2));
    stylesheetToolbar.add(expandTreeButton);
    stylesheetToolbar.add(collapseTreeButton);

    // Grouping makes the two insert modes mutually exclusive, with child mode as the default.
    ButtonGroup insertMethodGroup = new ButtonGroup();
    insertMethodGroup.add(jTB_Child);
    insertMethodGroup.add(jTB_Sister);
    jTB_Child.setSelected(true);
    jTB_Child.setIcon(MyImage.getImageIcon("newchild.gif"));
    jTB_Sister.setIcon(MyImage.getImageIcon("newnode.gif"));

    stylesheetToolbar.setFloatable(false);

    stylesheetToolbar.addSeparator(new Dimension(10, 2));
    stylesheetToolbar.add(jTB_Child);
    stylesheetToolbar.add(jTB_Sister);

    JPanel auxPanel = new JPanel();
    auxPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
    auxPanel.add(stylesheetNameLabel);
    auxPanel.add(stylesheetToolbar);

    add(auxPanel, BorderLayout.NORTH);
    add(editorTabbedPane, BorderLayout.CENTER);
  }

  /**
   * Starts with a placeholder root until a stylesheet is loaded.
   */
  private void initTree() {
    NameNode treeNode = new NameNode("kein Stylesheet ge\u00f6ffnet");
    treeModel = new DefaultTreeModel(treeNode);
    editorTree.setModel(treeModel);
    //    listen to the tree
    editorTree.setName("Stylesheet JDOM");
    editorTree.addTreeSelectionListener(new EventHandler());
    // The cast relies on JTree's default selection model being a DefaultTreeSelectionModel.
    selectionModel = (DefaultTreeSelectionModel) editorTree.getSelectionModel();

    //    create standard drags
    ds_tree.createDefaultDragGestureRecognizer(editorTree,
                                               DnDConstants.
                                               ACTION_MOVE, this);

    //  setup tree drop target
    target = new DropTarget(editorTree
                            , new ReportTreeDropTargetListener()
        );

  }

  /**
   * Wraps node in a NameNode, builds all its children into it recursively, and only then appends
   * it to treeNode. Null nodes, nodes whose toString is blank and AttributeNodes are skipped, so
   * only elements and non-blank text appear. It calls add directly rather than going through the
   * model, so no tree events fire and callers install the result with setRoot.
   */
  private void buildTree(JDOMNode node, NameNode treeNode) {
    if (node == null || node.toString().trim().equals("") ||
        node instanceof AttributeNode) {
      return;
    }
    NameNode newTreeNode = new NameNode(node);
    // Content that createNode cannot map returns null there and is skipped by the null test at the
    // top of the recursive call.
    for (Iterator i = node.iterator(); i.hasNext(); ) {
      JDOMNode newNode = createNode(i.next());
      try {
        // Records the name of each decimal-format child, so an element with name="f1" adds "f1";
        // one without a name attribute throws inside the try and is skipped.
        if (newNode.getNodeName().equals("decimal-format")) {
          Element current = (Element) newNode.getNode();
          String sName = current.getAttribute("name").getValue();
          lDecFormats.add(sName);
        }
      }
      catch (Exception e) {
      }
      buildTree(newNode, newTreeNode);
    }
    treeNode.add(newTreeNode);
  }

  /**
   * Maps JDOM content to a wrapper: Element to ElementNode, Attribute to AttributeNode, and a
   * String to a TextNode parented to the last Element seen; anything else gives null.
   */
  private JDOMNode createNode(Object node) {
    if (node instanceof Element) {
      lastElement = (Element) node;
      return new ElementNode( (Element) node);
    }
    else if (node instanceof Attribute) {
      return new AttributeNode( (Attribute) node);
    }
    else if (node instanceof String) {
      return new TextNode( (String) node).setParent(lastElement);
    }
    else {
      return null;
    }
  }

  /**
   * Mirrors only the child elements of currentElement, because ElementFilter drops text, under
   * currentNode through insertNodeInto, so the tree fires events and redraws. nIndex keeps
   * document order: children a and b go to indices 0 and 1, and each is then filled recursively.
   */
  void buildSwingTree(Element currentElement, NameNode currentNode) {
    List allElements = currentElement.getContent(new ElementFilter());
    Iterator i = allElements.iterator();
    int nIndex = 0;
    while (i.hasNext()) {
      Element newElement = (Element) i.next();
      JDOMNode newJDOMNode = createNode(newElement);

      NameNode newNode = new NameNode(newJDOMNode);
      treeModel.insertNodeInto(newNode, currentNode, nIndex);
      nIndex = nIndex + 1;
      buildSwingTree(newElement, newNode);
    }
  }

  /**
   * Same insert as insertNode, with the created tree node discarded.
   */
  void insertElementNode(Element newElement, boolean newChild) {
    insertNode(newElement, newChild);
  }

  /**
   * Inserts newElement into the JDOM document and a matching NameNode into the tree, relative to
   * selection, and returns that node so callers can hang descendants under it. Sibling mode is
   * refused at the root element with a notice, and the returned NameNode then holds null. The
   * attribute rows are cleared first.
   */
  NameNode insertNode(Element newElement, boolean newChild) {
    NameNode newNode = new NameNode(null);
//    remove all attributes from table
    attributesModel.setRowCount(0);
    Element current = (Element) selection.getNode();
//    insert into jdom xml
    if (newChild) {
      try {
        // Child mode puts the element first, but after a leading Text. For content [Text "\n",
        // fo:block] it lands at index 1. On an empty list get(0) throws, and the fallback appends
        // it instead.
        List allElements = current.getContent();
        if (allElements.get(0) instanceof Text) {
          allElements.add(1, newElement);
        }
        else {
          allElements.add(0, newElement);
        }
      }
      catch (Exception ex) {
        current.addContent(newElement);
      }
//	    insert into swing tree
      NameNode currentNode = (NameNode) editorTree.getSelectionPath().
          getLastPathComponent();
      JDOMNode newJDOMNode = createNode(newElement);
      newNode = new NameNode(newJDOMNode);
      // The tree gets the new node as first child of the selected node, and the path is expanded
      // so it is visible.
      treeModel.insertNodeInto(newNode, currentNode, 0);

      AttributeAssistent(newJDOMNode);
      TreePath selectionPath = editorTree.getSelectionPath();
      editorTree.expandPath(selectionPath);
    }
    else if (current.isRootElement()) {
      new Hinweis("Auf Ebene des Root-Elementes k\u00f6nnen \r\nkeine Elemente eingef\u00fcgt werden, \r\nbitte wechseln Sie den Einf\u00fcge-Modus!").
          show();
    }
    else {
//	    insert into jdom xml
      Element parent = (Element) selection.getParentNode().getNode();
      // Sibling mode places the element right after current in the parent's live content list;
      // with current at index 3 it goes to index 4.
      List allElements = parent.getContent();
      try {
        int nCurrentIndex = allElements.indexOf(current);
        nCurrentIndex = nCurrentIndex + 1;
        allElements.add(nCurrentIndex, newElement);
      }
      catch (Exception ex) {
        parent.addContent(newElement);
      }
//	    insert into swing tree
      NameNode currentNode = (NameNode) editorTree.getSelectionPath().
          getLastPathComponent();
      NameNode parentNode = (NameNode) currentNode.getParent();
      // The tree node goes directly after the selected node, the same offset used in the JDOM
      // list.
      int currentIndex = parentNode.getIndex(currentNode);
      currentIndex = currentIndex + 1;
      JDOMNode newJDOMNode = createNode(newElement);
      newNode = new NameNode(newJDOMNode);
      treeModel.insertNodeInto(newNode, parentNode,
                               currentIndex);

      AttributeAssistent(newJDOMNode);
    }
    return newNode;
  }

  /**
   * Gives a new decimal-format the first free name f1, f2, ... and default separators. With
   * lDecFormats = [f1, f3] the loop tests f1 (taken), then f2 and picks it. The loop tests size +
   * 1 names against size entries, so at least one of them is free.
   */
  private void AttributeAssistent(JDOMNode jdomNode) {
//    default attributes for a new decimal format
    if (jdomNode.getNodeName().equals("decimal-format")) {
      String sFormatName = new String();
      if ( lDecFormats.size() < 1) {
        sFormatName = "f1";
      }
      else {
        try {
          for (int i = 0; i <= lDecFormats.size(); i++) {
            String sTest = "f" + String.valueOf(i + 1);
            if(!lDecFormats.contains(sTest)){
              sFormatName = sTest;
              break;
            }
          }
        }
        catch (Exception ex) {
          sFormatName = "n.n.";
        }
      }
      // An empty NaN value makes setAttributes remove that attribute instead of setting it.
      String[] sAtts = {
          "name", "decimal-separator", "grouping-separator", "NaN"};
      String[] sVals = {
          sFormatName, ",", ".", ""};
      lDecFormats.add(sFormatName);
      // setAttributes then rebuilds the table from selection, which is still the node the element
      // was inserted at, not the new element.
      setAttributes((Element) jdomNode.getNode(), sAtts, sVals);
    }
  }

  //  ----------------------------------------------------------------
  //  DropTargetListener interface method
  public void dragEnter(DropTargetDragEvent dtde) {
  }

  //  DropTargetListener interface method
  public void dragExit(DropTargetEvent dte) {
  }

  //  DropTargetListener interface method customised
  public void dragOver(DropTargetDragEvent dtde) {
    // Keeps the selection on the row under the pointer during a drag, so a drop goes to that row.
    Point pt = dtde.getLocation();
    TreePath parentpath = editorTree.getClosestPathForLocation(pt.x, pt.y);
    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) parentpath.
        getLastPathComponent();

    // This select the entry in the tree we are dragging over
    editorTree.setSelectionPath(parentpath);

    // ACTION_NONE shows the copy-drop cursor and ACTION_MOVE the move-drop cursor; other actions
    // leave the cursor as it is.
    int nDropAction = dtde.getDropAction();
    if (nDropAction == DnDConstants.ACTION_NONE) {
      setCursor(DragSource.DefaultCopyDrop);
    }
//    --- Move Cursor ---
    else if (nDropAction == DnDConstants.ACTION_MOVE) {
      setCursor(DragSource.DefaultMoveDrop);
    }
  }

  //  DropTargetListener interface method - If user changes the drag action....
  public void dropActionChanged(DropTargetDragEvent dtde) {
    int nDropAction = dtde.getDropAction();
    if (nDropAction == DnDConstants.ACTION_NONE) {
      setCursor(DragSource.DefaultCopyDrop);
    }
    else if (nDropAction == DnDConstants.ACTION_MOVE) {
      setCursor(DragSource.DefaultMoveDrop);
    }
  }

  //  DropTargetListener interface method - Our main drop event
  public void drop(DropTargetDropEvent dtde) {
    int nDropAction = dtde.getDropAction();
    Point pt = dtde.getLocation();
    editorTree.getClosestPathForLocation(pt.x, pt.y);

    // For each supported flavor, reads the data as a string, parses it, takes the first child
    // element of its root, or an element named "Fehler" if there is none, and inserts it as a
    // child of the selection.
    Transferable tr = dtde.getTransferable();
    try {
      // read the transferred data as a string
      DataFlavor[] flavors = tr.getTransferDataFlavors();
      for (int i = 0; i < flavors.length; i++) {
        if (tr.isDataFlavorSupported(flavors[i])) {
          String sClass = flavors[i].getMimeType();
          new Hinweis(sClass).show();
          String sDoc = (String) tr.getTransferData(flavors[i]);
          Element e = new Element("Fehler");
          Document transDoc = XMLConverter.string2jdom(sDoc);
          Element transRoot = transDoc.getRootElement();
          List lElement = transRoot.getChildren();
          Iterator iL = lElement.iterator();
          if (iL.hasNext()) {
            e = (Element) iL.next();
          }
          // A JDOM element that still has a parent cannot be added elsewhere, so it is detached
          // from the parsed document first.
          transRoot.removeContent(e);
          NameNode newNameNode = new NameNode(null);
          // insertNode adds only the element's own tree node, so buildSwingTree then adds its
          // descendants below it.
          newNameNode = insertNode(e, true);
          //				  buildTree
          buildSwingTree(e, newNameNode);
        }
        dtde.dropComplete(true);
      }
    }
    catch (Exception ex) {
      // Any failure in reading, parsing or inserting rejects the whole drop and reports the
      // exception.
      dtde.rejectDrop();
      new ErrorHandler(ex).show();
    }
  }

  /**
   * Resets the decimal-format names, reads the stylesheet name from StylesheetPropertiesDialog
   * after setVisible returns, then builds a new doc, its tree and its source text. It also creates
   * a fresh descriptor whose creation and editing times are set to now.
   */
  public void createStylesheet() {
    lDecFormats.clear();
    StylesheetPropertiesDialog stylesheetPropertiesDialog =
        new StylesheetPropertiesDialog(
        null, "Neues Stylesheet", true, 0, "", 0);

    stylesheetPropertiesDialog.setVisible(true);

    String stylesheetName = new String();

    // If reading the name fails, the error is shown and the empty name from the line above is
    // used.
    try {
      stylesheetName = stylesheetPropertiesDialog.getName();
    }
    catch (Exception ex1) {
      new ErrorHandler(ex1).show();
    }

    stylesheetNameLabel.setText(" " + stylesheetName);

    doc = newStylesheet(stylesheetName);

    String sXML = XMLConverter.jdom2string(doc, false);
    int nStyle = - 1;

    try {
      // Builds the tree again from the new root element and installs it as the model root.
      ElementNode root = (ElementNode)createNode(doc.getRootElement());
      NameNode treeNode = new NameNode(stylesheetName);
      buildTree(root, treeNode);
      ( (DefaultTreeModel)editorTree.getModel()).setRoot(treeNode);
    }
    catch (Exception ex) {
      new ErrorHandler(ex).show();
    }
    sourceTextPane.setText(sXML);

    stylesheetDescriptor = new XslFoStylesheetDescriptor();
    stylesheetDescriptor.setName(stylesheetName);
    // A random UUID gives each new stylesheet its own file name, of the form uuid + ".xsl".
    stylesheetDescriptor.setFileName(UUID.randomUUID().toString() + ".xsl");
    stylesheetDescriptor.setCreationTime(System.currentTimeMillis());
    stylesheetDescriptor.setLastEditingTime(System.currentTimeMillis());

  }

  /**
   * Ends any running edit so the cell editor cannot later overwrite the new value, writes sValue
   * into the value column of the selected row, then commits the table. With no row selected,
   * getSelectedRow is -1, setValueAt throws, and the value goes to row 0 instead.
   */
  public void setAttributeValue(String sAttribute, String sValue) {
    stopAttributeEditing();
    try {
      attributesTable.setValueAt(sValue, attributesTable.getSelectedRow(), 1);
    }
    catch (Exception ex) {
      attributesTable.setValueAt(sValue, 0, 1);
    }
    try {
      writeAttributes();
    }
    catch (Exception ex1) {
      new ErrorHandler(ex1).show();
    }
  }

  /**
   * Applies the values to the element of the current tree selection.
   */
  public void setAttributes(String[] sAttributes, String[] sValues) {
    Element current = (Element) selection.getNode();
    setAttributes(current, sAttributes, sValues);
  }

  /**
   * For each index, sets attribute sAttributes[i] to sValues[i], or removes it if the value is
   * null or empty, so sValues must be at least as long as sAttributes. Names that JDOM rejects are
   * printed and skipped. Afterwards the table is rebuilt from selection and the source pane gets
   * the new serialization.
   */
  public void setAttributes(Element current, String[] sAttributes,
                             String[] sValues) {
//    write pending table edits before applying the new values
    stopAttributeEditing();
    try {
      // Pending rows are written first so the loop below starts from what the user last entered.
      if (attributesModel.getRowCount() > 0) {
        writeAttributes();
      }
    }
    catch (Exception ex) {
      new ErrorHandler(ex).show();
    }

    for (int i = 0; i < sAttributes.length; i++) {
      if (sValues[i] == null || sValues[i].length() == 0) {
        current.removeAttribute(sAttributes[i]);
      }
      else if (sValues[i].length() > 0) {
        try {
          Attribute newAttribute = new Attribute(sAttributes[i], sValues[i]);
          current.setAttribute(newAttribute);
        }
        catch (Exception ex1) {
          System.out.println("Problem bei setAttributes: " + ex1.getMessage());
        }
      }
    }
    buildTable(selection);
    sourceTextPane.setText(XMLConverter.jdom2string(doc, false));
  }

  /**
   * getCellEditor is null when no cell is being edited, and the resulting exception is swallowed.
   * When an edit is stopped, the editingStopped listeners from init run writeAttributes.
   */
  private void stopAttributeEditing(){
//    ignore if no cell is being edited
    try {
      attributesTable.getCellEditor().stopCellEditing();
    }
    catch (Exception e) {
    }
  }

  /**
   * The table is the whole record of the element's attributes. All attributes are cleared, then
   * each row with a non-empty value is set again, so blanking a value deletes that attribute. A
   * changed "text" row replaces all text children with one Text node where the first non-blank
   * text stood; an unchanged one leaves them as they are. A failing row throws with its name and
   * value, and later rows are not written.
   */
  void writeAttributes() throws Exception {
    Element current = (Element) selection.getNode();
    List noAtts = null;
    // Passing a null list to JDOM's setAttributes clears all attributes, so rows missing from the
    // table do not survive.
    current.setAttributes(noAtts);
    for (int i = 0; i < attributesModel.getRowCount(); i++) {
      String sAttribute = new String();
      String sValue = new String();
      try {
        sAttribute = attributesModel.getValueAt(i, 0).toString();
        sValue = attributesModel.getValueAt(i, 1).toString();
        // buildTable fills the text row with the normalized text, so an untouched row compares
        // equal and the original text nodes, spacing included, are kept.
        if (sAttribute.equals("text") && sValue.equals(current.getTextNormalize()))
          continue;
        if (sAttribute.equals("text")) {
          ContentFilter textFilter = new ContentFilter(ContentFilter.TEXT);
          // nIndex counts non-text content before the first non-blank text. For [Text " ", a, Text
          // "Hi", b] it stops at 1; after the texts are removed, [a, b] gets the new Text at 1,
          // giving [a, Text, b]. With no non-blank text, the new Text is appended after all other
          // content.
          int nIndex = 0;
          for (Iterator iContent = current.getContent().iterator(); iContent.hasNext(); ) {
            Object content = iContent.next();
            if (!textFilter.matches(content))
              nIndex++;
            else if (((Text) content).getTextTrim().length() > 0)
              break;
          }
          current.removeContent(textFilter);
          current.addContent(nIndex, new Text(sValue));
        }
        else if (sValue != null && sValue.length() > 0) {
          Attribute newAttribute = new Attribute(sAttribute, sValue);
          current.setAttribute(newAttribute);
        }
      }
      catch (Exception ex) {
        throw new Exception(
            "Problem beim Setzen der Attribute " + sAttribute + ", " + sValue +
            ": " + ex.getMessage());
      }
    }

    // Installs a fresh renderer, then re-expands every row index in the Integer list that the old
    // renderer's getStatus returned.
    editorTree.repaint();
    XslFoTreeRenderer renderer = (XslFoTreeRenderer) editorTree.
        getCellRenderer();
    LinkedList lStatus = renderer.getStatus();
    renderer.getSelection();
    renderer = new XslFoTreeRenderer();
    editorTree.setCellRenderer(renderer);
    editorTree.repaint();

    Iterator iStatus = lStatus.iterator();
    while (iStatus.hasNext()) {
      editorTree.expandRow( ( (Integer) iStatus.next()).intValue());
    }

  }

  /**
   * Rows come in three groups: the text row if the normalized text is non-blank, then each
   * suggested name in wizard order with its value or "", then the remaining attributes in element
   * order. Suggested [color, font-size] with font-size="10pt" and id="x" gives color="",
   * font-size=10pt, id=x. Non-element nodes get an empty table, but the combo is still refilled.
   */
  private void buildTable(JDOMNode node) {
    try {
//			Stop Editing Process
      attributesTable.getCellEditor().cancelCellEditing();
    }
    catch (Exception ex) {
    }
    clearTableModel(attributesModel);
    if (node.getNode() instanceof Element) {
      Element current = (Element) node.getNode();
      String sText = current.getTextNormalize();
      nodeLabel.setText(" " + node.getQName());
      try {
        if (sText.trim().length() > 0) {
          Object[] newRow = new Object[2];
          newRow[0] = "text";
          newRow[1] = current.getTextNormalize();
          attributesModel.addRow(newRow);
        }
      }
      catch (Exception e) {}
      String[] suggestedAttributes = attributeWizard.getSuggestedAttributes(current.
          getQualifiedName());
      List lAtts = current.getAttributes();
      Vector displayedAtts = new Vector();

      for (int i = 0; i < suggestedAttributes.length; i++) {
        for (Iterator iAtts = lAtts.iterator(); iAtts.hasNext(); ) {
          Attribute elAttribut = (Attribute) iAtts.next();
          String sAttribut = elAttribut.getName();

          if (sAttribut.equals(suggestedAttributes[i])) {
            String sValue = elAttribut.getValue();
            Object[] newRow = new Object[2];
            newRow[0] = sAttribut;
            newRow[1] = sValue;
            attributesModel.addRow(newRow);
            displayedAtts.add(sAttribut);
          }
        }

        if (!displayedAtts.contains(suggestedAttributes[i])) {
          Object[] newRow = new Object[2];
          newRow[0] = suggestedAttributes[i];
          newRow[1] = "";
          attributesModel.addRow(newRow);
        }
      }
      for (Iterator iAtts = lAtts.iterator(); iAtts.hasNext(); ) {
        Attribute elAttribut = (Attribute) iAtts.next();
        String sAttribut = elAttribut.getName();

        if (!displayedAtts.contains(sAttribut)) {
          String sValue = elAttribut.getValue();
          Object[] newRow = new Object[2];
          newRow[0] = sAttribut;
          newRow[1] = sValue;
          attributesModel.addRow(newRow);
        }
      }
    }
    fillAttributeCombo(node.getQName());

  }

  /**
   * Removes rows from the front until getRowCount is zero, so the model always ends empty.
   */
  private void clearTableModel(DefaultTableModel model) {
    while(model.getRowCount()>0){
      for(int x=0; x< model.getRowCount(); x++)
        model.removeRow(0);
      try {
        model.removeRow(0);
      }
      catch (Exception e) {}
    }
  }

  /**
   * Keeps the prefix before the first colon: "xsl:template" gives "xsl" and the XSL names,
   * "fo:block" gives "fo" and the FO names. A name with no colon, or with a colon at position 0,
   * is compared whole, and anything other than "xsl" in any case gets the FO names.
   */
  void fillAttributeCombo(String sQName) {
    try {
//      strip the local name, keep the namespace prefix
      int n = sQName.indexOf(":");
      if (n > 0)
        sQName = sQName.substring(0, n);
      if (sQName.toLowerCase().equals("xsl")) {
        attributeComboModel = new DefaultComboBoxModel(oXSL);
      }
      else
        attributeComboModel = new DefaultComboBoxModel(oFO);
    }
    catch (Exception ex) {
      new ErrorHandler(ex).show();
    }
    // The new model is also set on the combo that ParaEditor edits with, so the name column offers
    // the new list from the next edit on.
    jCB_Value.setModel(attributeComboModel);
  }

  /**
   * Fills the eight XSL attribute names and copies the FO property names into oFO in the listed
   * order; before this call both combo lists are empty.
   */
  void initAttributes() {
    try {
      oXSL = new Object[8]; ;
      oXSL[0] = "name";
      oXSL[1] = "text";
      oXSL[2] = "match";
      oXSL[3] = "select";
      oXSL[4] = "test";
      oXSL[5] = "decimal-separator";
      oXSL[6] = "grouping-separator";
      oXSL[7] = "NaN";

      Vector<String> vAttributes = new Vector();

      vAttributes.addElement("background-color");
      vAttributes.addElement("background-image");
      vAttributes.addElement("blank-or-not-blank");
      vAttributes.addElement("border-style");
      vAttributes.addElement("border-left-style");
      vAttributes.addElement("border-right-style");
      vAttributes.addElement("border-top-style");
      vAttributes.addElement("border-bottom-style");
      vAttributes.addElement("border-color");
      vAttributes.addElement("border-left-color"); ;
      vAttributes.addElement("border-right-color");
      vAttributes.addElement("border-top-color");
      vAttributes.addElement("border-bottom-color");
      vAttributes.addElement("border-width");
      vAttributes.addElement("bottom");
      vAttributes.addElement("break-after");
      vAttributes.addElement("break-before");
      vAttributes.addElement("color");
      vAttributes.addElement("column-width");
      vAttributes.addElement("end-indent");
      vAttributes.addElement("extent");
      vAttributes.addElement("flow-name");
      vAttributes.addElement("font-size");
      vAttributes.addElement("font-family");
      vAttributes.addElement("font-style");
      vAttributes.addElement("font-weight");
      vAttributes.addElement("font-variant");
      vAttributes.addElement("force-page-count");
      vAttributes.addElement("format");
      vAttributes.addElement("hyphenate");
      vAttributes.addElement("id");
      vAttributes.addElement("initial-page-number");
      vAttributes.addElement("internal-destination");
      vAttributes.addElement("language");
      vAttributes.addElement("left");
      vAttributes.addElement("linefeed-treatment");
      vAttributes.addElement("line-height");
      vAttributes.addElement("margin-top");
      vAttributes.addElement("margin-bottom");
      vAttributes.addElement("margin-left");
      vAttributes.addElement("margin-right");
      vAttributes.addElement("master-name");
      vAttributes.addElement("master-reference");
      vAttributes.addElement("name");
      vAttributes.addElement("number-columns-spanned");
      vAttributes.addElement("odd-or-even");
      vAttributes.addElement("padding");
      vAttributes.addElement("page-height");
      vAttributes.addElement("page-position");
      vAttributes.addElement("page-width");
      vAttributes.addElement("position");
      vAttributes.addElement("region-name");
      vAttributes.addElement("right");
      vAttributes.addElement("space-before");
      vAttributes.addElement("space-after");
      vAttributes.addElement("src");
      vAttributes.addElement("start-indent");
      vAttributes.addElement("text");
      vAttributes.addElement("text-align");
      vAttributes.addElement("top");
      vAttributes.addElement("white-space-collapse");
      vAttributes.addElement("wrap-option");

      oFO = new Object[vAttributes.size()];
      for (int i = 0; i < oFO.length; i++) {
        oFO[i] = vAttributes.get(i);
      }
    }
    catch (Exception ex) {
      System.out.println(ex);
    }
  }

  /**
   * Builds a document whose root is xsl:stylesheet in the XSLT namespace, declaring the fo prefix
   * and version 1.0. It also replaces the tree root with a tree for the new document, so callers
   * get the tree updated as well.
   */
  Document newStylesheet(String stylesheetName) {
    Document d = new Document();
//    create root
    Namespace foNamespace = Namespace.getNamespace("fo", "http://www.w3.org/1999/XSL/Format");

    Element eRoot = new Element("stylesheet", "xsl",
                                "http://www.w3.org/1999/XSL/Transform");
    eRoot.addNamespaceDeclaration(foNamespace);
    eRoot.setAttribute("version", "1.0");
    // The root starts with one Text child, so the first element inserted as its child goes in
    // after it at index 1.
    eRoot.setText(" ");
    d.setRootElement(eRoot);

    JDOMNode root = createNode(d.getRootElement());
    NameNode treeNode = new NameNode(stylesheetName);
    buildTree(root, treeNode);
    ( (DefaultTreeModel) editorTree.getModel()).setRoot(treeNode);

    return d;
  }

//Part of DragSourceListener impl.
  public void dragGestureRecognized(DragGestureEvent dge) {

  }

  public void dragDropEnd(DragSourceDropEvent dsde) {
    new Hinweis("drop").show();
  }

  public void dragEnter(DragSourceDragEvent dsde) {
    new Hinweis("dragEnter").show();
  }

  public void dragExit(DragSourceEvent dse) {
  }

  public void dragOver(DragSourceDragEvent dsde) {
  }

  public void dropActionChanged(DragSourceDragEvent dsde) {
  }

  /**
   * Parses the source text into doc and rebuilds the tree under a root labelled stylesheetName,
   * fully expanded from row 0, which is the root element. If parsing throws, the error is shown
   * and doc and the tree are left as they were. Empty text creates a new stylesheet and writes it
   * into the source pane.
   */
  private void doc2jdom(String stylesheetName) {
    String sXSL = sourceTextPane.getText();
    if (sXSL.length() > 0) {
      try {
        doc = XMLConverter.string2jdom(sXSL);
        JDOMNode root = createNode(doc.getRootElement());
        NameNode treeNode = new NameNode(stylesheetName);
        buildTree(root, treeNode);
        ( (DefaultTreeModel) editorTree.getModel()).setRoot(treeNode);
        expandTree(editorTree.getPathForRow(0));
      }
      catch (Exception ex1) {
        new ErrorHandler(ex1).show();
      }
    }
    else {
      try {
        doc = newStylesheet(stylesheetName);
        sourceTextPane.setText(XMLConverter.jdom2string(doc, true));
      }
      catch (Exception ex1) {
        new ErrorHandler(ex1).show();
      }
    }
  }

  /**
   * Expands path and then recurses into every child, so the whole subtree below path opens.
   */
  void expandTree(TreePath path) {
    editorTree.expandPath(path);
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.
        getLastPathComponent();
    Enumeration e = node.children();

    while (e.hasMoreElements()) {

      DefaultMutableTreeNode newNode = (DefaultMutableTreeNode) e.nextElement();

      TreePath newPath = path.pathByAddingChild(newNode);
      expandTree(newPath);
    }
  }

  /**
   * Recurses into the children before collapsing path itself, so every descendant is collapsed,
   * innermost first.
   */
  void collapseTree(TreePath path) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.
        getLastPathComponent();
    Enumeration e = node.children();

    while (e.hasMoreElements()) {

      DefaultMutableTreeNode newNode = (DefaultMutableTreeNode) e.nextElement();

      TreePath newPath = path.pathByAddingChild(newNode);
      collapseTree(newPath);
    }
    editorTree.collapsePath(path);
  }

  /**
   * The four sets are applied by formatierePart and formatiereElement: blue for markup, dark red
   * for names, bold for text and attribute values, and Courier for CDATA content.
   */
  private void initAttributeSets() {
//		Attributes for the tags
    tagAttributes = new SimpleAttributeSet();
    StyleConstants.setForeground(tagAttributes, Color.blue);
//		Attributes for cdata sections
    cdataAttributes = new SimpleAttributeSet();
    StyleConstants.setFontFamily(cdataAttributes, "Courier");
//		Attributes for other text that appears in tags
    characterAttributes = new SimpleAttributeSet();
    StyleConstants.setBold(characterAttributes, true);
//		Attributes for element names
    elementAttributes = new SimpleAttributeSet();
    StyleConstants.setForeground(elementAttributes, new Color(0x990000));
  }

//	Regular expressions for parsing XML elements.
  private void initPatterns() {
    String TextSE = "[^<]+";
    String UntilHyphen = "[^-]*-";
    String Until2Hyphens = UntilHyphen + "([^-]" + UntilHyphen + ")*-";
    String CommentCE = Until2Hyphens + ">?";
    String UntilRSBs = "[^]]*]([^]]+])*]+";
    String CDATA_CE = UntilRSBs + "([^]>]" + UntilRSBs + ")*>";
    String S = "[ \\n\\t\\r]+";
    String NameStrt = "[A-Za-z_:]|[^\\x00-\\x7F]";
    String NameChar = "[A-Za-z0-9_:.-]|[^\\x00-\\x7F]";
    String Name = "(" + NameStrt + ")(" + NameChar + ")*";
    String QuoteSE = "\"[^\"]*\"|'[^']*'";
    String DT_IdentSE = S + Name + "(" + S + "(" + Name + "|" + QuoteSE +
        "))*";
    String MarkupDeclCE = "([^]\"'><]+|" + QuoteSE + ")*>";
    String S1 = "[\\n\\r\\t ]";
    String UntilQMs = "[^?]*\\?+";
    String PI_Tail = "\\?>|" + S1 + UntilQMs + "([^>?]" + UntilQMs + ")*>";
    String DT_ItemSE =
        "<(!(--" + Until2Hyphens + ">|[^-]" + MarkupDeclCE + ")" +
        "|\\?" + Name + "(" + PI_Tail + "))|%" + Name + ";|" + S;
    String DocTypeCE = DT_IdentSE + "(" + S + ")?(\\[(" + DT_ItemSE + ")*](" +
        S +
        ")?)?>?";
    String DeclCE =
        "--(" + CommentCE + ")?|\\[CDATA\\[(" + CDATA_CE + ")?|DOCTYPE(" +
        DocTypeCE + ")?";
    String PI_CE = Name + "(" + PI_Tail + ")?";
    String EndTagCE = Name + "(" + S + ")?>?";
    // Quoted attribute values that contain no '<', in double or single quotes.
    String AttValSE = "\"[^<\"]*\"|'[^<']*'";
    String ElemTagCE = Name + "(" + S + Name + "(" + S + ")?=(" + S + ")?(" +
        AttValSE + "))*(" + S + ")?/?>?";
    String MarkupSPE =
        "<(!(" + DeclCE + ")?|\\?(" + PI_CE + ")?|/(" + EndTagCE +
        ")?|(" + ElemTagCE + ")?)";
    String XML_SPE = TextSE + "|" + MarkupSPE;

    // Compiled once here; formatText only creates new matchers over the current text.
    partPattern = Pattern.compile(XML_SPE);
    namePattern = Pattern.compile(Name);
    attributePattern = Pattern.compile(AttValSE);
  }

//	Apply syntax highlighting to a part.
//	Tags: blue, text: bold.
  private void formatierePart(Matcher partMatcher) {
    String part = partMatcher.group();

    if (!part.startsWith("<")) {
      applyAttributeSet(partMatcher, characterAttributes);
    }
    else {
      applyAttributeSet(partMatcher, tagAttributes);
      if (!part.startsWith("<?") && !part.startsWith("<!")) {
        formatiereElement(partMatcher);
      }
      // Only CDATA content between "<![CDATA[" (9 characters) and "]]>" (3 characters) is
      // restyled. For "<![CDATA[x<y]]>", 15 long, the range starts 9 after the part and is 15 - 12
      // = 3 long, covering "x<y".
      if (part.startsWith("<![CDATA[") && part.endsWith("]]>")) {
        applyAttributeSet(partMatcher, cdataAttributes, 9, 12);
      }
    }
  }

//	Apply syntax highlighting to an element name.
//	Names: red.
  private void formatiereElement(Matcher partMatcher) {
    // Moves the name matcher to the first name at or after the tag start. Every name ending before
    // the tag's end is colored, attribute names included, and the first one is colored before that
    // test.
    nameMatcher.find(partMatcher.start());
    do {
      applyAttributeSet(nameMatcher, elementAttributes);
    }
    while (nameMatcher.find() && nameMatcher.end() < partMatcher.end());

    // Tags without a quoted value stop after the names.
    if (!attributeMatcher.find(partMatcher.start())) {
      return;
    }

    do {
      // Values are restyled bold from just after the opening quote. "\"10pt\"" at offset 20,
      // length 6, gets 5 characters from offset 21, which also overrides any red that the name
      // pattern put inside the quotes.
      applyAttributeSet(attributeMatcher, characterAttributes, 1, 1);
    }
    while (attributeMatcher.find() && attributeMatcher.end() < partMatcher.end());
  }

//	Apply a set of attributes to the portion of the input sequence that
//	matches m. Call applyAttributeSet(Matcher, AttributeSet, int, int)
//	with offset and lengthSub set to zero.
  private void applyAttributeSet(Matcher m, AttributeSet attributeSet) {
    applyAttributeSet(m, attributeSet, 0, 0);
  }

//	Apply a set of attributes to the portion of the input sequence that
	//	matches m.
  private void applyAttributeSet(Matcher m, AttributeSet attributeSet,
                                  int additionalOffset,
                                  int lengthReduction) {
    // Styles the range m covers, moved right by additionalOffset and shortened by lengthReduction.
    // The final true replaces earlier attributes instead of merging with them.
    int offset = m.start();
    int length = m.group().length();
    StyledDocument styledDocument = (StyledDocument) sourceTextPane.
        getDocument();

    styledDocument.setCharacterAttributes(offset + additionalOffset,
                                          length - lengthReduction,
                                          attributeSet,
                                          true);
  }

//	Highlight the XML in the given text pane.
  void formatText(JTextPane tp) {
    StyledDocument styledDocument = (StyledDocument) tp.getDocument();
    String text = new String();
    try {
      text = styledDocument.getText(0, styledDocument.getLength());
    }
    catch (BadLocationException ex2) {
      new ErrorHandler(ex2).show();
    }

    nameMatcher = namePattern.matcher(text);
    partMatcher = partPattern.matcher(text); // reset
    attributeMatcher = attributePattern.matcher(text);

    while (partMatcher.find()) {
      formatierePart(partMatcher);
    }
  }

  /**
   * Copies the recorded decimal-format names into an array in the order they were added.
   */
  public String[] getDecFormats() {
    String[] sDecFormats = new String[lDecFormats.size()];
    Iterator i = lDecFormats.iterator();
    int n = 0;
    while(i.hasNext()){
      String sDecFormat = (String) i.next();
      sDecFormats[n] = sDecFormat;
      n++;
    }
    return sDecFormats;
  }

//  ----------------------------------------------------------------
//  Report tree drop target listener class - does the actual work in dropping!
  class ReportTreeDropTargetListener extends TreeDropTargetListener {
    int nAction = - 1;

    public ReportTreeDropTargetListener() {

    }

    //  DropTargetListener interface method customised
    public void dragOver(DropTargetDragEvent dtde) {
      // Keeping the tree selection on the row under the pointer lets EventHandler set selection,
      // which insertNode then uses as the insert point.
      Point pt = dtde.getLocation();
      TreePath parentpath = editorTree.getClosestPathForLocation(pt.x, pt.y);
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode) parentpath.
          getLastPathComponent();

      // This select the entry in the tree we are dragging over
      editorTree.setSelectionPath(parentpath);

//      --- Copy Cursor ---
      int nDropAction = dtde.getDropAction();
      if (nDropAction == DnDConstants.ACTION_NONE) {
        setCursor(DragSource.DefaultCopyDrop);
      }
//      --- Move Cursor ---
      else if (nDropAction == DnDConstants.ACTION_MOVE) {
        setCursor(DragSource.DefaultMoveDrop);
      }
    }

    //  DropTargetListener interface method - If user changes the drag action....
    public void dropActionChanged(DropTargetDragEvent dtde) {
      int nDropAction = dtde.getDropAction();
      if (nDropAction == DnDConstants.ACTION_NONE) {
        setCursor(DragSource.DefaultCopyDrop);
      }
      else if (nDropAction == DnDConstants.ACTION_MOVE) {
        setCursor(DragSource.DefaultMoveDrop);
      }
    }

    //  DropTargetListener interface method - Our main drop event
    public void drop(DropTargetDropEvent dtde) {
      int nDropAction = dtde.getDropAction();
      Point pt = dtde.getLocation();
      editorTree.getClosestPathForLocation(pt.x, pt.y);

      Transferable tr = dtde.getTransferable();
      try {
        DataFlavor[] flavors = tr.getTransferDataFlavors();
        for (int i = 0; i < flavors.length; i++) {
          // Reads the data as a string, parses it, and inserts the first child element of its
          // root, or an element named "Fehler" if there is none.
          if (tr.isDataFlavorSupported(flavors[i])) {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            String sClass = flavors[i].getMimeType();
            String s = (String) tr.getTransferData(flavors[i]);
            Element e = new Element("Fehler");
            Document transDoc = XMLConverter.string2jdom(s);
            Element transRoot = transDoc.getRootElement();
            List lElement = transRoot.getChildren();
            Iterator iL = lElement.iterator();
            if (iL.hasNext()) {
              e = (Element) iL.next();
            }
//            remove from source doc
            transRoot.removeContent(e);
            NameNode newNameNode = new NameNode(null);

//		        insert as child or as sibling
            if(jTB_Child.isSelected()){
		          newNameNode = insertNode(e, true);
            }
            else {
              newNameNode = insertNode(e, false);
            }
//				    buildTree
            buildSwingTree(e, newNameNode);

          }
          dtde.dropComplete(true);
        }
      }
      catch (Exception ex) {
        // Failures reject the drop without a message; the cursor is reset below in both cases.
        dtde.rejectDrop();
      }
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

//  ----------------------------------------------------------------
//  Tree event class to select nodes
  class EventHandler
      implements TreeSelectionListener {
    public void valueChanged(TreeSelectionEvent e) {
//      stop editing process
      stopAttributeEditing();
      attributesEditorPanel.removeAll();
//      new TableForm
      TreePath path = selectionModel.getLeadSelectionPath();
      // A cleared selection leaves selection on the previous node and the table as it is.
      if (path != null) {
        selection = (JDOMNode) ( (NameNode) path.getLastPathComponent()).
            getUserObject();
        buildTable(selection);
      }
    }
  }

//  ----------------------------------------------------------------
//  Inplace editor for AttValue
  class AttValueEditor
      extends DefaultCellEditor {

    Object edValue;
    JTextField textfield = new JTextField();

    public AttValueEditor(JTextField textfield) {
      super(textfield);
      setClickCountToStart(1);
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 int row, int column) {

      bElementSelected = false;
      textfield.setText(value.toString());
      String sAttribute = table.getValueAt(row, 0).toString();
      textfield.setBorder(null);
      textfield.setFont(GUIsettings.getSystemFont());
      attributesEditorPanel.removeAll();

      // Exact names are checked first, then substrings in this order: width, height, margin or
      // indent, then color, font and separator. "border-width" gets the width panel,
      // "border-left-color" the color panel and "font-size" the font panel; other names get no
      // helper panel.
      if (sAttribute.equals("text-align")) {
        JTextAlignPanel jTextAlignPanel = new JTextAlignPanel(thisPanel,
            sAttribute, value.toString());
        attributesEditorPanel.removeAll();
        attributesEditorPanel.add(jTextAlignPanel, BorderLayout.CENTER);
      }
      else if (sAttribute.equals("break-after") ||
               sAttribute.equals("break-before")) {
        JFOBreakPanel jFOBreakPanel = new JFOBreakPanel(thisPanel, sAttribute,
            value.toString());
        attributesEditorPanel.removeAll();
        attributesEditorPanel.add(jFOBreakPanel, BorderLayout.CENTER);
      }
      else if (sAttribute.equals("select")) {
        JValueOfSelectPanel jValueOfSelectPanel = new JValueOfSelectPanel(
            thisPanel, sAttribute, value.toString());
        attributesEditorPanel.removeAll();
        attributesEditorPanel.add(jValueOfSelectPanel, BorderLayout.CENTER);
      }
      else if (sAttribute.equals("hyphenation")) {
        JTrueFalsePanel jTrueFalsePanel = new JTrueFalsePanel(thisPanel,
            sAttribute, value.toString());
        attributesEditorPanel.removeAll();
        attributesEditorPanel.add(jTrueFalsePanel, BorderLayout.CENTER);
      }
      else if (sAttribute.indexOf("width") > -1 |
               sAttribute.indexOf("height") > -1 |
               sAttribute.indexOf("margin") > -1 ||
               sAttribute.indexOf("indent") > -1) {
        JObjectWidthPanel jObjectWidthPanel = new JObjectWidthPanel(thisPanel,
            sAttribute, value.toString());
        attributesEditorPanel.removeAll();
        attributesEditorPanel.add(jObjectWidthPanel, BorderLayout.CENTER);
      }
      else if (sAttribute.indexOf("color") > -1){
        JColorMixPanel jColorMixPanel = new JColorMixPanel(thisPanel,
            sAttribute, value.toString());
        attributesEditorPanel.removeAll();
        attributesEditorPanel.add(jColorMixPanel, BorderLayout.CENTER);
      }
      else if (sAttribute.indexOf("font") > -1){
        JFontPanel jFontPanel = new JFontPanel(thisPanel);
        attributesEditorPanel.removeAll();
        attributesEditorPanel.add(jFontPanel, BorderLayout.CENTER);
      }
      else if (sAttribute.indexOf("separator") > -1){
        JDecFormatPanel jDecFormatPanel = new JDecFormatPanel(thisPanel);
        attributesEditorPanel.removeAll();
        attributesEditorPanel.add(jDecFormatPanel, BorderLayout.CENTER);
      }
      // Relays the panel so the newly added helper component is laid out and shown.
      revalidate();
      return textfield;
    }

    /**
     * The text typed into the field is what the table stores in the value cell.
     */
    public Object getCellEditorValue() {
      return textfield.getText();
    }

  }
  /**
   * The combo shared by the name column's ParaEditor and fillAttributeCombo.
   */
  final JComboBox jCB_Value = new JComboBox();

//	Combo Editor for Attributes FO, XSL
  class ParaEditor
      extends DefaultCellEditor {

    public ParaEditor(JComboBox combo) {
      super(combo);
      setClickCountToStart(1);
      combo.setModel(attributeComboModel);
    }
  }

  /**
   * Serializes doc. Text edited in the source tab reaches doc only through doc2jdom, which runs
   * when the Editor tab is selected again or from setStylesheet.
   */
  public String getStylesheet() {
    return XMLConverter.jdom2string(doc, false, "", null);
  }

  /**
   * Stamps the editing time at every call, so it records when the descriptor was last fetched;
   * createStylesheet or setStylesheet must have run first.
   */
  public XslFoStylesheetDescriptor getStylesheetDescriptor() {
    stylesheetDescriptor.setLastEditingTime(System.currentTimeMillis());
    return stylesheetDescriptor;
  }

  /**
   * The text must be in the source pane before doc2jdom runs, because doc2jdom parses the pane's
   * text; empty text gives a new stylesheet named after the descriptor.
   */
  public void setStylesheet(String sXSL,
                            XslFoStylesheetDescriptor stylesheetDescriptor) {
    this.stylesheetDescriptor = stylesheetDescriptor;
    sourceTextPane.setText(sXSL);
    stylesheetNameLabel.setText(stylesheetDescriptor.getName());
    doc2jdom(stylesheetDescriptor.getName());
  }

//  ----------------------------------------------------------------
}
