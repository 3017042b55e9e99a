/*
 * Shows a colored header with a bold title and a plain extra text and, once a target panel is
 * assigned, a 16 by 16 toggle button that hides or shows that panel. The button's selection is the
 * only record of the collapsed state: selected means collapsed. The item listener installed in
 * init routes every selection change, from a click or from minimizePanel, into
 * toggleButtonPressed, which sets the target's visibility and validates the optional outer
 * component. setIconSet swaps arrow or checkbox images taken from the color scheme, and setLocked
 * hides the whole header.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Ueberschrift mit optionalem Knopf zum Ein-/Ausklappen eines Panels.
 */
public class HeadlineLabel extends JPanel
{
    /**
     * Resolved once at construction from the scheme name GUIsettings holds at that moment;
     * setIconSet loads every button image from this scheme.
     */
    private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
    private JLabel label = new JLabel();
    /**
     * Sits to the right of the title in the plain style of the same size and takes the text given
     * to setAuxText.
     */
    private JLabel auxLabel = new JLabel();

    /** Dieses Panel wird minimiert bzw. wiederhergestellt. */
    private JPanel panelToMinimize = null;

    /** Nach dem Minimieren/Wiederherstellen muss auch das übergeordnete Parent-Panel validiert und repaint-ed werden. */
    private Component componentToValidate = null;

    /** Der Knopf zum Ein-/Ausklappen. */
    private JToggleButton toggleButton = new JToggleButton();

    /** Gesperrt: die Ueberschrift wird nicht angezeigt. */
    private boolean bLock = false;

    /** Knopf mit Pfeilen. */
    public static int ICONSET_ARROW = 0;

    /** Knopf als Checkbox. */
    public static int ICONSET_CHECKBOX = 1;

    /** Ich muss hier keine Ueberschrift angeben, geht auch mit setText() später. */
    public HeadlineLabel()
    {
        init();
    }

    /** Der Standardfall. */
    public HeadlineLabel( String sText )
    {
        label.setText( sText );
        init();
    }

    /**
     * Shared by both constructors; the children are added as button, title, extra text, so the
     * button sits left of the title.
     */
    private void init()
    {
        // Fires on every selection change, whether from a user click or from minimizePanel calling
        // setSelected, so toggleButtonPressed is the one place where the collapsed state is
        // applied.
        toggleButton.addItemListener( new ItemListener()
        {
            public void itemStateChanged( ItemEvent e ) 
            {
                toggleButtonPressed();
            }
        });

        // Two pixels of horizontal gap and no vertical gap, so the header is only as tall as its
        // tallest child.
        setLayout( new FlowLayout( FlowLayout.LEFT, 2, 0 ));
        // Opaque so the color passed to setBackground fills the whole header.
        setOpaque( true );

        label.setForeground( Color.white );
        // The scaled size is truncated to int, e.g. a system size of 12 gives 16.2 and thus 16
        // points.
        label.setFont( new Font( GUIsettings.getSystemFontName(), Font.BOLD, (int)(GUIsettings.getSystemFontSize() * 1.35) ));
        auxLabel.setForeground( Color.white );
        auxLabel.setFont( new Font( GUIsettings.getSystemFontName(), Font.PLAIN, (int)(GUIsettings.getSystemFontSize() * 1.35) ));

        toggleButton.setSize( new Dimension( 16, 16 ));
        // FlowLayout places children at their preferred size, so this keeps the button at 16 by
        // 16, matching the icons loaded in setIconSet.
        toggleButton.setPreferredSize( new Dimension( 16, 16 ));
        setIconSet( ICONSET_ARROW );

        toggleButton.setFocusPainted( false );
        toggleButton.setBorderPainted( false );
        // Only the icon is drawn: no focus ring, no border, no button background.
        toggleButton.setContentAreaFilled( false );

        // Hidden and disabled until setPanelToMinimize supplies something to collapse.
        toggleButton.setEnabled( false );
        toggleButton.setVisible( false );
        
        add( toggleButton );
        add( label );
        add( auxLabel );
    }

    /** Setzt das Panel, das über den Knopf ein-/ausgeklappt wird, und zeigt den Knopf an. */
    public void setPanelToMinimize( JPanel panelToMinimize )
    {
        this.panelToMinimize = panelToMinimize;
        // The target stops painting its own background, so whatever lies behind it shows through.
        panelToMinimize.setOpaque( false );

        toggleButton.setVisible( true );
        toggleButton.setEnabled( true );
    }

    /**
     * Optional; when set, this component is validated after each collapse or expand so its layout
     * adapts to the hidden or shown panel.
     */
    public void setComponentToValidate( Component componentToValidate )
    {
        this.componentToValidate = componentToValidate;
    }

    /** Ersetzt die aktuelle Headline. */
    public void setText( String sText )
    {
        label.setText( sText );
    }

    /** Ersetzt den Zusatztext. */
    public void setAuxText( String sText )
    {
        auxLabel.setText( sText );
    }

    public void toggleButtonPressed()
    {
        // The button is hidden until a target exists, but setSelected through getToggleButton can
        // still reach this method, so it returns without doing anything.
        if( panelToMinimize == null ) {
            return;
        }
        
        // A selected button means a minimized panel, as in minimizePanel and isMinimized.
        if( toggleButton.isSelected() ) {
            panelToMinimize.setVisible( false );
        }
        else {
            panelToMinimize.setVisible( true );
        }
        
        if( componentToValidate != null ) {
            // Lays out the outer component again so the space of the hidden panel is reclaimed or
            // restored.
            componentToValidate.validate();
        }
    }

    /** Das Label übernimmt die Foreground-Color. */
    public void setForeground( Color foregroundColor )
    {
        super.setForeground( foregroundColor );

        // The JPanel constructor's look-and-feel setup can call this override before the field
        // initializers have run, so label may still be null here.
        try {
            if( label != null ) {
                label.setForeground( foregroundColor );
                auxLabel.setForeground( foregroundColor );
            }
        }
        catch( Exception e ) {
        }
    }

    /** Bestimmt das Aussehen des Knopfes. */
    public void setIconSet( int iconSet )
    {
        // Any value other than the two constants leaves the current icons and tooltip unchanged.
        if( iconSet == ICONSET_ARROW ) {
            // Arrow set: down arrow while expanded (not selected), up arrow while collapsed
            // (selected); rollover uses the same image, so hovering changes nothing.
            toggleButton.setIcon( new ImageIcon( colorScheme.getSynchronousLoadingWhiteSvgImage( "navigate_down.svg", new Dimension(16, 16))));
            toggleButton.setRolloverIcon( new ImageIcon( colorScheme.getSynchronousLoadingWhiteSvgImage( "navigate_down.svg", new Dimension(16, 16))));
            toggleButton.setSelectedIcon( new ImageIcon( colorScheme.getSynchronousLoadingWhiteSvgImage( "navigate_up.svg", new Dimension(16, 16))));
            toggleButton.setRolloverSelectedIcon( new ImageIcon( colorScheme.getSynchronousLoadingWhiteSvgImage( "navigate_up.svg", new Dimension(16, 16))));
            toggleButton.setToolTipText( "Bereich ein-/ausklappen" );
        }
        else if( iconSet == ICONSET_CHECKBOX ) {
            // Checkbox set: unchecked while expanded, checked while collapsed, so a checked box
            // means the panel is hidden; rollover shows the opposite image, previewing the state a
            // click would produce.
            toggleButton.setIcon( new ImageIcon( colorScheme.getSynchronousLoadingWhiteSvgImage( "checkbox_unchecked.svg", new Dimension(16, 16))));
            toggleButton.setRolloverIcon( new ImageIcon( colorScheme.getSynchronousLoadingWhiteSvgImage( "checkbox.svg", new Dimension(16, 16))));
            toggleButton.setSelectedIcon( new ImageIcon( colorScheme.getSynchronousLoadingWhiteSvgImage( "checkbox.svg", new Dimension(16, 16))));
            toggleButton.setRolloverSelectedIcon( new ImageIcon( colorScheme.getSynchronousLoadingWhiteSvgImage( "checkbox_unchecked.svg", new Dimension(16, 16))));
            toggleButton.setToolTipText( "Bereich aktivieren/deaktivieren" );
        }
    }

    /** Klappt die Box ein. */
    public void minimizePanel( boolean bMinimize )
    {
        // Requires an earlier setPanelToMinimize, because panelToMinimize is used here without a
        // null check. When the selection actually changes, setSelected fires the item listener, so
        // toggleButtonPressed applies the same visibility and validates once more.
        panelToMinimize.setVisible( !bMinimize );
        toggleButton.setSelected( bMinimize );

        if( componentToValidate != null ) {
            componentToValidate.validate();
        }
    }

    /** Ist das Panel gerade eingeklappt? */
    public boolean isMinimized()
    {
        // Reads the button state, so the answer matches the panel only while nobody changes the
        // panel's visibility directly.
        return toggleButton.isSelected();
    }

    /** Verhindert das Anzeigen des Panels. */
    public void setLocked( boolean bLock )
    {
        this.bLock = bLock;
        // Hides the whole header, button included; the target panel keeps its current visibility.
        setVisible( !bLock );
    }

    /**
     * Setzt zusätzlich einen Rahmen in abgedunkelter Hintergrundfarbe.
     */
    public void setBackground( Color backgroundColor )
    {
        super.setBackground( backgroundColor );
        // Matte border two pixels wide on the top and left edges only, in Color.darker's shade
        // with each channel times 0.7, e.g. a fill of 100,150,200 gets a border of 70,105,140.
        setBorder( BorderFactory.createMatteBorder( 2, 2, 0, 0, backgroundColor.darker() ));
    }

    /**
     * Gives callers the button itself; selection changes made through it still pass through the
     * item listener into toggleButtonPressed.
     */
    public JToggleButton getToggleButton()
    {
        return( toggleButton );
    }
}
