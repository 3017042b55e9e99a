/*
 * A text field that holds a file or folder path and opens a JFileChooser on F2, on Ctrl+Down, or
 * on a click in its rightmost 15 pixels, where a small folder icon is drawn. lookup builds the
 * chooser from the home folder or the last used path, the suffix filters and the directories-only
 * flag. It then writes the chosen absolute path into the field and stores it as the new last path.
 * Mouse movement toggles bHighlighted to swap the icon, and focus changes tint the background and
 * select the whole text.
 */
package com.jaltelio.swingx;

import com.jaltelio.iotools.SuffixAwareFilter;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class JFileChooserTextField extends JTextField {
  /**
   * Each entry is a two-element String array, suffix first and description second; addSuffixFilter
   * adds them, and lookup turns each into one SuffixAwareFilter.
   */
  protected LinkedList filterList = new LinkedList();
  protected boolean bDirectoriesOnly = false;
  private Color focusBackground = new Color(230, 255, 230);
  /**
   * When null, the chooser starts at the last used path; otherwise
   * DirectoryRestrictedFileSystemView confines it to this folder.
   */
  private String homeFolder = null;
  protected Image folderImage = MyImage.getImage("openkl.gif");
  protected Image folderImageHighlighted = MyImage.getImage("openklhl.gif");
  protected boolean bHighlighted = false;
  
  public JFileChooserTextField() {
    super();
    this.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // Escape is marked consumed. The modifier test below checks for equality, so Down with
        // Ctrl plus any other modifier does not open the lookup.
        if(e.getKeyCode() == KeyEvent.VK_ESCAPE) e.consume();
        else {
          // F2, or Down with Ctrl held, opens the lookup.
          if(e.getKeyCode() == KeyEvent.VK_F2 || 
             (e.getKeyCode() == KeyEvent.VK_DOWN && e.getModifiers() == KeyEvent.CTRL_MASK)) {
            lookup();
          }
        }
      }
    });
    this.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
    	this_mouseMoved(e);
      }
    });
    this.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        this_mouseClicked(e);
      }
      public void mouseExited(MouseEvent e) {
        this_mouseExited(e);
      }
    });
    try {
      jbInit();
    }
    catch(Exception ex) {
      new ErrorHandler(ex).show();
    }
  }
  
  /** Öffnet Datei-Auswahldialog und setzt den Pfadnamen als Text in dieses Feld **/
  public void lookup() {
  	// When the field is disabled the dialog is skipped, but fireActionPerformed below still runs,
  	// so action listeners are notified after every call, whether the user approved, cancelled or
  	// saw nothing.
  	if(isEnabled()) {
  	  JFileChooser chooser = null;
      if(homeFolder == null) {
      	chooser = new JFileChooser(EXSOSystemFunctions.getLastPath());
  	  } else {
        FileSystemView fileSystemView = new DirectoryRestrictedFileSystemView(new File(homeFolder));
        chooser = new JFileChooser(fileSystemView.getHomeDirectory(), fileSystemView);
  	  }
      if(bDirectoriesOnly) chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	  // With at least one suffix filter, the all-files choice is removed and the user must pick
	  // one of the registered filters.
	  if(filterList.size() > 0) chooser.setAcceptAllFileFilterUsed(false);
      Iterator filterIterator = filterList.iterator();
      StringBuffer sb = new StringBuffer();
      while(filterIterator.hasNext()) {
  		String [] sFilter = (String [])filterIterator.next();
  		SuffixAwareFilter saf =
  		    new SuffixAwareFilter(sFilter[0], sFilter[1]);
		chooser.addChoosableFileFilter(saf);
		sb.append(sFilter[0] + " " + sFilter[1] + "\r\n");
      }
      int state = chooser.showDialog(this, "\u00d6ffnen");
      // Cancel or error leaves both the text and the last path unchanged.
      if(state == JFileChooser.APPROVE_OPTION) {
        File exefile = chooser.getSelectedFile();
        String sPath = exefile.getAbsolutePath();
        setText(sPath);
        // The full path goes to EXSOSystemFunctions.setLastPath, and lookup reads it back through
        // getLastPath whenever no home folder is set.
        EXSOSystemFunctions.setLastPath(sPath);
      }
  	}
  	fireActionPerformed();
  }

  public void clear() {
  	setText("");
  	// Replacing the list drops every suffix filter, while the home folder and the directories-only
  	// flag are kept.
  	filterList = new LinkedList();
  }
  
  public void addSuffixFilter(String sSuffix, String sDescription) {
    String [] sFilter = new String[2];
    sFilter[0] = sSuffix;
    sFilter[1] = sDescription;
  	filterList.add(sFilter);
  }

  public void setDirectoriesOnly(boolean bDirectoriesOnly) {
    this.bDirectoriesOnly = bDirectoriesOnly;
  }
  
  public void setHomeFolder(String homeFolder) {
    this.homeFolder = homeFolder;
  }
  
  public void this_focusGained(FocusEvent e) {
    focusGained();
  }

  public void focusGained() {
    setBackground(focusBackground);
    try {
      this.setCaretPosition(0);
      // Putting the caret at 0 and then moving it to the end selects the whole text; any exception
      // here is ignored.
      this.moveCaretPosition(this.getText().length());
    } catch(Exception e) {
    }
  }

  public void this_focusLost(FocusEvent e) {
    focusLost();
  }

  public void focusLost() {
    // Restores the look-and-feel default background for text fields.
    setBackground(UIManager.getColor("TextField.background"));
  }
  
  private void jbInit() throws Exception {
    // The adapter routes focus events to this_focusGained and this_focusLost.
    this.addFocusListener(new JFileChooserTextField_this_focusAdapter(this));
  }
  
  public void paintComponent(Graphics graphics) {
    super.paintComponent(graphics);
    if(graphics != null) {
      int nWidth = getWidth();
      // The 13 by 11 icon is placed 15 pixels from the right edge and roughly centred vertically;
      // for a field 20 pixels high, y = (20 - 13) / 2 = 3.
      nWidth -= 15;
      int nHeight = getHeight();
      nHeight -= 13;
      nHeight = nHeight / 2;
      if(bHighlighted) graphics.drawImage(folderImageHighlighted, nWidth, nHeight, 13, 11, this);
      else graphics.drawImage(folderImage, nWidth, nHeight, 13, 11, this);
    }
  }

  void this_mouseClicked(MouseEvent e) {
    Point clickPoint = e.getPoint();
    int nWidth = getWidth();
    // This is the same 15-pixel strip where the icon is painted.
    if(clickPoint.getX() > nWidth - 15) {
      if(isEnabled()) lookup();
    }
  }

  void this_mouseMoved(MouseEvent e) {
      Point movePoint = e.getPoint();
	  int nWidth = getWidth();
	  // Repaints only when the highlight state changes, so moving inside the same zone causes no
	  // redraw.
	  if(movePoint.getX() > nWidth - 15) {
	    if(!bHighlighted) {
	      bHighlighted = true;
	      repaint();
	    }
	  } else {
	    if(bHighlighted) {
	      bHighlighted = false;
	      repaint();
	    }
	  }
  }

  void this_mouseExited(MouseEvent e) {
    // Clears the highlight when the pointer leaves, because mouseMoved stops firing outside the
    // field.
    if(bHighlighted) {
      bHighlighted = false;
      repaint();
    }
  }
  
}
