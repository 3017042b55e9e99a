/*
 * Shows a modal, undecorated popup listing ActionButtons, each in its own row panel named after
 * the button's type, and records how the popup was closed. Clicking a button stores it in
 * pushedButton, and clicking elsewhere in a row stores the row's name in selectedType; both set
 * bOk true. Escape or a click on the main panel outside the rows sets bOk false. Because the
 * dialog is modal, callers read getOk, getPushedButton and getSelectedType once it has been shown
 * and disposed.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ActionPanelDialog extends JDialog
{
  /**
   * Each element must be an ActionButton; any other element fails the cast in init, which the
   * constructor reports through ErrorHandler, keeping the rows added so far.
   */
  protected Vector actionVector = null;
  
  protected JScrollPane scrollPane = new JScrollPane();
  protected JPanel mainPanel = new JPanel();
  
  protected ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme( GUIsettings.getColorScheme() );
  
  /**
   * Starts true, so getOk reports true unless Escape or a click outside the rows closed the
   * dialog.
   */
  protected boolean bOk = true;
  protected ActionButton pushedButton = null;
  protected String selectedType = null;
  
  /**
   * Above zero, every button's preferred width becomes nMaxWidth - 34, e.g. 250 gives 216, with a
   * height of 23 for left-aligned buttons and 47 otherwise; zero or less keeps each button's own
   * size.
   */
  protected int nMaxWidth = 0;

  protected ActionListener actionListener = new ActionListener()
  {
    public void actionPerformed( ActionEvent e )
    {
      pushedButton = (ActionButton)e.getSource();
      bOk = true;
      dispose();
    }
  };

  /**
   * Shared by all row panels: hovering highlights the row, and a click reports the type stored as
   * the panel's name.
   */
  protected MouseAdapter mouseAdapter = new MouseAdapter()
  {
    public void  mouseEntered( MouseEvent e )
    {
      JPanel entryPanel = (JPanel)e.getSource();
      entryPanel.setBackground( colorScheme.getMouseOverBackground() );
    }
    
    public void  mouseExited( MouseEvent e )
    {
      JPanel entryPanel = (JPanel)e.getSource();
      entryPanel.setBackground( colorScheme.getWindowBackground() );
    }
    
    public void  mouseClicked( MouseEvent e )
    {
      bOk = true;
      JPanel entryPanel = (JPanel)e.getSource();
      selectedType = entryPanel.getName();
      dispose();
    }
  };
  
  protected KeyListener keyListener = new KeyAdapter()
  {
    public void keyPressed( KeyEvent e )
    {
      if( e.getKeyCode() == KeyEvent.VK_ESCAPE )
      {
        bOk = false;
        dispose();
      }
    }
  };

  public ActionPanelDialog( JFrame parentFrame, Vector actionVector, int nMaxWidth )
  {
    super( parentFrame, "", true );
    this.actionVector = actionVector;
    this.nMaxWidth = nMaxWidth;
    
    try
    {
      init();
    }
    catch( Exception ex )
    {
      new ErrorHandler( ex ).show();
    }
  }

  public void init()
    throws Exception
  {
    HotkeyAdapter.registerComponent( this );
    addKeyListener( keyListener );
    
    setDefaultCloseOperation( DISPOSE_ON_CLOSE );
    setUndecorated( true );

    getContentPane().add( scrollPane, BorderLayout.CENTER );
    
    scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
    scrollPane.getViewport().add( mainPanel, BorderLayout.CENTER );
    
    mainPanel.setLayout( new VerticalFlowLayout( VerticalFlowLayout.TOP, 0, 0, true, false ) );
    mainPanel.setBorder( BorderFactory.createLineBorder( colorScheme.getControlDarkShadow(), 1 ) );
    mainPanel.setBackground( colorScheme.getWindowBackground() );
    
    mainPanel.addMouseListener(
        new MouseAdapter()
        {
            public void  mouseClicked( MouseEvent e )
            {
                bOk = false;
                dispose();
            }
        }
    );

    if( actionVector != null )
    {
      Iterator iAction = actionVector.iterator();
      while( iAction.hasNext() )
      {
        JPanel auxPanel = new JPanel();
        JPanel fillPanel = new JPanel();
        // Transparent 25x25 filler placed after the button in each row.
        fillPanel.setMinimumSize( new Dimension( 25, 25 ) );
        fillPanel.setOpaque( false );
        
        ActionButton actionButton = (ActionButton)iAction.next();
        if( nMaxWidth > 0 )
        {
          if( actionButton.getAlignment() == ActionButton.ALIGNMENT_LEFT )
            actionButton.setPreferredSize( new Dimension( nMaxWidth - 34, 23 ) );
          else
            actionButton.setPreferredSize( new Dimension( nMaxWidth - 34, 47 ) );
        }
        
        auxPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 2, 4 ) );
        auxPanel.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, colorScheme.getControlShadow() ) );
        auxPanel.setBackground( colorScheme.getWindowBackground() );
        auxPanel.addMouseListener( mouseAdapter );
        auxPanel.add( actionButton );
        // The panel name carries the type that mouseClicked reports as selectedType.
        auxPanel.setName( actionButton.getType() );
        auxPanel.add( fillPanel );
        
        actionButton.addActionListener( actionListener );
        
        mainPanel.add( auxPanel );
      }
    }
  }
  
  public boolean getOk()
  {
    return bOk;
  }
  
  public ActionButton getPushedButton()
  {
    return pushedButton;
  }

  public String getSelectedType()
  {
    return selectedType;
  }
}
