package com.jaltelio.form.view.components;

import com.jaltelio.form.model.Memo;
import com.jaltelio.form.utilities.ContentManager;
import com.jaltelio.form.view.AttachmentThumbnailsScrollPane;
import com.jaltelio.form.view.FormFrame;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.NakedButton;
import com.jaltelio.swingx.common.ComponentMover;
import com.jaltelio.swingx.common.ComponentResizer;
import com.jaltelio.swingx.common.LocationPersistingDialog;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * MemoDialog representates a memo windows within the editor areal
 */
public class MemoDialog extends LocationPersistingDialog
{
    // reference on translator
    private Translator translator = Translator.getInstance();

    /**
     * Parent frame, used as the last fallback when placing the dialog on screen.
     */
    private JFrame frame = null;
    // reference on the components
    private JPanel backgroundPanel              = new JPanel();
    private JTextArea textArea                  = new JTextArea();
    private JLabel editorLabel                  = new JLabel();
    private JLabel headlineLabel                = new JLabel();
    private JLabel iconLabel                    = new JLabel();
    private JPanel southPanel                   = new JPanel();
    private RecipientsCombo recipientsCombo     = new RecipientsCombo();
    // background color with transparence
    private Color backgroundColor               = new Color( 255, 244, 171 , 210);
    // background color without transparence
    private Color backgroundOpaque              = new Color(255, 244, 171, 255);
    /**
     * Semi-transparent border colour used for the separators above and below the text area.
     */
    private Color borderColor                   = new Color( 242, 212, 0, 150);
    
    // reference on this dialog
    private MemoDialog thisDialog               = this;
    
    private FormPanel formPanel                 = null;
    private SimpleDateFormat dateFormat         = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    private NakedButton  disposeButton          = new NakedButton(MyImage.getImageIcon("tonne.gif"));
    private NakedButton  smallButton            = new NakedButton(MyImage.getImageIcon("a_small.png"));
    private NakedButton  mediumButton           = new NakedButton(MyImage.getImageIcon("a_medium.png"));
    private NakedButton  bigButton              = new NakedButton(MyImage.getImageIcon("a_big.png"));
    
    /**
     * The memo stores an index into this array, so entries must only be appended; reordering would
     * change the icon of saved memos.
     */
    private String[] icons = 
    {
        "memo.png",
        "info.png", 
        "error.png",
        "emot_happy.png",
        "emot_sad.png",
        "emot_eh.png",           
        "emot_make_fun.png",     
        "emot_whoa.png",         
        "emot_fun.png",          
        "emot_you_like_my_teeths.png",
        "emot_he_he.png",          
        "emot_to_yawn.png",        
        "emot_you_make_me_hurt.png", 
        "emot_to_sulk.png",          
        "emot_i_am_tired.png",       
        "emot_dazzled.png",          
        "emot_ate_someting_bad.png", 
        "emot_in_love.png",        
        "emot_uhh.png"
    };
    
    /**
     * Cycles through the icons on click; it starts at zero, not at the memo's stored icon.
     */
    private int iconCounter = 0;
    
    private ComponentListener componentListener = new ComponentListener()
    {
        public void componentHidden(ComponentEvent e){}
        
        public void componentMoved(ComponentEvent e){}
        /**
         * Method is call if size of memo was changed
         * Updates the size prooperty in the memo objekt
         */
        public void componentResized(ComponentEvent e)
        {
            // Every resize is written straight back to the memo so the size is kept with it.
            Dimension size = thisDialog.getSize();
            memo.setSize(size.width,size.height);
        }
        
        public void componentShown(ComponentEvent e){}
    };
    
    // rerfercne on a memo
    private Memo memo = null;
    
    /**
     * Constructor 
     * @param frame parent frame
     * @param formPanel the form panel to which this memo belongs
     * @param memo reference on the memo
     */
    public MemoDialog(JFrame frame, FormPanel formPanel, Memo memo)
    {
        // calls the super constructor
        super(frame,"",false);
        // The memo is assigned before init because the listeners and layout read it immediately.
        this.frame = frame;
        this.memo = memo;        

        // assign the form panel to which this memo belongs
        this.formPanel = formPanel;
        
        try
        {
            init();
        }
        catch(Exception ex)
        {
            // show the error message to the user if something went wrong
            new ErrorHandler(ex).show();
        }
    }
    
    /**
     * Method initializes this component
     * @throws Exception
     */
    private void init()  throws Exception
    {
        // We don't display any Framedecoration
        setUndecorated(true);
        // A fully transparent window background lets the translucent panel colour show through the
        // undecorated dialog.
        setBackground(new Color(0,0,0,0));

        // add this dialog componentlistener which listens on resize events
        addComponentListener(componentListener);

        // sets a border in the background color
        getRootPane().setBorder(BorderFactory.createMatteBorder(2,2,2,2, backgroundColor));
        
        backgroundPanel.setBackground(backgroundColor);
        backgroundPanel.setLayout(new BorderLayout());
        
        add(backgroundPanel, BorderLayout.CENTER);

        // the dispose button drops the memo and closes the dialog
        disposeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // drop the memo
                ContentManager.getInstance().dropMemo(memo);
                // dispose the dialog 
                thisDialog.dispose();
            }
        });
        // we have to tell the naked button on which component it is situated so the component can be repaintet if mouse enters the buttons playground
        disposeButton.setComponentToRepaint(thisDialog);
        
        
        smallButton.addActionListener(new ActionListener()
        {
            /**
             * Method is called if the small button is pushed
             * Font attribute will be adjustet
             */
            public void actionPerformed(ActionEvent e)
            {
            	// Button sizes are offsets from the system font size: +2 small, +6 medium, +10
            	// big, matching the switch below.
            	Font textAreaFont = new Font( GUIsettings.getSystemFontName(), Font.BOLD, GUIsettings.getSystemFontSize() + 2);            	
            	textArea.setFont(textAreaFont);
            	memo.setFont(Memo.FONT_SMALL);
            }
        });
        // we have to tell the naked button on which component it is situated so the component can be repaintet if mouse enters the buttons playground
        smallButton.setComponentToRepaint(thisDialog);
        
        mediumButton.addActionListener(new ActionListener()
        {
            /**
             * Method is called if the medium button is pushed
             * Font attribute will be adjustet
             */
            public void actionPerformed(ActionEvent e)
            {
            	Font textAreaFont = new Font(GUIsettings.getSystemFontName(), Font.BOLD, GUIsettings.getSystemFontSize() + 6);            	
            	textArea.setFont(textAreaFont);
            	memo.setFont(Memo.FONT_MEDIUM);
            }
        });
        // we have to tell the naked button on which component it is situated so the component can be repaintet if mouse enters the buttons playground
        mediumButton.setComponentToRepaint(thisDialog);

        bigButton.addActionListener(new ActionListener()
        {
            /**
             * Method is called if the big button is pushed
             * Font attribute will be adjustet
             */
            public void actionPerformed(ActionEvent e)
            {
            	Font textAreaFont = new Font(GUIsettings.getSystemFontName(), Font.BOLD, GUIsettings.getSystemFontSize() + 10);            	
            	textArea.setFont(textAreaFont);
            	memo.setFont(Memo.FONT_BIG);
            }
        });
        // we have to tell the naked button on which component it is situated so the component can be repaintet if mouse enters the buttons playground
        bigButton.setComponentToRepaint(thisDialog);
        
        // set font attribute
        int addPoint = 0;
        
        // Memo font codes 0, 1, 2 map to +2, +6, +10 points; any other code leaves the system size
        // unchanged.
        switch(memo.getFont())
        {
        	case 0:
        		addPoint = 2;
        	break;
        	case 1:
        		addPoint = 6;
        	break;
        	case 2:
        		addPoint = 10;
        	break;
        }
        Font textAreaFont = new Font( GUIsettings.getSystemFontName(), Font.BOLD, GUIsettings.getSystemFontSize() + addPoint);
        
        textArea.setFont(textAreaFont);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setOpaque(false);
        textArea.addCaretListener(new CaretListener()
        {
            public void caretUpdate(CaretEvent e)
            {
                // Repaint on every caret move because the translucent background is not redrawn by
                // the text area itself.
                repaint();
            }
        });
        /**
         * Method is called if the mouse pointer enters the memo dialog
         */        
        textArea.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
            	// While the pointer is over the text the background turns opaque for readability;
            	// on exit it turns translucent again.
            	backgroundPanel.setBackground(backgroundOpaque);
            }
            
            public void mouseExited(MouseEvent e)
            {
            	backgroundPanel.setBackground(backgroundColor);
            	thisDialog.repaint();
            }
        });
        textArea.setText(memo.getMemoText());
        // The memo text is copied back on every document change.
        textArea.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                memo.setMemoText(textArea.getText());
            }

            public void removeUpdate(DocumentEvent e)
            {
                memo.setMemoText(textArea.getText());
            }

            public void changedUpdate(DocumentEvent e){}
        });
        
        textArea.addFocusListener(new FocusListener()
        {
            public void focusLost(FocusEvent e)
            {
                // Scrolling back to the start when focus leaves shows the beginning of the memo.
                textArea.setCaretPosition(0);
            }
            
            public void focusGained(FocusEvent e){}
        });
        
        // set the name of the editor
        editorLabel.setBackground(new Color(250,227,171, 60));
        Font labelFont = new Font( GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize() - 2 );
        editorLabel.setOpaque(true);
        String sDate = new String("");
        
        // if editor creation date is set
        if (memo.getCreationDate() != null)
        {
            // convert the data to a string
            sDate = dateFormat.format(memo.getCreationDate());
            
            // The editor name is put into HTML unescaped, so markup in the name is rendered.
            editorLabel.setText("<html><b>" + memo.getEditor() + "</b> (" + sDate + ")</html>");
        }
        else
        {
            editorLabel.setText("<html><b>" + memo.getEditor() + "</b></html>");
        }
        
        recipientsCombo.setComponentToRepaint(thisDialog);
        recipientsCombo.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e){}
            
            public void focusLost(FocusEvent e)
            {
                // Recipients are saved only when the combo loses focus.
                memo.setRecipients(recipientsCombo.getText());
            }
        });

        recipientsCombo.setText(memo.getRecipients());
        
        headlineLabel.setOpaque(false); 
        JPanel northPanel = new JPanel();
        northPanel.setOpaque(false);
        northPanel.setLayout(new GridBagLayout());
        northPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, borderColor));
        // The stored icon index is used unchecked; a value outside the array throws during init.
        iconLabel.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage(icons[memo.getIcon()]), new Dimension(36,36)));
        iconLabel.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                iconCounter++;
                // Wraps past the last icon back to index 0.
                if (iconCounter >= icons.length)
                {
                    iconCounter = 0;
                }
                iconLabel.setIcon(ImageWrapperResizableIcon.getIcon(MyImage.getImage(icons[iconCounter]), new Dimension(36,36)));
                memo.setIcon(iconCounter);
            }
        });
        JPanel headlinePanel = new JPanel();
        headlinePanel.setOpaque(false);
        headlinePanel.setBackground(new Color(0,0,0,0));
        headlinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        headlinePanel.add(disposeButton);
        Component strut = Box.createHorizontalStrut(5);
        headlinePanel.add(strut);
        headlinePanel.add(smallButton);
        headlinePanel.add(mediumButton);
        headlinePanel.add(bigButton);
        headlineLabel.setIcon(MyImage.getImageIcon("attribute.gif"));
        headlineLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        
        /**
        * Method is called if the mouse pointer enters the memo dialog
        */        
        headlineLabel.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                // The move cursor signals that the headline can be dragged via the component
                // mover.
                setCursor(new Cursor(Cursor.MOVE_CURSOR));
            }
            
            public void mouseExited(MouseEvent e)
            {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                thisDialog.repaint();
            }
        });

        
        JPanel recipientsPanel = new JPanel();
        recipientsPanel.setLayout(new GridBagLayout());
        recipientsPanel.setBackground(new Color(0,0,0,0));
        JLabel recipientsLabel = new JLabel();
        recipientsPanel.setOpaque(false);
        recipientsLabel.setOpaque(false);
        recipientsLabel.setBackground(new Color(0,0,0,0));
        recipientsLabel.setText("Empf\u00e4nger");
        // with this component mover the dialog can be moved by dragging the given components
        ComponentMover cm = new ComponentMover(thisDialog,new Component[]{headlinePanel, southPanel, editorLabel, headlineLabel, iconLabel, recipientsPanel, recipientsLabel, recipientsCombo});
        recipientsPanel.add(recipientsLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 1, 1));
        recipientsPanel.add(recipientsCombo, new GridBagConstraints(1, 0, 1, 1, 2.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 1));
                
        northPanel.add(iconLabel, 
                new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 2, 0), 1, 1));
        northPanel.add(headlinePanel, 
                new GridBagConstraints(1, 0, 1, 1, 2.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 1, 1));

        northPanel.add(headlineLabel, 
                new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 1, 1));

        northPanel.add(recipientsPanel, 
                new GridBagConstraints(1, 1, 2, 1, 2.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 2, 2), 1, 1));

        southPanel.setOpaque(false);
        southPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,0,0));
        southPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, borderColor));
        
        JLabel resizeLabel = new JLabel();
        resizeLabel.setOpaque(false);
        resizeLabel.setIcon(MyImage.getImageIcon("resizePanel.gif"));
        resizeLabel.addMouseMotionListener(
            new MouseMotionAdapter()
            {
                /*
                 * Method is called if mouse drags the lower right corner of the dialogbox and resize the dialog thereby
                 */
                public void mouseDragged(MouseEvent e)
                {
                    setCursor( new Cursor(Cursor.SE_RESIZE_CURSOR));
                    Dimension frameSize = thisDialog.getSize();
                    
                    // A drag report at the origin would not change the size, so it is skipped.
                    if (!e.getPoint().equals(new Point(0,0)))
                    {
                        // The drag offset is relative to the resize label, so adding it to the
                        // current size grows the dialog by the pointer movement.
                        int nWidth = frameSize.width + e.getPoint().x;
                        int nHeight = frameSize.height + e.getPoint().y;
                        
                        // sets the new size of the dialog
                        thisDialog.setSize(new Dimension(nWidth, nHeight));
                    }
                }
            }
        );        
        southPanel.add(editorLabel);
        southPanel.add(resizeLabel);

        ComponentResizer cr = new ComponentResizer(new Component[]{this});
        backgroundPanel.add(northPanel, BorderLayout.NORTH);
        backgroundPanel.add(textArea, BorderLayout.CENTER);
        backgroundPanel.add(southPanel, BorderLayout.SOUTH);

        // the size of the dialog will be assigned
        setPreferredSize(new Dimension(memo.getSize()[0], memo.getSize()[1]));

        // Position is set before pack and show so the dialog appears at its place without a
        // visible jump.
        setLocation();
        
        pack();
        setVisible(true);
        toFront();
    }
    
    /**
     * Method assigns the correct location for the memo dialog
     *
     */
    public void setLocation()
    {
        // Memo positions are relative; the shift is the screen origin they are relative to,
        // defaulting to 0,0.
        int nShiftX = 0;
        int nShiftY = 0;
        
        // if formpanel is set
        if (formPanel != null)
        {
            // if formFrame exists and is visible
            if (formPanel.getFormFrame() != null && formPanel.getFormFrame().isShowing())
            {
                FormFrame formFrame = formPanel.getFormFrame();
                
                // we add the width of the attachmentsThumbNailsScrollPane
                try
                {
                    // we get the begin position of the content panel
                    Point position = formFrame.getContentPanel().getPositionForMemos();
                    // we get the x-value and add the witdh of the attachment thumbnail panel
                    nShiftX = position.x;

                    AttachmentThumbnailsScrollPane scrollPane = formFrame.getAttachmentThumbNailsScrollPane();                    
                    // When the thumbnail strip is visible the memos are shifted right past it and
                    // its scroll bar.
                    if (scrollPane.isShowing())
                    {
                        nShiftX += scrollPane.getWidth() + scrollPane.getVerticalScrollBar().getWidth();
                    }
                    // we get the y-value
                    nShiftY = position.y;
                }
                catch(Exception ignore)
                {
                    // if an exception occurs, we get the location of the form frame only
                    nShiftX = formFrame.getLocationOnScreen().x;
                    // On any failure locating the content panel, fall back to the frame's screen
                    // corner.
                    nShiftY = formFrame.getLocationOnScreen().y;
                }
            }
            // if formpanel is visible
            else if (formPanel.isShowing())
            {
                nShiftX = formPanel.getLocationOnScreen().x;
                nShiftY = formPanel.getLocationOnScreen().y;
            }
            else if (frame != null && frame.isShowing())
            {
                nShiftX = frame.getLocationOnScreen().x;
                nShiftY = frame.getLocationOnScreen().y;
            }
        }

        // Screen position is the stored relative position plus the shift, e.g. 40,30 stored with a
        // shift of 200,100 gives 240,130.
        int nPosX = memo.getPosition()[0] + nShiftX;
        int nPosY = memo.getPosition()[1] + nShiftY;
        
        setLocation(nPosX, nPosY);
    }

    /**
     * Method persists the location of the memo at the form panel (panel which is such a background 
     * for individual components
     */
    public void persistLocation()
    {
        // Must only be called while the dialog is showing, otherwise getLocationOnScreen throws.
        Point location = thisDialog.getLocationOnScreen();
        Point relativeLocation = new Point(0,0);
        // the position of the panel
        Point formPanelLocation = new Point(0,0);

        if (formPanel != null)
        {
            formPanelLocation = formPanel.getLocationOnScreen();
            // Position is stored relative to the form panel, the reverse of setLocation's shift.
            relativeLocation = new Point(location.x - formPanelLocation.x, location.y - formPanelLocation.y);
            // it's not allowed to put the memoboxes in the negative
            if (relativeLocation.x < 0)
            {
                // Out-of-range values are clamped to 0 or to the panel width and height.
                relativeLocation.x = 0;
            }

            // it's not allowed to put the memoboxes in too far right at the panel
            if (relativeLocation.x > formPanel.getWidth())
            {
                relativeLocation.x = formPanel.getWidth();
            }

            // it's not allowed to put the memoboxes in the negative
            if (relativeLocation.y < 0)
            {
                relativeLocation.y = 0;
            }
   
            // it's not allowed to put the memoboxes in too far down at the panel
            if (relativeLocation.y > formPanel.getHeight())
            {
                relativeLocation.y = formPanel.getHeight();
            }
        }
        
        // pesisting the desired position
        memo.setPosition(relativeLocation.x, relativeLocation.y);
    }
}
