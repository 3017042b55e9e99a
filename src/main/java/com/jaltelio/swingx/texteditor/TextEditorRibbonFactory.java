/*
 * Builds a Flamingo ribbon task with clipboard, character and paragraph bands that drive a Swing
 * text component through the entries of its ActionMap. getRibbonTask is the entry point. It stores
 * the translator, component and action map in fields, fills the font combos, and builds the three
 * bands, which assign the button fields. Only then does it call initActions, which attaches
 * listeners that look up the component's actions by name and invoke them. initActions also
 * registers six colour actions in the map, resets the component to an empty HTML document and adds
 * a default body style. The inner actions create, open and save HTML documents and insert images;
 * they read the shared textComponent field, and most of them cast it to JEditorPane or its
 * document to HTMLDocument.
 */
package com.jaltelio.swingx.texteditor;

import com.jaltelio.swingx.ActionWrapper;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ErrorHandler;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import com.jaltelio.swingx.common.icon.ColorIcon;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonComponent;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import com.jaltelio.swingx.ribbon.tools.FontListCellRenderer;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.StyleSheet;

/**
 * One instance backs one ribbon task: the controls are fields so the bands can be built first and
 * wired later in initActions. Calling getRibbonTask twice on the same instance adds a second set
 * of listeners to the colour buttons and combos, which are created only once.
 */
public class TextEditorRibbonFactory {
    /**
     * Set only in getRibbonTask; the public band builders call translate on it, so calling them
     * before getRibbonTask throws a NullPointerException.
     */
    private Translator translator = null;
    /**
     * Every editing command comes from this component's ActionMap, cached in actionMap;
     * initActions also puts the colour actions into that same map, so they become part of the
     * component itself.
     */
    private JTextComponent textComponent = null;
    private ActionMap actionMap = null;

    /**
     * Assigned by getClipBoardBand; initActions adds the listeners that actually paste, copy or
     * cut, so the band must exist before initActions runs or it fails with a NullPointerException.
     */
    JCommandButton insertButton = null;
    JCommandButton copyButton = null;
    JCommandButton deleteButton = null;

    /**
     * Assigned by getParagraphFormatBand and wired to the justify actions in initActions.
     */
    JCommandButton leftAlignmentButton    = null;
    JCommandButton centerAlignmentButton  = null;
    JCommandButton rightAlignmentButton   = null;

    /**
     * Assigned by getTextFormatBand and wired to the font style actions in initActions.
     */
    JCommandButton boldButton = null;
    JCommandButton italicButton = null;
    JCommandButton underlineButton = null;

    /**
     * Created at construction with a swatch icon; initActions sets the icon again, makes the
     * button non-opaque and non-focusable, and hooks it to the matching color-* action.
     */
    private JCommandButton blackButton  = new JCommandButton( new ColorIcon( Color.black ) );
    private JCommandButton redButton    = new JCommandButton( new ColorIcon( PredefinedColors.COLOR_RED.getColor() ) );
    private JCommandButton greenButton  = new JCommandButton( new ColorIcon( PredefinedColors.COLOR_GREEN.getColor() ) );
    private JCommandButton blueButton   = new JCommandButton( new ColorIcon( PredefinedColors.COLOR_BLUE.getColor() ) );
    /**
     * The swatch here uses the light yellow colour, but initActions replaces it with COLOR_YELLOW,
     * the same colour its action applies.
     */
    private JCommandButton yellowButton = new JCommandButton( new ColorIcon( PredefinedColors.COLOR_LIGHTYELLOW.getColor() ) );
    private JCommandButton whiteButton  = new JCommandButton( new ColorIcon( PredefinedColors.COLOR_WHITE.getColor() ) );

    /**
     * Lists generic family names; its listener converts the selection to a Java logical font name
     * before looking up the font-family action.
     */
    private JComboBox fontNameCombo                  = new JComboBox();
    private DefaultComboBoxModel fontModel           = new DefaultComboBoxModel();
    private FontListCellRenderer fontRenderer        = new FontListCellRenderer();

    /**
     * Holds ActionWrapper items, one per font-size action, so selecting an entry runs that item
     * directly.
     */
    private JComboBox fontSizeCombo                  = new JComboBox();

    /**
     * Wires the name combo to its model and renderer and gives it a 240 by 46 pixel preferred size
     * before any band places it.
     */
    public TextEditorRibbonFactory() {
        fontNameCombo.setModel( fontModel );
        fontNameCombo.setRenderer( fontRenderer );
        fontNameCombo.setPreferredSize( new Dimension( 240, 46 ) );
    }

    /**
     * Returns a task titled with the translated "Text" holding the clipboard, character and
     * paragraph bands in that order. The order of steps matters: actionMap must be set before
     * prepareContent so the size entries are added, and the bands must exist before initActions
     * dereferences their buttons. A failure in initActions is only printed, so the task is still
     * returned with whatever listeners were attached before the failure.
     */
    public RibbonTask getRibbonTask( Translator translator, JTextComponent textComponent ) {
        // Without a translator the shared instance is used, loaded with the lexicon named by the
        // user.language system property; a load failure is ignored and building continues. A
        // translator passed in is used as is, with no lexicon loaded here.
        if ( translator == null ) {
            translator = Translator.getInstance();
            try { translator.loadLexicon( System.getProperty( "user.language" ) ); }
            catch( Exception ignore ) {}
        }

        this.translator = translator;

        this.textComponent = textComponent;
        // JComponent.getActionMap returns the component's own map, so entries put into it later by
        // initActions are added to the component.
        actionMap = textComponent.getActionMap();

        prepareContent();

        JRibbonBand clipBoardBand = getClipBoardBand();
        JRibbonBand textFormatBand = getTextFormatBand();
        JRibbonBand paragraphFormatBand = getParagraphFormatBand();

        try{ initActions(); } catch( Exception ignore ) { System.out.println( ignore ); }

        RibbonTask textEditorTask = new RibbonTask(
                translator.translate("Text"),
                clipBoardBand,
                textFormatBand,
                paragraphFormatBand
        );

        return textEditorTask;
    }

    /**
     * Builds the clipboard band with Paste as the large TOP-priority button and Copy and Delete at
     * MEDIUM. The listeners attached here are empty; the working ones are added in initActions, so
     * both run on each click.
     */
    public JRibbonBand getClipBoardBand() {
        // The band's icon is an empty 32-pixel one, so the band has no picture of its own when
        // Flamingo shows it collapsed.
        JRibbonBand clipBoardBand = new JRibbonBand( translator.translate("Zwischenablage"), new EmptyResizableIcon( 32 ) );

        // insert button
        insertButton = new JCommandButton(
                        translator.translate( "Einfügen" ),
                        ImageWrapperResizableIcon.getIcon( MyImage.getImage("duplicate.gif"), new Dimension( 32, 32) )
                );
        insertButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
            }
        } );
        clipBoardBand.addCommandButton( insertButton, RibbonElementPriority.TOP );

        // copy button
        copyButton = new JCommandButton(
                        translator.translate( "Kopieren" ),
                        ImageWrapperResizableIcon.getIcon( MyImage.getImage("copy.gif"), new Dimension( 32, 32) )
                );
        copyButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
            }
        } );
        clipBoardBand.addCommandButton( copyButton, RibbonElementPriority.MEDIUM );

        // delete button
        deleteButton = new JCommandButton(
                        translator.translate( "Löschen" ),
                        ImageWrapperResizableIcon.getIcon( MyImage.getImage("row_deleted.gif"), new Dimension( 32, 32) )
                );
        deleteButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
            }
        } );
        clipBoardBand.addCommandButton( deleteButton, RibbonElementPriority.MEDIUM );

        // Flamingo applies these policies in list order as space shrinks, from the full Mirror
        // layout at each button's registered priority down to the icon policy, which collapses the
        // whole band into a single button.
        List<RibbonBandResizePolicy> resizePolicies = new ArrayList<>();
        resizePolicies.add( new CoreRibbonResizePolicies.Mirror( clipBoardBand.getControlPanel() ) );
        resizePolicies.add( new CoreRibbonResizePolicies.Mid2Mid( clipBoardBand.getControlPanel() ) );
        resizePolicies.add( new IconRibbonBandResizePolicy( clipBoardBand.getControlPanel() ) );
        clipBoardBand.setResizePolicies( resizePolicies );

        return clipBoardBand;
    }

    /**
     * Builds the character band as three groups: the font name and size combos, the bold, italic
     * and underline buttons, and six colour swatches at LOW priority. All their listeners are
     * attached in initActions, so none of these controls acts until that has run.
     */
    public JRibbonBand getTextFormatBand() {
        JRibbonBand textFormatBand = new JRibbonBand( translator.translate("Zeichen"), new EmptyResizableIcon( 32 ) );

        textFormatBand.startGroup();

        JRibbonComponent fontNameComponent = new JRibbonComponent(fontNameCombo);
        // The second argument is the row span, so the name combo occupies two rows while the size
        // combo gets one.
        textFormatBand.addRibbonComponent(fontNameComponent, 2);

        JRibbonComponent fontSizeComponent = new JRibbonComponent(fontSizeCombo);
        textFormatBand.addRibbonComponent(fontSizeComponent);

        textFormatBand.startGroup();

        // bold button
        boldButton = new JCommandButton(
                translator.translate( "fett" ),
                ImageWrapperResizableIcon.getIcon( MyImage.getImage("bold.gif"), new Dimension( 32, 32) )
        );
        textFormatBand.addCommandButton( boldButton, RibbonElementPriority.MEDIUM );

        // italic button
        italicButton = new JCommandButton(
                translator.translate( "kursiv" ),
                ImageWrapperResizableIcon.getIcon( MyImage.getImage("italic.gif"), new Dimension( 32, 32) )
        );
        textFormatBand.addCommandButton( italicButton, RibbonElementPriority.MEDIUM );

        // underline button
        underlineButton = new JCommandButton(
                translator.translate( "unterstrichen" ),
                ImageWrapperResizableIcon.getIcon( MyImage.getImage("underline.gif"), new Dimension( 32, 32) )
        );
        textFormatBand.addCommandButton( underlineButton, RibbonElementPriority.MEDIUM );

        // The colour buttons are fields built at construction; they are only placed here and are
        // configured in initActions.
        textFormatBand.startGroup();
        textFormatBand.addCommandButton( blackButton, RibbonElementPriority.LOW );
        textFormatBand.addCommandButton( redButton, RibbonElementPriority.LOW );
        textFormatBand.addCommandButton( greenButton, RibbonElementPriority.LOW );
        textFormatBand.addCommandButton( blueButton, RibbonElementPriority.LOW );
        textFormatBand.addCommandButton( yellowButton, RibbonElementPriority.LOW );
        textFormatBand.addCommandButton( whiteButton, RibbonElementPriority.LOW );

        List<RibbonBandResizePolicy> resizePolicies = new ArrayList<>();
        resizePolicies.add( new CoreRibbonResizePolicies.Mirror( textFormatBand.getControlPanel() ) );
        resizePolicies.add( new CoreRibbonResizePolicies.Mid2Mid( textFormatBand.getControlPanel() ) );
        resizePolicies.add( new IconRibbonBandResizePolicy( textFormatBand.getControlPanel() ) );
        textFormatBand.setResizePolicies( resizePolicies );

        return textFormatBand;
    }

    /**
     * Builds the paragraph band with left, center and right alignment buttons at MEDIUM priority.
     * As in the clipboard band, the listeners added here do nothing, and the justify actions are
     * hooked up in initActions.
     */
    public JRibbonBand getParagraphFormatBand() {
        JRibbonBand paragraphFormatBand = new JRibbonBand( translator.translate("Absatz"), new EmptyResizableIcon( 32 ) );

        // align left
        leftAlignmentButton = new JCommandButton(
                translator.translate( "links" ),
                ImageWrapperResizableIcon.getIcon( MyImage.getImage("left_justify.gif"), new Dimension( 32, 32) )
        );
        leftAlignmentButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
            }
        } );
        paragraphFormatBand.addCommandButton( leftAlignmentButton, RibbonElementPriority.MEDIUM );

        // align center
        centerAlignmentButton = new JCommandButton(
                translator.translate( "zentriert" ),
                ImageWrapperResizableIcon.getIcon( MyImage.getImage("center_justify.gif"), new Dimension( 32, 32) )
        );
        centerAlignmentButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
            }
        } );
        paragraphFormatBand.addCommandButton( centerAlignmentButton, RibbonElementPriority.MEDIUM );

        // align right
        rightAlignmentButton = new JCommandButton(
                translator.translate( "rechts" ),
                ImageWrapperResizableIcon.getIcon( MyImage.getImage("right_justify.gif"), new Dimension( 32, 32) )
        );
        rightAlignmentButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
            }
        } );
        paragraphFormatBand.addCommandButton( rightAlignmentButton, RibbonElementPriority.MEDIUM );

        List<RibbonBandResizePolicy> resizePolicies = new ArrayList<>();
        resizePolicies.add( new CoreRibbonResizePolicies.Mirror( paragraphFormatBand.getControlPanel() ) );
        resizePolicies.add( new CoreRibbonResizePolicies.Mid2Mid( paragraphFormatBand.getControlPanel() ) );
        resizePolicies.add( new IconRibbonBandResizePolicy( paragraphFormatBand.getControlPanel() ) );
        paragraphFormatBand.setResizePolicies( resizePolicies );

        return paragraphFormatBand;
    }

    /**
     * Fills the size combo with five entries, 8, 10, 12, 16 and 24, each wrapping the font-size-N
     * action from the cached map, and fills the name model with three generic family names. The
     * name list is guarded by the model size, so repeated calls leave three names, but the size
     * entries are appended on every call: a second call gives ten. With a null map no sizes are
     * added, and initActions' setSelectedIndex(2) on the empty combo then throws.
     */
    public void prepareContent() {
        if ( actionMap != null ) {
            // Entry order matters because initActions selects index 2, which is the "12" entry (8
            // at 0, 10 at 1).
            fontSizeCombo.addItem( new ActionWrapper( actionMap.get("font-size-8"), "8" ) );
            fontSizeCombo.addItem( new ActionWrapper( actionMap.get("font-size-10"), "10" ) );
            fontSizeCombo.addItem( new ActionWrapper( actionMap.get("font-size-12"), "12" ) );
            fontSizeCombo.addItem( new ActionWrapper( actionMap.get("font-size-16"), "16" ) );
            fontSizeCombo.addItem( new ActionWrapper( actionMap.get("font-size-24"), "24" ) );
        }

        if ( fontModel.getSize() > 0 ) return;
        fontModel.addElement( "sans-serif" );
        fontModel.addElement( "serif" );
        fontModel.addElement( "monospace" );
    }

    /**
     * Works in two guarded blocks. The first gives existing actions small icons and puts six
     * color-* ForegroundActions into the map. The second wires every button and combo to its
     * action by name, selects the defaults, replaces the document with an empty HTML one and adds
     * a body rule. Any exception is rethrown as a plain Exception carrying only the original
     * message text, and the steps after the failing one are skipped.
     */
    protected void initActions() throws Exception {
        Action action = null;

        try {
            // ActionMap.get returns null for an absent key, so a missing name here ends the block
            // with a NullPointerException at putValue, before the colour actions are registered.
            action = actionMap.get( "cut-to-clipboard" );
            action.putValue( "SmallIcon", MyImage.getImageIcon( "row_deleted.gif" ) );

            action = actionMap.get( "copy-to-clipboard" );
            action.putValue( "SmallIcon", MyImage.getImageIcon( "copy.gif" ) );

            action = actionMap.get( "paste-from-clipboard" );
            action.putValue( "SmallIcon", MyImage.getImageIcon( "duplicate.gif" ) );

            action = actionMap.get( "select-all" );

            action = actionMap.get( "font-bold" );
            action.putValue( "SmallIcon", MyImage.getImageIcon( "bold.gif" ) );

            action = actionMap.get( "font-italic" );
            action.putValue( "SmallIcon", MyImage.getImageIcon( "italic.gif" ) );

            action = actionMap.get( "font-underline" );
            action.putValue( "SmallIcon", MyImage.getImageIcon( "underline.gif" ) );

            action = actionMap.get( "left-justify" );
            action.putValue( "SmallIcon", MyImage.getImageIcon( "left_justify.gif" ) );

            action = actionMap.get( "right-justify" );
            action.putValue( "SmallIcon", MyImage.getImageIcon( "right_justify.gif" ) );

            action = actionMap.get( "center-justify" );
            action.putValue( "SmallIcon", MyImage.getImageIcon( "center_justify.gif" ) );


            // ForegroundAction is a StyledEditorKit action that sets the foreground colour on the
            // selection; the colour buttons look these keys up again on every click.
            actionMap.put( "color-black", new StyledEditorKit.ForegroundAction( "black", Color.black ) );
            actionMap.put( "color-red",    new StyledEditorKit.ForegroundAction( "red",    PredefinedColors.COLOR_RED.getColor() ) );
            actionMap.put( "color-green",  new StyledEditorKit.ForegroundAction( "green",  PredefinedColors.COLOR_GREEN.getColor() ) );
            actionMap.put( "color-blue",   new StyledEditorKit.ForegroundAction( "blue",   PredefinedColors.COLOR_BLUE.getColor() ) );
            actionMap.put( "color-yellow", new StyledEditorKit.ForegroundAction( "yellow", PredefinedColors.COLOR_YELLOW.getColor() ) );
            actionMap.put( "color-white",  new StyledEditorKit.ForegroundAction( "white",  PredefinedColors.COLOR_WHITE.getColor() ) );
        }
        catch( Exception ignore ) {
            throw new Exception( "initActions: " + ignore.getMessage() );
        }

        // Non-focusable so a click leaves keyboard focus and the selection in the editor. When the
        // event source is not a text component, Swing's text actions act on the focused or last
        // focused text component.
        blackButton.setIcon(new ColorIcon(Color.black));
        blackButton.setOpaque( false );
        blackButton.setFocusable( false );
        blackButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // The wrapper is rebuilt on every click, so a color-* entry replaced in the map
                // later is picked up by the next click.
                ActionWrapper action = new ActionWrapper( actionMap.get("color-black"), "black" );
                action.actionPerformed( e );
            }
        });

        redButton.setIcon(new ColorIcon(PredefinedColors.COLOR_RED.getColor()));
        redButton.setOpaque( false );
        redButton.setFocusable( false );
        redButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                ActionWrapper action = new ActionWrapper( actionMap.get("color-red"), "red" );
                action.actionPerformed( e );
            }
        });

        greenButton.setIcon(new ColorIcon(PredefinedColors.COLOR_GREEN.getColor()));
        greenButton.setOpaque( false );
        greenButton.setFocusable( false );
        greenButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                ActionWrapper action = new ActionWrapper( actionMap.get("color-green"), "green" );
                action.actionPerformed( e );
            }
        });

        blueButton.setIcon(new ColorIcon(PredefinedColors.COLOR_BLUE.getColor()));
        blueButton.setOpaque( false );
        blueButton.setFocusable( false );
        blueButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                ActionWrapper action = new ActionWrapper( actionMap.get("color-blue"), "blue" );
                action.actionPerformed( e );
            }
        });

        yellowButton.setIcon(new ColorIcon(PredefinedColors.COLOR_YELLOW.getColor()));
        yellowButton.setOpaque( false );
        yellowButton.setFocusable( false );
        yellowButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                ActionWrapper action = new ActionWrapper( actionMap.get("color-yellow"), "yellow" );
                action.actionPerformed( e );
            }
        });

        whiteButton.setIcon(new ColorIcon(Color.white));
        whiteButton.setOpaque( false );
        whiteButton.setFocusable( false );
        whiteButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                ActionWrapper action = new ActionWrapper( actionMap.get("color-white"), "white" );
                action.actionPerformed( e );
            }
        });

        // Each listener looks its action up by key when clicked; a key absent from the map makes
        // that click throw a NullPointerException.
        try {
            insertButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    actionMap.get( "paste-from-clipboard" ).actionPerformed( e );
                }
            } );

            copyButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    actionMap.get( "copy-to-clipboard" ).actionPerformed( e );
                }
            } );

            // Delete runs cut-to-clipboard, so the removed text also replaces the clipboard
            // contents.
            deleteButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    actionMap.get( "cut-to-clipboard" ).actionPerformed( e );
                }
            } );

            // The font style actions toggle the attribute on the selection; these buttons are made
            // non-focusable for the same reason as the colour buttons.
            boldButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    actionMap.get( "font-bold" ).actionPerformed( e );
                }
            } );
            boldButton.setFocusable( false );

            italicButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    actionMap.get( "font-italic" ).actionPerformed( e );
                }
            } );
            italicButton.setFocusable( false );

            underlineButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    actionMap.get( "font-underline" ).actionPerformed( e );
                }
            } );
            underlineButton.setFocusable( false );

            // The justify actions change the alignment attribute of the paragraphs the selection
            // touches.
            leftAlignmentButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    actionMap.get( "left-justify" ).actionPerformed( e );
                }
            } );
            centerAlignmentButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    actionMap.get( "center-justify" ).actionPerformed( e );
                }
            } );
            rightAlignmentButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    actionMap.get( "right-justify" ).actionPerformed( e );
                }
            } );

            fontNameCombo.setFocusable( false );
            fontNameCombo.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    // map the CSS generic family names to the Java logical font names
                    String sFont  = (String)fontNameCombo.getSelectedItem();
                    // Example: "monospace" becomes "Monospaced" and runs font-family-Monospaced;
                    // any other name is used unchanged in the key, and the wrapper keeps the
                    // unmapped combo text as its label. A null selection throws at toLowerCase,
                    // before the inner try.
                    if ( sFont.toLowerCase().equals( "sans-serif" ) ) sFont = "SansSerif";
                    else if ( sFont.toLowerCase().equals( "serif" ) ) sFont = "Serif";
                    else if ( sFont.toLowerCase().equals( "monospace" ) ) sFont = "Monospaced";

                    // Errors from the lookup or the action are printed and swallowed here, so they
                    // never reach the combo's event dispatch.
                    try {
                        ActionWrapper action = new ActionWrapper( actionMap.get( "font-family-" + sFont ), (String)fontNameCombo.getSelectedItem() );
                        action.actionPerformed( e );
                    }
                    catch( Exception ignore ) { System.out.println( ignore ); }
                }
            } );

            fontSizeCombo.setMaximumSize(new Dimension(40, 19));
            fontSizeCombo.setFocusable( false );
            fontSizeCombo.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    // Every item was added as an ActionWrapper in prepareContent, so the cast
                    // holds as long as nothing else adds items to this combo.
                    ActionWrapper action  = (ActionWrapper)fontSizeCombo.getSelectedItem();
                    action.actionPerformed( e );
                }
            } );

            // Setting the indexes fires the listeners above, so SansSerif and size 12 are applied
            // at once; this runs before the next step replaces the document.
            fontNameCombo.setSelectedIndex( 0 );
            fontSizeCombo.setSelectedIndex( 2 );

            // NewAction ignores its event, so null is enough; it installs an empty HTML document
            // without changing the editor kit.
            getNewAction().actionPerformed( null );

            // The rule matches the defaults selected above, 12pt sans-serif, so text typed into
            // the fresh document starts in the same font the combos show.
            String bodyRule = "body { font-family: Sans-Serif; font-size: 12pt; }";
            // Both casts require the component to be a JEditorPane holding an HTMLDocument. The
            // rule goes into this document's own style sheet, so a document later created by
            // NewAction or OpenAction does not carry it.
            StyleSheet styleSheet = ( (HTMLDocument)((JEditorPane)textComponent).getDocument() ).getStyleSheet();
            styleSheet.addRule( bodyRule );
        }
        catch( Exception ignore ) {
            throw new Exception( "initToolBar " + ignore.getMessage() );
        }
    }

    /**
     * Factory hooks for the document actions; initActions calls getNewAction, so a subclass
     * overriding it changes what the initial reset does.
     */
    protected Action getNewAction() {
        return new NewAction();
    }

    protected Action getOpenAction() {
        return new OpenAction();
    }

    protected Action getSaveAction() {
        return new SaveAction();
    }

    protected Action getImageAction() {
        return new ImageAction();
    }

    /**
     * Replaces the component's document with an empty HTMLDocument from a fresh HTMLEditorKit; the
     * installed editor kit is left as it is.
     */
    class NewAction extends AbstractAction {

        public NewAction() {
            super( "Neu", MyImage.getImageIcon( "neu.gif" ) );
        }

        public void actionPerformed( ActionEvent e ) {
            HTMLEditorKit htmlKit = new HTMLEditorKit();
            textComponent.setDocument( htmlKit.createDefaultDocument() );
        }
    }

    /**
     * Asks for a file and loads it as HTML: the kit is installed on the pane, a fresh document is
     * set, and the file is read into it from offset 0. Cancel or no selection returns without
     * change. Any failure, including a component that is not a JEditorPane, is shown through
     * ErrorHandler, and the reader is closed in every case.
     */
    class OpenAction extends AbstractAction {

        public OpenAction() {
            super( "Öffnen", MyImage.getImageIcon( "open.gif" ) );
        }

        public void actionPerformed( ActionEvent e ) {
            JFileChooser chooser = new JFileChooser();
            int ret = chooser.showOpenDialog( textComponent );

            if ( ret != JFileChooser.APPROVE_OPTION ) {
                return;
            }

            File file = chooser.getSelectedFile();
            if ( file == null ) {
                return;
            }

            FileReader reader = null;
            try {
                // FileReader decodes the file with the platform default charset.
                reader = new FileReader( file );
                HTMLEditorKit htmlKit = new HTMLEditorKit();

                ((JEditorPane)textComponent).setEditorKit( htmlKit );
                Document document = htmlKit.createDefaultDocument();
                textComponent.setDocument( document );

                htmlKit.read( reader, document, 0 );
            } catch ( Exception ex ) {
                new ErrorHandler( ex ).show();
            } finally {
                if ( reader != null ) {
                    try {
                        reader.close();
                    } catch ( IOException ex ) {
                        // do nothing
                    }
                }
            }
        }
    }

    /**
     * Writes the current document to a chosen file through HTMLWriter; cancel or no selection
     * returns without touching any file.
     */
    class SaveAction extends AbstractAction {

        public SaveAction() {
            super( "Speichern", MyImage.getImageIcon( "save.gif" ) );
        }

        /**
         * Writes the whole document, offset 0 to its length, as HTML into the chosen file; the
         * document must be an HTMLDocument or the cast fails, before the file is opened, and the
         * error is shown.
         */
        public void actionPerformed( ActionEvent e ) {
            JFileChooser chooser = new JFileChooser();
            int ret = chooser.showSaveDialog( textComponent );

            if ( ret != JFileChooser.APPROVE_OPTION ) {
                return;
            }

            File file = chooser.getSelectedFile();
            if ( file == null ) {
                return;
            }

            FileWriter writer = null;
            try {
                HTMLDocument htmlDocument = (HTMLDocument) textComponent.getDocument();
                // FileWriter creates or truncates the file, so its previous content is gone as
                // soon as this line runs, even if writing then fails.
                writer = new FileWriter( file );
                HTMLWriter htmlWriter = new HTMLWriter( writer,
                        htmlDocument, 0, htmlDocument.getLength() );
                htmlWriter.write();
            } catch ( Exception ex ) {
                new ErrorHandler( ex ).show();
            } finally {
                // Closing also flushes the writer's buffered output; an exception from close is
                // swallowed, so a failed final flush goes unreported.
                if ( writer != null ) {
                    try {
                        writer.close();
                    } catch ( Exception ex ) {
                        // do nothing
                    }
                }
            }
        }
    }

    /**
     * Inserts an img tag at the caret pointing at the chosen file's URI.
     */
    class ImageAction extends HTMLEditorKit.HTMLTextAction {

        public ImageAction() {
            super( "InsertIMG" );
            super.putValue( "SmallIcon", MyImage.getImageIcon( "img.gif" ) );
        }

        public void actionPerformed( ActionEvent e ) {
            // The document is cast before the dialog opens and outside the try, so a non-HTML
            // document throws ClassCastException to the caller instead of reaching ErrorHandler.
            HTMLDocument document = (HTMLDocument) textComponent.getDocument();
            JFileChooser chooser = new JFileChooser();
            int ret = chooser.showOpenDialog( textComponent );

            if ( ret != JFileChooser.APPROVE_OPTION ) {
                return;
            }

            File file = chooser.getSelectedFile();
            if ( file == null ) {
                return;
            }

            // File.toURI gives an absolute file URI, so the inserted src names the image by its
            // full path rather than relative to where the document is saved.
            String value = file.toURI().toString();
            try {
                // The pane's kit must be an HTMLEditorKit or this cast fails and the error is
                // shown. Pop and push depths of 0 insert the tag at the caret without closing or
                // opening any surrounding elements.
                HTMLEditorKit editorKit = (HTMLEditorKit)getTextComponent().getEditorKit();

                editorKit.insertHTML(
                        document,
                        textComponent.getCaretPosition(),
                        "<img src=\"" + value + "\">",
                        0,
                        0,
                        HTML.Tag.IMG
                );
            } catch ( Exception ex ) {
                new ErrorHandler( ex ).show();
            }
        }

        /**
         * Returns the text component as an editor pane.
         */
        public JEditorPane getTextComponent() {
            // Throws ClassCastException for a component that is not a JEditorPane; this
            // no-argument method is an overload separate from TextAction's
            // getTextComponent(ActionEvent).
            return (JEditorPane)textComponent;
        }
    }

    /**
     * Widens HTMLEditorKit's protected getParser to public, so code holding an instance can obtain
     * the kit's HTML parser.
     */
    class HTMLParser extends HTMLEditorKit {
        public HTMLEditorKit.Parser getParser() {
            return super.getParser();
        }
    }
}
