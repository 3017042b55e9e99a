/*
 * A Swing toolbar for editing HTML in a JEditorPane. It offers new, open and save, clipboard
 * commands, bold, italic and underline, alignment, six text colours, font family and size, and
 * image insertion. The constructor stores the pane and a layout state, then init takes the pane's
 * ActionMap and hands control to initActions. initActions puts icons on the map's actions,
 * registers colour actions in the map, wires the buttons and combos, and lays out the bar through
 * setToolbarButtons. Colour buttons and combo entries look up their actions in the shared
 * actionMap, and setEditorPaneActionMap can swap that map and rerun the wiring.
 */
package com.jaltelio.swingx.texteditor;

import com.jaltelio.swingx.ActionWrapper;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.JToolButton;
import com.jaltelio.swingx.common.GradientToolBar;
import com.jaltelio.swingx.common.icon.ColorIcon;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;


public class TextEditorToolBar extends GradientToolBar
{

	/********************************************************************************************************
	*
	*	Konstanten
	*	----------
	*
	********************************************************************************************************/

	public static int TOOLBAR_STATE_FULL = 0;
	/**
	 * setToolbarButtons compares its argument with TextEditorPanel.TOOLBAR_STATE_FULL, not with
	 * these fields. Any other value gives the short layout without New, Open and Save.
	 */
	public static int TOOLBAR_STATE_INTEGRATED = 1;


	/********************************************************************************************************
	*
	*	Membervariablen
	*	---------------
	*
	********************************************************************************************************/

	private JEditorPane editorPane = null;
	/**
	 * initActions calls setAction on this button and on each of its siblings, so the button then
	 * takes its icon and enabled state from the bound action.
	 */
	private JToolButton jTB_New = new JToolButton(21, "neu.gif", 'N', "neuen Text anlegen (Alt + n)");

	private JToolButton jTB_Open = new JToolButton(21, "open.gif", 'F', "Dokument öffnen (Alt + f)");
	private JToolButton jTB_Save = new JToolButton(21, "save.gif", 'S', "Dokument speichern (Alt + s)");

	private JToolButton jTB_Copy = new JToolButton(21, "copy.gif", 'C', "Kopieren (Alt + c)");

	private JToolButton jTB_Cut = new JToolButton(21, "row_deleted.gif", 'X', "Ausschneiden (Alt + x)");
	private JToolButton jTB_Paste = new JToolButton(21, "duplicate.gif", 'V', "Einfügen (Alt + v)");
	private JToolButton jTB_Bold = new JToolButton(21, "bold.gif", 'D', "Fettschrift (Alt + d)");
	private JToolButton jTB_Italic = new JToolButton(21, "italic.gif", 'K', "Kursivschrift (Alt + k)");
	private JToolButton jTB_Underline = new JToolButton(21, "underline.gif", 'U', "unterstrichen (Alt + u)");
	private JToolButton jTB_Left = new JToolButton(21, "left_justify.gif", 'L', "linksbündig (Alt + L)");
	private JToolButton jTB_Right = new JToolButton(21, "right_justify.gif", 'R', "rechsbündig (Alt + r)");
	private JToolButton jTB_Center = new JToolButton(21, "center_justify.gif", 'Z', "zentriert (Alt +z)");
	private JToolButton jTB_Image = new JToolButton(21, "img.gif", 'B', "Bild einfügen (Alt + b)");

	// Color-Buttons
	private JButton blackButton = new JButton();
	private JButton redButton = new JButton();
	private JButton greenButton = new JButton();
	private JButton blueButton = new JButton();
	private JButton yellowButton = new JButton();
	private JButton whiteButton = new JButton();

	// Font and Size
	private JLabel jL_Font = new JLabel();
	/**
	 * Raw combos whose items are all ActionWrapper objects. Their listeners cast the selected item
	 * to that type.
	 */
	private JComboBox jCB_Font = new JComboBox();
	private JComboBox jCB_Size = new JComboBox();

	private Action newAction = new NewAction();
	private Action openAction = new OpenAction();
	private Action saveAction = new SaveAction();
	private Action imageAction = new ImageAction();

    /**
     * Stays null until init or setEditorPaneActionMap assigns it. While it is null, initActions
     * returns without wiring anything.
     */
    private ActionMap actionMap = null;

	/**
	 * Layout state passed to setToolbarButtons. It decides whether the file buttons are shown.
	 */
	private int nState = TOOLBAR_STATE_FULL;


	/********************************************************************************************************
	*
	*	Konstruktor
	*	-----------
	*
	********************************************************************************************************/

	public TextEditorToolBar (JEditorPane editorPane, int nState) {
		super();
		this.editorPane = editorPane;
		this.nState = nState;
		// Failures during wiring are shown through ErrorHandler instead of being thrown, so
		// construction always completes.
		try {
			init();
		}
		catch (Exception ex) {
			ErrorHandler errorHandler = new ErrorHandler(ex);	
			errorHandler.show();
		}

	}

	public TextEditorToolBar() {
		// With a null pane, init returns at once. Nothing is wired until setEditorPaneActionMap
		// supplies a map.
		this(null, TOOLBAR_STATE_FULL);
	}

	public void setEditorPane (JEditorPane editorPane) {
		// A null argument is ignored and the previous pane kept. The actions read editorPane when
		// they fire, but the map stays the one set earlier, and nothing is rewired.
		if (editorPane == null) return;
		this.editorPane = editorPane;
	}

    /**
     * Setting the map re-runs initActions. The listeners and combo items that an earlier run added
     * are removed first, so each click fires its action once and each combo entry shows once.
     */
    public void setEditorPaneActionMap (ActionMap actionMap) throws Exception {
        this.actionMap = actionMap;
        for (JButton button : new JButton[] {blackButton, redButton, greenButton, blueButton, yellowButton, whiteButton})
            for (ActionListener listener : button.getActionListeners()) button.removeActionListener(listener);
        for (JComboBox comboBox : new JComboBox[] {jCB_Font, jCB_Size}) {
            for (ActionListener listener : comboBox.getActionListeners()) comboBox.removeActionListener(listener);
            // Listeners are removed before the items, so emptying a combo cannot reach an old
            // listener while its selection goes to null.
            comboBox.removeAllItems();
        }
        initActions();
    }


	/********************************************************************************************************
	*
	*	Initialisierung
	*	---------------
	*
	********************************************************************************************************/

	private void init() throws Exception
	{

		if (editorPane == null) return;
		// Falls back to the pane's own ActionMap when no map was set.
		if (actionMap == null) actionMap = editorPane.getActionMap();

        initActions();


	}


    protected void initActions() throws Exception {

        if (actionMap == null) return;

        Action action = null;

    	try {
			// These Action objects belong to the map, so the icon is added wherever else they are
			// bound. A key absent from the map returns null and is skipped.
			action = actionMap.get("cut-to-clipboard");
        	if (action != null) action.putValue(Action.SMALL_ICON, MyImage.getImageIcon("row_deleted.gif"));

			action = actionMap.get("copy-to-clipboard");
        	if (action != null) action.putValue(Action.SMALL_ICON, MyImage.getImageIcon("copy.gif"));

			action = actionMap.get("paste-from-clipboard");
        	if (action != null) action.putValue(Action.SMALL_ICON, MyImage.getImageIcon("duplicate.gif"));

			action = actionMap.get("font-bold");
        	if (action != null) action.putValue(Action.SMALL_ICON, MyImage.getImageIcon("bold.gif"));

			action = actionMap.get("font-italic");
        	if (action != null) action.putValue(Action.SMALL_ICON, MyImage.getImageIcon("italic.gif"));

			action = actionMap.get("font-underline");
        	if (action != null) action.putValue(Action.SMALL_ICON, MyImage.getImageIcon("underline.gif"));

			action = actionMap.get("left-justify");
        	if (action != null) action.putValue(Action.SMALL_ICON, MyImage.getImageIcon("left_justify.gif"));

			action = actionMap.get("right-justify");
        	if (action != null) action.putValue(Action.SMALL_ICON, MyImage.getImageIcon("right_justify.gif"));

			action = actionMap.get("center-justify");
        	if (action != null) action.putValue(Action.SMALL_ICON, MyImage.getImageIcon("center_justify.gif"));

        }
        catch (Exception ignore) {
			// Any failure is rethrown with a prefix. On the constructor path it reaches
			// ErrorHandler.
			throw new Exception ("initActions: "+ignore);
		}

        // Textfarben
		try	{
			// Each put replaces the earlier entry under the same key, so a rerun does not pile up
			// colour actions. The listeners below read these keys on every click.
			actionMap.put("color-black", new StyledEditorKit.ForegroundAction("black", Color.black));
			actionMap.put("color-red", new StyledEditorKit.ForegroundAction("red", PredefinedColors.COLOR_RED.getColor()));
			actionMap.put("color-green", new StyledEditorKit.ForegroundAction("green", PredefinedColors.COLOR_GREEN.getColor()));
			actionMap.put("color-blue", new StyledEditorKit.ForegroundAction("blue", PredefinedColors.COLOR_BLUE.getColor()));
			actionMap.put("color-yellow", new StyledEditorKit.ForegroundAction("yellow", PredefinedColors.COLOR_YELLOW.getColor()));
			actionMap.put("color-white", new StyledEditorKit.ForegroundAction("white", PredefinedColors.COLOR_WHITE.getColor()));
		}
		catch (Exception ignore) {
			throw new Exception ("initActions (Colors): "+ignore);
		}

		// The icon is a colour swatch. The button takes the toolbar background and paints no focus
		// ring or opaque fill, so only the swatch shows.
		blackButton.setIcon(new ColorIcon(Color.black));
		blackButton.setBackground(getBackground());
		blackButton.setFocusPainted(false);
		blackButton.setOpaque(false);
		blackButton.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				// The wrapper is built on each click from whatever action the map holds under the
				// key at that moment.
				ActionWrapper aw = new ActionWrapper(actionMap.get("color-black"), "black");
				aw.actionPerformed(e);
			}
		});

		redButton.setIcon(new ColorIcon(PredefinedColors.COLOR_RED.getColor()));
		redButton.setBackground(getBackground());
		redButton.setFocusPainted(false);
		redButton.setOpaque(false);
		redButton.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				ActionWrapper aw = new ActionWrapper(actionMap.get("color-red"), "red");
				aw.actionPerformed(e);
			}
		});

		greenButton.setIcon(new ColorIcon(PredefinedColors.COLOR_GREEN.getColor()));
		greenButton.setBackground(getBackground());
		greenButton.setFocusPainted(false);
		greenButton.setOpaque(false);
		greenButton.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				ActionWrapper aw = new ActionWrapper(actionMap.get("color-green"), "green");
				aw.actionPerformed(e);
			}
		});

		blueButton.setIcon(new ColorIcon(PredefinedColors.COLOR_BLUE.getColor()));
		blueButton.setBackground(getBackground());
		blueButton.setFocusPainted(false);
		blueButton.setOpaque(false);
		blueButton.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				ActionWrapper aw = new ActionWrapper(actionMap.get("color-blue"), "blue");
				aw.actionPerformed(e);
			}
		});

		yellowButton.setIcon(new ColorIcon(PredefinedColors.COLOR_YELLOW.getColor()));
		yellowButton.setBackground(getBackground());
		yellowButton.setFocusPainted(false);
		yellowButton.setOpaque(false);
		yellowButton.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				ActionWrapper aw = new ActionWrapper(actionMap.get("color-yellow"), "yellow");
				aw.actionPerformed(e);
			}
		});

		whiteButton.setIcon(new ColorIcon(Color.white));
		whiteButton.setBackground(getBackground());
		whiteButton.setFocusPainted(false);
		whiteButton.setOpaque(false);
		whiteButton.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				ActionWrapper aw = new ActionWrapper(actionMap.get("color-white"), "white");
				aw.actionPerformed(e);
			}
		});


		try {

			// New, Open and Save come through protected getters, so a subclass can supply its own
			// actions. The image button uses the field directly.
			jTB_New.setAction(getNewAction());
			// setAction copies the action's NAME into the button text. Clearing it leaves an
			// icon-only button, and each button below does the same.
			jTB_New.setText("");

			jTB_Open.setAction(getOpenAction());
			jTB_Open.setText("");

			jTB_Save.setAction(getSaveAction());
			jTB_Save.setText("");

			// Clipboard, style and alignment buttons bind to the map's actions, so they act on
			// whatever component those actions target.
			jTB_Cut.setAction(actionMap.get("cut-to-clipboard"));
			jTB_Cut.setText("");

			jTB_Copy.setAction(actionMap.get("copy-to-clipboard"));
			jTB_Copy.setText("");

			jTB_Paste.setAction(actionMap.get("paste-from-clipboard"));
			jTB_Paste.setText("");

			jTB_Image.setAction(imageAction);
			jTB_Image.setText("");

			jTB_Bold.setAction(actionMap.get("font-bold"));
			jTB_Bold.setText("");


	    	jTB_Italic.setAction(actionMap.get("font-italic"));
	    	jTB_Italic.setText("");

			jTB_Underline.setAction(actionMap.get("font-underline"));
			jTB_Underline.setText("");

			jTB_Left.setAction(actionMap.get("left-justify"));
			jTB_Left.setText("");

			jTB_Right.setAction(actionMap.get("right-justify"));
			jTB_Right.setText("");

			jTB_Center.setAction(actionMap.get("center-justify"));
			jTB_Center.setText("");

			jL_Font.setText(" Schrift: ");


 			// Buttons are laid out only after their actions are bound. setToolbarButtons clears
 			// the bar first, so a rerun does not duplicate them.
 			setToolbarButtons(nState);

			String bodyRule = "body { font-family: Sans-Serif; font-size: 12pt; }";
			// The cast fails when the pane does not hold an HTMLDocument. That failure is
			// swallowed and the default body rule is simply not added.
			try {
				((HTMLDocument)editorPane.getDocument()).getStyleSheet().addRule(bodyRule);
			}
			catch (Exception ignore) {

			}

		}
        catch (Exception ignore) {
		}

		try {
			// Kept in a separate try so the combos are filled even when button binding failed.
			initFontAndSizeCombos();
		}

		catch (Exception ignore) {
		}

	}

	/**
	 * Each call adds one listener per combo plus three font items and five size items.
	 * setEditorPaneActionMap removes them before initActions calls this again.
	 */
	public void initFontAndSizeCombos() {

		jCB_Font.setMaximumSize(new Dimension (180, 19));
		jCB_Font.setFocusable(false);
		jCB_Font.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				// The selected ActionWrapper carries the font action and forwards the event to it,
				// so choosing an entry applies it to the text.
				ActionWrapper ap = (ActionWrapper)jCB_Font.getSelectedItem();
				ap.actionPerformed(e);
			}
		});

		jCB_Size.setMaximumSize(new Dimension (40, 19));
		jCB_Size.setFocusable(false);
		jCB_Size.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				ActionWrapper ap = (ActionWrapper)jCB_Size.getSelectedItem();
				ap.actionPerformed(e);
			}
		});


		// The keys name font-family actions expected in the map. Each wrapper pairs one of them
		// with its display label.
		jCB_Font.addItem(new ActionWrapper(actionMap.get("font-family-SansSerif"), "Sans-Serif"));
		jCB_Font.addItem(new ActionWrapper(actionMap.get("font-family-Serif"), "Serif"));
		jCB_Font.addItem(new ActionWrapper(actionMap.get("font-family-Monospaced"), "Monospaced"));

		jCB_Size.addItem(new ActionWrapper(actionMap.get("font-size-8"), "8"));
		jCB_Size.addItem(new ActionWrapper(actionMap.get("font-size-10"), "10"));
		jCB_Size.addItem(new ActionWrapper(actionMap.get("font-size-12"), "12"));
		jCB_Size.addItem(new ActionWrapper(actionMap.get("font-size-16"), "16"));
		jCB_Size.addItem(new ActionWrapper(actionMap.get("font-size-24"), "24"));

		// The listeners are already attached, so these selections go through them. Index 2 of 8,
		// 10, 12, 16 and 24 picks 12, so Sans-Serif at 12 is the starting setting.
		jCB_Font.setSelectedIndex(0);
		jCB_Size.setSelectedIndex(2);

	}


	/********************************************************************************************************
	*
	*	Methods
	*	-------
	*
	********************************************************************************************************/

	public void setToolbarButtons(int nState) {

		// Clearing first makes the method safe to call again with another state, without
		// duplicating components.
		removeAll();

		// Only the full state adds the file buttons and their separator. Every state then gets the
		// clipboard, style, colour and font groups.
		if (nState == TextEditorPanel.TOOLBAR_STATE_FULL) {
			add(jTB_New);
			add(jTB_Open);
			add(jTB_Save);
			addSeparator();
		}

		add(jTB_Cut);
		add(jTB_Copy);  add(jTB_Paste);
		addSeparator();
		add(jTB_Bold);
		add(jTB_Italic);
		add(jTB_Underline);
		add(jTB_Left);
		add(jTB_Right);
		add(jTB_Center);

		addSeparator();

		add(blackButton);
		add(redButton);
		add(greenButton);
		add(blueButton);
		add(yellowButton);
		add(whiteButton);

		addSeparator();

		add(jL_Font);
		add(jCB_Font);
		add(jCB_Size);

	}


	/********************************************************************************************************
	*
	*	Helpers
	*	-------
	*
	********************************************************************************************************/

	protected Action getNewAction() {
		 // Returns the instance created when the field was initialised. initActions binds it to
		 // the New button.
		 return newAction;
	}

	protected Action getOpenAction() {
		 return openAction;
	}

	protected Action getSaveAction() {
		 return saveAction;
	}

	protected Action getImageAction() {
		return imageAction;
	}


	/********************************************************************************************************
	*
	*	Action-Klassen
	*	--------------
	*
	********************************************************************************************************/

	class NewAction extends AbstractAction {
		public NewAction() {
			// The NAME "Neu" is cleared from the button text, so only the icon is visible on the
			// toolbar.
			super("Neu", MyImage.getImageIcon("neu.gif"));
		}

		public void actionPerformed(ActionEvent e) {
			// A fresh HTMLEditorKit is used only to build an empty HTML document, and the pane's
			// own editor kit stays as it is. Current content is replaced without any prompt.
			HTMLEditorKit htmlKit = new HTMLEditorKit();
			editorPane.setDocument(htmlKit.createDefaultDocument());
		}
	}

	class OpenAction extends AbstractAction {
		public OpenAction() {
			super("Öffnen", MyImage.getImageIcon("open.gif"));
		}

		public void actionPerformed(ActionEvent e) {
			JFileChooser fileChooser = new JFileChooser();
			// Cancelling the dialog or closing it leaves the pane untouched.
			if (fileChooser.showOpenDialog(editorPane) != JFileChooser.APPROVE_OPTION) return;
			File file = fileChooser.getSelectedFile();
			if (file == null) return;
			FileReader reader = null;
			try {
				reader = new FileReader(file);
				HTMLEditorKit htmlKit = new HTMLEditorKit();
				// The kit is installed before the document is set, because setEditorKit gives the
				// pane a new default document. The reverse order would discard doc.
				editorPane.setEditorKit(htmlKit);
				Document doc = htmlKit.createDefaultDocument();
				// FileReader has already decoded the bytes to characters. This property makes the
				// HTML reader ignore a charset meta tag instead of failing on it.
				doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
				editorPane.setDocument(doc);
				// Reads the whole file into the still-empty document starting at offset 0.
				htmlKit.read(reader, doc, 0);
			}
			catch (Exception ex) {
				ErrorHandler errorHandler = new ErrorHandler(ex);	
				errorHandler.show();
			}

			finally {
				// The reader is closed in every case, and a failure while closing is ignored.
				if (reader != null) {
					try {
						reader.close();
					}
					catch (IOException e1) {
					}
				}
			}
		}
	}

	class SaveAction extends AbstractAction {
		public SaveAction() {
			super("Speichern", MyImage.getImageIcon("save.gif"));
		}

		public void actionPerformed(ActionEvent e) {
			JFileChooser fileChooser = new JFileChooser();
			if (fileChooser.showSaveDialog(editorPane) != JFileChooser.APPROVE_OPTION) return;
			File file = fileChooser.getSelectedFile();
			if (file == null) return;
			FileWriter writer = null;
			try {
				// The cast runs before the FileWriter is opened. A pane without an HTMLDocument
				// therefore reports the error through ErrorHandler without creating the file.
				HTMLDocument htmlDocument = (HTMLDocument)editorPane.getDocument();
				writer = new FileWriter(file);
				// Writes the range from 0 to getLength, which is the whole document. FileWriter
				// uses the platform default charset.
				HTMLWriter htmlWriter = new HTMLWriter(writer, htmlDocument, 0, htmlDocument.getLength());
				htmlWriter.write();
			}
			catch (Exception ex) {
				ErrorHandler errorHandler = new ErrorHandler(ex);	
				errorHandler.show();
			}

			finally {
				if (writer != null) {
					try {
						writer.close();
					}
					catch (Exception e1) {
					}
				}
			}
		}
	}

	class ImageAction extends HTMLEditorKit.HTMLTextAction {

		public ImageAction() {
            // The name passed to HTMLTextAction identifies the action, and the small icon is added
            // for the toolbar button.
            super("InsertIMG");
            super.putValue(Action.SMALL_ICON, MyImage.getImageIcon("img.gif"));

    	}

    	public void actionPerformed(ActionEvent e) {

			HTMLDocument htmlDocument = (HTMLDocument)editorPane.getDocument();
			JFileChooser fileChooser = new JFileChooser();
			if (fileChooser.showOpenDialog(editorPane) != JFileChooser.APPROVE_OPTION) return;
			File file = fileChooser.getSelectedFile();
			if (file == null) return;
			// toURI gives an absolute file URI, so the img source does not depend on the
			// document's base location.
			String filePath = file.toURI().toString();

            try {

                // Assumes the pane's editor kit is an HTMLEditorKit. A ClassCastException here is
                // caught and shown.
                HTMLEditorKit htmlKit = (HTMLEditorKit)editorPane.getEditorKit();
                // The file's URI is placed into the src attribute. The two zeros mean
                // nothing is popped or pushed around the inserted IMG tag.
                htmlKit.insertHTML(htmlDocument, editorPane.getCaretPosition(), "<img src=\"" + filePath + "\">",
                    0, 0, HTML.Tag.IMG);
            }
            catch (Exception ex) {
				ErrorHandler errorHandler = new ErrorHandler(ex);	
				errorHandler.show();
            }

        }

    	/**
    	 * Takes no event and returns the editorPane field directly, whatever component fired the
    	 * event.
    	 */
    	public JEditorPane getTextComponent() {
			return editorPane;
		}

    }

	class HTMLParser extends HTMLEditorKit {
		/**
		 * HTMLEditorKit declares getParser protected. This subclass re-exposes it as public so
		 * code outside the kit can obtain the parser.
		 */
		public HTMLEditorKit.Parser getParser() {
			return super.getParser();
		}
	}

}
