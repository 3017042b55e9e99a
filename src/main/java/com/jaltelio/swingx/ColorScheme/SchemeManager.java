/*
 * Builds seven named color schemes and installs each one's look into Swing's global UIManager
 * defaults. The core is getColorScheme. It first puts back the saved list and tab entries, then
 * runs the one branch chosen by the style number, which both writes UIManager entries and fills a
 * fresh ColorScheme, and last it sets the ribbon background and the tree handle icons. Building a
 * scheme and applying it are the same act, so whichever call runs last decides the shared defaults
 * that components read afterwards. One lazily created instance keeps the list of all seven, built
 * once in its constructor, and a static color is handed to the schemes marked undecorated.
 */
package com.jaltelio.swingx.ColorScheme;

import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.SwingXUtilities;
import com.jaltelio.swingx.image.svg.office.SvgImage;
import com.jaltelio.swingx.ribbon.RibbonBandBorder;
import com.jaltelio.swingx.svg.SvgBatikResizableIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

/**
 * Single shared registry of color schemes, reached through getInstance because the constructor is
 * private.
 */
public class SchemeManager {
   /**
    * Style numbers are also list positions: the constructor adds the schemes in order 0 to 6, and
    * each branch passes its own constant to setNumber, so element n of getSchemesList is the
    * scheme whose number is n (Ice is element 0, Robot element 6).
    */
   public static int STYLE_ICE  =  0;
   public static int STYLE_BONBON = 1;
   public static int STYLE_GRAY = 2;
   public static int STYLE_BLACK_CAR = 3;
   public static int STYLE_PSYCHEDELIC = 4;
   public static int STYLE_DUESSELDORF = 5;
   public static int STYLE_ROBOT = 6;
   
   
   /**
    * Created by the first getInstance call and returned by every later one.
    */
   private static SchemeManager instance = null;
   
   /**
    * One ColorScheme per style, filled only in the constructor, where index equals style number.
    */
   private Vector vSchemes = null;
   
   /**
    * Neutral defaults set first in the constructor. The Gray branch, the fallback branch, and
    * parts of Black Car, Psychedelic and Düsseldorf write them back into UIManager, so these
    * fields must hold values before any scheme is built.
    */
   Object oPanelBackground = null;
   Object oCheckBoxBackground = null;
   Object oRadioButtonBackground = null;
   Object oSliderBackground = null;
   Object oToolBarDockingBackground = null;
   Object oToolBarFloatingBackground = null;
   /**
    * Ribbon band fill and border gray. Their alpha of 160 out of 255 makes them about 63% opaque,
    * so whatever lies behind shows through slightly.
    */
   Object oRibbonBandBackground = null;
   Object oRibbonBorder = null;
   Object oButtonBackground = null;
   Object oButtonForeground = null;
   Object oDesktopBackground = null;
   /**
    * Values that the top of getColorScheme writes back into the list and tab keys. They are read
    * from UIManager only after all seven schemes are built, so they are still null during the
    * constructor's seven calls.
    */
   Object originalListBackground = null;
   Object originalListForeground = null;
   Object originalSelectedTab = null;
   Object originalUnselectedTab = null;
   
   
   
   /**
    * Ribbon color handed to each scheme marked undecorated when it is built. It stays null until
    * setRibbonBackground is called, and a scheme keeps the value that was current when it was
    * built.
    */
   private static Color ribbonBackground = null;
   /**
    * Order matters here. The gray defaults are set first because the Gray branch reads them, then
    * all seven schemes are built, then the list and tab keys are captured, and last the gray
    * defaults are written back over what the final build left in UIManager.
    */
   private SchemeManager() {
      oPanelBackground = new Color(240,240,240);
      oCheckBoxBackground = new Color(240,240,240);
      oRadioButtonBackground = new Color(240,240,240);
      oSliderBackground = new Color(240,240,240);
      oToolBarDockingBackground = new Color(240,240,240);
      oToolBarFloatingBackground = new Color(240,240,240);
      // The alpha of 160 makes the border and the band partly transparent; the Gray branch reuses
      // this border color as its scheme border color.
      oRibbonBorder = new Color(200,200,200,160);
      oRibbonBandBackground = new Color(248,248,248,160);
      oButtonBackground = new Color(240,240,240);
      oButtonForeground = new Color(0,0,0);
      // A mid gray, 128 on each channel, used for the desktop until a scheme sets its own.
      oDesktopBackground = new Color(128,128,128);
      vSchemes = new Vector();
      // This runs after the o* fields above are assigned, which the Gray branch reads, and before
      // the original* fields below are, so the restore step at the top of getColorScheme sees the
      // values those fields hold at this point.
      vSchemes.addElement(getColorScheme(STYLE_ICE));
      // Each call also rewrites UIManager, so the adds run in order and each scheme's entries
      // replace the previous one's.
      vSchemes.addElement(getColorScheme(STYLE_BONBON));
      vSchemes.addElement(getColorScheme(STYLE_GRAY));
      vSchemes.addElement(getColorScheme(STYLE_BLACK_CAR));
      vSchemes.addElement(getColorScheme(STYLE_PSYCHEDELIC));
      vSchemes.addElement(getColorScheme(STYLE_DUESSELDORF));
      // Robot is built last, so until the puts below UIManager holds Robot's values. Keys that are
      // not reset below keep them, such as control, ToolBar.background, the tree colors and the
      // tree icons.
      vSchemes.addElement(getColorScheme(STYLE_ROBOT));
      // Robot does not set these four keys, so these reads see what the restore step at the top of
      // Robot's build left there.
      originalListBackground =  UIManager.get( "List.background" );
      originalListForeground = UIManager.get( "List.foreground" );
      originalSelectedTab =  UIManager.get("TabbedPane.selected");
      originalUnselectedTab = UIManager.get("TabbedPane.unselected");
      
      // These writes cover only part of the keys: panel, check box, radio button, slider, ribbon,
      // button and desktop go back to the neutral defaults before any scheme is applied.
      UIManager.put("Panel.background",  oPanelBackground);
      UIManager.put("CheckBox.background", oCheckBoxBackground);
      UIManager.put("RadioButton.background", oRadioButtonBackground);
      UIManager.put("Slider.background", oSliderBackground);
      UIManager.put("RibbonBand.background", oRibbonBandBackground);
      UIManager.put("ControlPanel.background", oRibbonBandBackground);
      // Unlike the schemes, which install a RibbonBandBorder, the starting border is a one-pixel
      // line border in the translucent oRibbonBorder gray.
      UIManager.put("RibbonBand.border", BorderFactory.createLineBorder((Color)oRibbonBorder, 1));
      UIManager.put("Button.foreground", oButtonForeground);
      UIManager.put("Button.highlightedForeground", PredefinedColors.COLOR_BLUE.getColor());
      UIManager.put("Button.rollOverForeground", Color.black );
      UIManager.put("Button.background", oButtonBackground);
      UIManager.put("RibbonBand.foreground", oButtonForeground);
      UIManager.put("Desktop.background", oDesktopBackground );
      // Ribbon.font is written only here; no scheme branch changes it.
      UIManager.put("Ribbon.font", GUIsettings.getSystemFont() );
      UIManager.put("SplitPaneDivider.draggingColor",PredefinedColors.COLOR_RED.getColor());
 
      
   }
   
   /**
    * Lazy creation: the first call also runs every UIManager write in the constructor, which
    * replaces any of those keys that were already set.
    */
   public static SchemeManager getInstance() {
      if (instance == null) instance = new SchemeManager();
      return instance;
   }
   
   /**
    * Returns the field itself rather than a copy, so a change a caller makes to the Vector is seen
    * by every later caller.
    */
   public Vector getSchemesList() {
      return vSchemes;
   }

   /**
    * Returns a new ColorScheme for nStyle and applies it as a side effect by writing that scheme's
    * entries into the global UIManager defaults. Numbers 0 to 6 pick a named scheme. Any other
    * number takes the last branch, which writes the gray defaults and leaves the scheme's number
    * and name unset. Each call builds new Color, border and icon objects, so calling it again
    * gives a scheme that looks the same but is a different object from the one stored in the list.
    */
   public ColorScheme getColorScheme(int nStyle) {
      // Restore the list and tab defaults, which only some schemes override
      UIManager.put( "List.background", originalListBackground );
      UIManager.put( "List.foreground", originalListForeground );
      UIManager.put("TabbedPane.selected", originalSelectedTab);
      UIManager.put("TabbedPane.unselected", originalUnselectedTab);

      
      
      // A fresh object on each call; nothing here is shared with the schemes already in the list.
      ColorScheme colorScheme = new ColorScheme();
      // The branches test the styles in a different order from their numbers. Each branch stands
      // alone, so that order does not change the result.
      if (nStyle == STYLE_BONBON) {
         colorScheme.setNumber(STYLE_BONBON);
         colorScheme.setName("Bonbon");
         colorScheme.setSvgIconGeneratorClass(SvgImage.class);
         // Bonbon uses light green 230,255,230 for panels, controls and buttons, with dark green
         // 20,110,20 as the text color.
         UIManager.put("Panel.background", new Color(230,255,230));
         UIManager.put("CheckBox.background",new Color(230,255,230));
         UIManager.put("RadioButton.background",new Color(230,255,230));
         UIManager.put("Slider.background",  new Color(230,255,230));
         UIManager.put("ToolBar.background", new Color(230,255,230));
         // The ribbon and control panel fills are a touch lighter than the panels and translucent
         // at alpha 160.
         UIManager.put("RibbonBand.background",new Color(235, 255, 235, 160));
         UIManager.put("ControlPanel.background",new Color(235, 255, 235, 160));
         UIManager.put("RibbonBand.border", new RibbonBandBorder(1,0,1,2, new Color(230,255,230,160), new Color(200,255,200))); 

         UIManager.put("control", new Color(230, 255, 230));
         UIManager.put("Button.background", new Color(230, 255, 230));
         UIManager.put("Button.foreground", new Color(20,110,20));
         UIManager.put("Button.highlightedForeground", PredefinedColors.COLOR_BLUE.getColor());
         UIManager.put("Button.rollOverForeground", Color.black );
         UIManager.put("RibbonBand.foreground", new Color(20,110,20));
         UIManager.put("Desktop.background", new Color(200,200,200));
         UIManager.put("Tree.background",SystemColor.window);
         UIManager.put("Tree.foreground",SystemColor.text);
         // Label.background is written only in this branch, and neither the restore step nor any
         // other branch resets it. Once Bonbon has been built, which is second in the constructor,
         // the value stays in UIManager for every scheme built later.
         UIManager.put("Label.background", new Color(255,100,100));
         
         colorScheme.setBackgroundColor1(new Color(255,130,0));
         colorScheme.setBackgroundColor2(new Color(0,145,0));
         colorScheme.setBackgroundColor3(new Color(0,0,145));
         // Color(int) packs red, green and blue into one value. 22 is 0x000016, so red 0, green 0,
         // blue 22, which is a near-black blue.
         colorScheme.setBackgroundColor4(new Color(22));
         
         colorScheme.setForegroundColor1(Color.white);
         colorScheme.setForegroundColor2(Color.white);
         colorScheme.setForegroundColor3(Color.white);
         colorScheme.setForegroundColor4(Color.white);
 
         colorScheme.setMouseOverBackground(new Color(230,255,230));
         colorScheme.setMouseOverForeground(Color.black);
         
         colorScheme.setSelectionBackground(new Color(200,255,200));
         colorScheme.setSelectionForeground(Color.black);
         
         colorScheme.setWindowBackground(SystemColor.window);
         colorScheme.setControlBackgroundHighlighted(SystemColor.controlHighlight);
         colorScheme.setControlBackground(SystemColor.control);
         colorScheme.setControlForeground(SystemColor.controlText);
         colorScheme.setControlShadow(SystemColor.controlShadow);
         colorScheme.setControlDarkShadow(SystemColor.controlDkShadow);
         
         colorScheme.setTableGridColor(new Color(180,255,120));
         colorScheme.setBorderColor(new Color(200,255,200));
         
         colorScheme.setListSelectionBackground(PredefinedColors.COLOR_ORANGE.getColor());
         colorScheme.setListSelectionForeground(Color.white);
         colorScheme.setDesktopBackground(new Color(200,200,200));
         // Reads back the Panel.background written at the top of this branch, so it must stay
         // after that put; here it yields 230,255,230.
         colorScheme.setMinimizedPanelBackground(UIManager.getColor("Panel.background"));
         
         colorScheme.setTableCellBackground(PredefinedColors.COLOR_SAND.getColor());
         colorScheme.setTableCellForeground(Color.black);
         colorScheme.setTableCellSelectionBackground(PredefinedColors.COLOR_GREEN.getColor());
         colorScheme.setTableCellSelectionForeground(Color.white);
         // brighter() gives a lighter variant of the selection green, which marks the focused cell
         // apart from the other selected cells.
         colorScheme.setTableCellFocusBackground(PredefinedColors.COLOR_GREEN.getColor().brighter());
         colorScheme.setTableCellFocusForeground(Color.white);
      } else
      if (nStyle == STYLE_ICE) {
         colorScheme.setNumber(STYLE_ICE);
         colorScheme.setName("Ice");
         colorScheme.setSvgIconGeneratorClass(SvgImage.class);
         // Ice uses pale blue 204,224,255 for panels and controls, with navy 20,60,130 as the
         // button and ribbon text color.
         UIManager.put("Panel.background",  new Color(204,224,255));
         UIManager.put("CheckBox.background",  new Color(204,224,255));
         UIManager.put("RadioButton.background",  new Color(200,224,255));
         UIManager.put("Slider.background",  new Color(204,224,255));
         UIManager.put("ToolBar.background", new Color(204,224,255));
         UIManager.put("RibbonBand.background",new Color(215,231,255,160));
         UIManager.put("ControlPanel.background",new Color(215,231,255,160));
         
         UIManager.put("RibbonBand.border", new RibbonBandBorder(1,0,1,2, new Color(230,238,255,160), new Color(200,210,240)));         
         UIManager.put("control", new Color(204, 224, 255));
         UIManager.put("Button.background", new Color(204, 224, 255));
         UIManager.put("Button.foreground", new Color(20,60,130));
         UIManager.put("Button.highlightedForeground", PredefinedColors.COLOR_BLUE.getColor());
         UIManager.put("Button.rollOverForeground", Color.black );
         UIManager.put("RibbonBand.foreground", new Color(20,60,130));
         // The desktop blue is set both as the UIManager default and, further down, on the scheme
         // itself.
         UIManager.put("Desktop.background", new Color(120, 170, 210));   
         UIManager.put("Tree.background",SystemColor.window);
         UIManager.put("Tree.foreground",SystemColor.text);
         
         
         
         
         colorScheme.setBackgroundColor1(new Color(190,90,60));
         colorScheme.setBackgroundColor2(new Color(160,180,215));
         colorScheme.setBackgroundColor3(new Color(75,140,160));
         colorScheme.setBackgroundColor4(new Color(20,90,120));
         colorScheme.setForegroundColor1(Color.white);
         colorScheme.setForegroundColor2(Color.white);
         colorScheme.setForegroundColor3(Color.white);
         colorScheme.setForegroundColor4(Color.white);
      
         colorScheme.setMouseOverBackground(new Color(230,240,255));
         colorScheme.setMouseOverForeground(Color.black);
         
         colorScheme.setSelectionBackground(new Color(164,195,235));
         colorScheme.setSelectionForeground(Color.black);
         
         colorScheme.setWindowBackground(SystemColor.window);
         colorScheme.setControlBackgroundHighlighted(SystemColor.controlHighlight);
         colorScheme.setControlBackground(SystemColor.control);
         colorScheme.setControlForeground(SystemColor.controlText);
         // Ice gives its own blue shadows, where most branches take the system control shadow
         // colors.
         colorScheme.setControlShadow(new Color(164,195,235));
         colorScheme.setControlDarkShadow(new Color(84,124,180));
         
         colorScheme.setTableGridColor(new Color(170,220,230));
         colorScheme.setBorderColor(new Color(197,210,223));

         
         colorScheme.setListSelectionBackground(PredefinedColors.COLOR_LIGHTORANGE.getColor());
         colorScheme.setListSelectionForeground(Color.black);
         colorScheme.setDesktopBackground(new Color(120, 170, 210));   
         // Reads back the Panel.background written above, giving 204,224,255.
         colorScheme.setMinimizedPanelBackground(UIManager.getColor("Panel.background"));

         colorScheme.setTableCellBackground(new Color(248,252,255));
         colorScheme.setTableCellForeground(Color.black);
         colorScheme.setTableCellSelectionBackground(PredefinedColors.COLOR_LIGHTORANGE.getColor());
         colorScheme.setTableCellSelectionForeground(Color.black);
         colorScheme.setTableCellFocusBackground(PredefinedColors.COLOR_ORANGE.getColor());
         colorScheme.setTableCellFocusForeground(Color.black);
         
      }else
      
      
      if (nStyle == STYLE_GRAY) {
         colorScheme.setNumber(STYLE_GRAY);
         colorScheme.setName("Gray");
         // Gray loads its icons from a separate generator package; its tree handles at the end of
         // the method come from that set too.
         colorScheme.setSvgIconGeneratorClass(com.jaltelio.swingx.image.svg.blue_dark_grey.SvgImage.class);
         // The constructor assigns these fields before it builds the scheme list.
         UIManager.put("Panel.background",  oPanelBackground); 
         UIManager.put("CheckBox.background", oCheckBoxBackground);
         UIManager.put("RadioButton.background", oRadioButtonBackground);
         UIManager.put("Slider.background", oSliderBackground);
         UIManager.put("ToolBar.background", oToolBarDockingBackground);
         UIManager.put("RibbonBand.background",oRibbonBandBackground);
         UIManager.put("ControlPanel.background",oRibbonBandBackground);
         // The ribbon border is a fresh RibbonBandBorder rather than the constructor's line
         // border, even though the colors are the shared gray defaults.
         UIManager.put("RibbonBand.border", new RibbonBandBorder(1,0,1,2, new Color(240,240,240,160), new Color(200,200,200))); 
         UIManager.put("control", oButtonBackground);
         UIManager.put("Button.background", oButtonBackground);
         UIManager.put("Button.foreground", oButtonForeground);
         UIManager.put("Button.highlightedForeground", PredefinedColors.COLOR_BLUE.getColor());
         UIManager.put("Button.rollOverForeground", Color.black );
         UIManager.put("RibbonBand.foreground", oButtonForeground);
         UIManager.put("Desktop.background", oDesktopBackground );
         UIManager.put("Tree.background",SystemColor.window);
         UIManager.put("Tree.foreground",SystemColor.text);
         
         
         colorScheme.setBackgroundColor1(new Color(150,150,150));
         colorScheme.setBackgroundColor2(new Color(100,100,100));
         colorScheme.setBackgroundColor3(new Color(50,50,50));
         colorScheme.setBackgroundColor4(new Color(0,0,0));
         
         colorScheme.setForegroundColor1(Color.white);
         colorScheme.setForegroundColor2(Color.white);
         colorScheme.setForegroundColor3(Color.white);
         colorScheme.setForegroundColor4(Color.white);
         
         colorScheme.setMouseOverBackground(new Color(240,240,240));
         colorScheme.setMouseOverForeground(Color.black);
         
         colorScheme.setSelectionBackground(new Color(220,220,220));
         colorScheme.setSelectionForeground(Color.black);
         
         colorScheme.setWindowBackground(SystemColor.window);
         colorScheme.setControlBackgroundHighlighted(SystemColor.controlHighlight);
         colorScheme.setControlBackground(SystemColor.control);
         colorScheme.setControlForeground(SystemColor.controlText);
         colorScheme.setControlShadow(SystemColor.controlShadow);
         colorScheme.setControlDarkShadow(SystemColor.controlDkShadow);

         colorScheme.setTableGridColor(new Color(200,200,200));
         // Reuses the constructor's translucent ribbon border gray 200,200,200 at alpha 160 as the
         // scheme border color.
         colorScheme.setBorderColor((Color)oRibbonBorder);
         
         colorScheme.setListSelectionBackground(PredefinedColors.COLOR_DARKGRAY.getColor());
         colorScheme.setListSelectionForeground(Color.white);
         colorScheme.setDesktopBackground((Color)oDesktopBackground);
         // Panel.background was just set to oPanelBackground, so this yields 240,240,240.
         colorScheme.setMinimizedPanelBackground(UIManager.getColor("Panel.background"));
         colorScheme.setTableCellBackground(PredefinedColors.COLOR_SAND.getColor());
         colorScheme.setTableCellForeground(Color.black);
         colorScheme.setTableCellSelectionBackground(PredefinedColors.COLOR_GREEN.getColor());
         colorScheme.setTableCellSelectionForeground(Color.white);
         colorScheme.setTableCellFocusBackground(PredefinedColors.COLOR_GREEN.getColor().brighter());
         colorScheme.setTableCellFocusForeground(Color.white);

      } else
         
      if (nStyle == STYLE_BLACK_CAR) {
         colorScheme.setNumber(STYLE_BLACK_CAR);
         colorScheme.setName("Black Car");
         colorScheme.setSvgIconGeneratorClass(com.jaltelio.swingx.image.svg.white.SvgImage.class);
         // Marked undecorated, so at the end of the method its ribbon background comes from the
         // static ribbonBackground rather than from UIManager.
         colorScheme.setUndecorated(true);
         
         // Only the panel goes dark here; check box, radio button, slider and toolbar take the
         // shared gray defaults.
         UIManager.put("Panel.background",  new Color(36,36,36));
         UIManager.put("CheckBox.background", oCheckBoxBackground);
         UIManager.put("RadioButton.background", oRadioButtonBackground);
         UIManager.put("Slider.background", oSliderBackground);
         UIManager.put("ToolBar.background", oToolBarDockingBackground);
         UIManager.put("RibbonBand.background",new Color(32, 32, 32, 200));
         UIManager.put("ControlPanel.background",new Color(48, 48, 48,200));
         // The ribbon and control panel fills are dark grays at alpha 200, about 78% opaque.
         UIManager.put("RibbonBand.border",  new RibbonBandBorder(1,0,1,2, new Color(94, 94, 94,200), new Color(72, 72, 72)));
         UIManager.put("control", oButtonBackground);
         UIManager.put("Button.background", new Color(36,36,36));
         UIManager.put("Button.foreground", new Color(164,164,164));
         UIManager.put("Button.highlightedForeground", PredefinedColors.COLOR_ORANGE.getColor());
         UIManager.put("Button.rollOverForeground", Color.black );
         UIManager.put("RibbonBand.foreground", new Color(164,164,164));
         UIManager.put("Desktop.background", new Color(64, 64, 64));
         UIManager.put("Tree.background",new Color(64, 64, 64) );
         UIManager.put("Tree.foreground",new Color(214, 214, 214));
         // Black Car is the only branch that sets these four keys. The restore step at the top of
         // the next getColorScheme call puts the saved values back, so building any other scheme
         // afterwards undoes them.
         UIManager.put("List.background", new Color(64, 64, 64) );
         UIManager.put("List.foreground", new Color(214, 214, 214));
         UIManager.put("TabbedPane.selected",     new Color(36,36,36));
         UIManager.put("TabbedPane.unselected",   new Color(48,48,48,200));



         colorScheme.setBackgroundColor1(new Color(0,0,0));
         colorScheme.setBackgroundColor2(new Color(0,0,0));
         colorScheme.setBackgroundColor3(new Color(0,0,0));
         colorScheme.setBackgroundColor4(new Color(0,0,0));
         
         colorScheme.setForegroundColor1(new Color(255,204,152));
         colorScheme.setForegroundColor2(new Color(255, 155, 50));
         colorScheme.setForegroundColor3(new Color(204, 155, 102));
         colorScheme.setForegroundColor4(new Color(204, 102,0 ));
         
         colorScheme.setMouseOverBackground(new Color(255, 155, 50));
         colorScheme.setMouseOverForeground(Color.black);
         
         colorScheme.setSelectionBackground(new Color(255, 155, 50));
         colorScheme.setSelectionForeground(Color.black);
         
         colorScheme.setWindowBackground(SystemColor.window);
         // Of the two window background calls, only this later one holds: 48,48,48.
         colorScheme.setWindowBackground(new Color(48, 48, 48));
         colorScheme.setControlBackgroundHighlighted(SystemColor.controlHighlight);
         colorScheme.setControlBackground(new Color(64,64,64));
         colorScheme.setControlForeground(new Color(196,196,196));
         colorScheme.setControlShadow(new Color(48,48,48));
         colorScheme.setControlDarkShadow(new Color(64,64,64));
         
         colorScheme.setTableGridColor(new Color(225, 170, 115));
         colorScheme.setBorderColor(new Color(72, 72, 72));
         
         colorScheme.setListSelectionBackground(Color.black);
         colorScheme.setListSelectionForeground(new Color(255,204,152));
         colorScheme.setDesktopBackground(new Color(64, 64, 64));
         // Reads back the dark Panel.background written above, 36,36,36.
         colorScheme.setMinimizedPanelBackground(UIManager.getColor("Panel.background"));
         colorScheme.setTableCellBackground(PredefinedColors.COLOR_SAND.getColor());
         colorScheme.setTableCellForeground(Color.black);
         colorScheme.setTableCellSelectionBackground(PredefinedColors.COLOR_GREEN.getColor());
         colorScheme.setTableCellSelectionForeground(Color.white);
         colorScheme.setTableCellFocusBackground(PredefinedColors.COLOR_GREEN.getColor().brighter());
         colorScheme.setTableCellFocusForeground(Color.white);

      } else 
         
      if (nStyle == STYLE_PSYCHEDELIC) {
         colorScheme.setNumber(STYLE_PSYCHEDELIC);
         // The display name is German and must match the spelling tested in resolveStyleByName
         // exactly.
         colorScheme.setName("Psychedelisch");
         colorScheme.setSvgIconGeneratorClass(SvgImage.class);
         UIManager.put("Panel.background",  PredefinedColors.COLOR_ORANGE.getColor());
         UIManager.put("CheckBox.background", PredefinedColors.COLOR_ORANGE.getColor());
         UIManager.put("RadioButton.background", PredefinedColors.COLOR_ORANGE.getColor());
         UIManager.put("Slider.background", PredefinedColors.COLOR_ORANGE.getColor());
         // The toolbar keeps the gray default while panels, check boxes, radio buttons and sliders
         // turn orange.
         UIManager.put("ToolBar.background", oToolBarDockingBackground);
         UIManager.put("RibbonBand.background", PredefinedColors.COLOR_YELLOW.getColor());
         UIManager.put("ControlPanel.background",PredefinedColors.COLOR_YELLOW.getColor());
         UIManager.put("RibbonBand.border",  new RibbonBandBorder(1,0,1,2,PredefinedColors.COLOR_MAGENTA.getColor(),PredefinedColors.COLOR_ORANGE.getColor())); 
         UIManager.put("control", PredefinedColors.COLOR_ORANGE.getColor());
         UIManager.put("Button.background",PredefinedColors.COLOR_ORANGE.getColor());
         UIManager.put("Button.foreground", PredefinedColors.COLOR_VIOLETT.getColor());
         UIManager.put("Button.highlightedForeground", PredefinedColors.COLOR_BLUE.getColor());
         // Roll-over text is light green here; every other branch uses black.
         UIManager.put("Button.rollOverForeground", PredefinedColors.COLOR_LIGHTGREEN.getColor() );
         UIManager.put("RibbonBand.foreground", PredefinedColors.COLOR_VIOLETT.getColor());
         UIManager.put("Desktop.background", new Color(0,51,204));
         UIManager.put("Tree.background",SystemColor.window);
         UIManager.put("Tree.foreground",SystemColor.text);
         
         
         colorScheme.setBackgroundColor1(new Color(102,0,102));
         colorScheme.setBackgroundColor2(new Color(51,51,0));
         colorScheme.setBackgroundColor3(new Color(0,51,204));
         colorScheme.setBackgroundColor4(new Color(0,204,255));
         
         colorScheme.setForegroundColor1(new Color(255,204,0));
         colorScheme.setForegroundColor2(new Color(255,0,51));
         colorScheme.setForegroundColor3(new Color(255,255,0));
         colorScheme.setForegroundColor4(new Color(255,153,153));
         
         colorScheme.setMouseOverBackground(new Color(230,255,230));
         colorScheme.setMouseOverForeground(Color.black);
         
         colorScheme.setSelectionBackground(PredefinedColors.COLOR_LIGHTCYAN.getColor());
         colorScheme.setSelectionForeground(PredefinedColors.COLOR_BLUE.getColor());
         // Window background is the AWT orange constant rather than a system color.
         colorScheme.setWindowBackground(Color.orange);
         colorScheme.setControlBackgroundHighlighted(SystemColor.controlHighlight);
         colorScheme.setControlBackground(SystemColor.control);
         colorScheme.setControlForeground(PredefinedColors.COLOR_VIOLETT.getColor());
         colorScheme.setControlShadow(SystemColor.controlShadow);
         colorScheme.setControlDarkShadow(SystemColor.controlDkShadow);
         
         colorScheme.setTableGridColor(new Color(232,232,54));
         colorScheme.setBorderColor(PredefinedColors.COLOR_LIGHTORANGE.getColor());
         
         colorScheme.setListSelectionBackground(PredefinedColors.COLOR_MAGENTA.getColor());
         colorScheme.setListSelectionForeground(Color.white);
         colorScheme.setDesktopBackground(new Color(0, 51, 204) );
         // Unlike most branches, the minimized panel color is fixed green rather than read back
         // from Panel.background.
         colorScheme.setMinimizedPanelBackground(Color.green);
         
         colorScheme.setTableCellBackground(PredefinedColors.COLOR_LIGHTVIOLETT.getColor().brighter());
         colorScheme.setTableCellForeground(PredefinedColors.COLOR_GREEN.getColor());
         colorScheme.setTableCellSelectionBackground(PredefinedColors.COLOR_RED.getColor());
         colorScheme.setTableCellSelectionForeground(PredefinedColors.COLOR_LIGHTORANGE.getColor());
         colorScheme.setTableCellFocusBackground(PredefinedColors.COLOR_BLUE.getColor());
         colorScheme.setTableCellFocusForeground(PredefinedColors.COLOR_LIGHTYELLOW.getColor());
      } else
      if (nStyle == STYLE_DUESSELDORF) {
         colorScheme.setNumber(STYLE_DUESSELDORF);
         colorScheme.setName("D\u00fcsseldorf");
         colorScheme.setSvgIconGeneratorClass(SvgImage.class);
         colorScheme.setUndecorated(true);

         // Düsseldorf uses sand 232,200,128 for control, panels and buttons.
         UIManager.put("control", new Color(232,200,128));
         UIManager.put("Panel.background",  new Color(232,200,128));
         UIManager.put("CheckBox.background", new Color(232,200,128));
         UIManager.put("RadioButton.background", new Color(232,200,128));
         UIManager.put("Slider.background", new Color(232,200,128));
         UIManager.put("ToolBar.background", new Color(232,200,128));
         UIManager.put("RibbonBand.background",new Color(237, 207, 137, 160));
         UIManager.put("ControlPanel.background",new Color(237, 207, 137, 160));
         UIManager.put("RibbonBand.border",  new RibbonBandBorder(1,0,1,2, new Color(255, 245, 200, 160), new Color(212, 171, 96))); 
         UIManager.put("Button.background",  new Color(232,200,128));
         // Button and ribbon text keep the constructor's black default.
         UIManager.put("Button.foreground", oButtonForeground);
         UIManager.put("Button.highlightedForeground", PredefinedColors.COLOR_BLUE.getColor());
         UIManager.put("Button.rollOverForeground",Color.black);
         UIManager.put("RibbonBand.foreground", oButtonForeground);
         UIManager.put("Desktop.background", new Color(199,217,230));
         UIManager.put("Tree.background",SystemColor.window);
         UIManager.put("Tree.foreground",SystemColor.text);

         colorScheme.setBackgroundColor1(new Color(199,217,230));
         colorScheme.setBackgroundColor2(new Color(230,214,214));
         colorScheme.setBackgroundColor3(new Color(171,222,189));
         colorScheme.setBackgroundColor4(new Color(237,222,156));
         
         colorScheme.setForegroundColor1(new Color(102,125,209));
         colorScheme.setForegroundColor2(new Color(217,130,91));
         colorScheme.setForegroundColor3(new Color(0,153,89));
         colorScheme.setForegroundColor4(new Color(204, 161,71));
         
         colorScheme.setMouseOverBackground(new Color(255,245,200));
         colorScheme.setMouseOverForeground(Color.black);
         
         colorScheme.setSelectionBackground(new Color(255,240,180));
         colorScheme.setSelectionForeground(Color.black);
         
         colorScheme.setWindowBackground(SystemColor.window);
         colorScheme.setControlBackgroundHighlighted(SystemColor.controlHighlight);
         colorScheme.setControlBackground(SystemColor.control);
         colorScheme.setControlForeground(SystemColor.controlText);
         colorScheme.setControlShadow(SystemColor.controlShadow);
         colorScheme.setControlDarkShadow(SystemColor.controlDkShadow);
         
         colorScheme.setTableGridColor(new Color(199,217,230));
         colorScheme.setBorderColor(new Color(212, 171, 96));
         colorScheme.setListSelectionBackground(new Color(255,249,180));
         colorScheme.setListSelectionForeground(Color.black);
         colorScheme.setDesktopBackground(new Color(199,217,230));
         // Reads back the sand Panel.background, 232,200,128.
         colorScheme.setMinimizedPanelBackground(UIManager.getColor("Panel.background"));
         
         colorScheme.setTableCellBackground(PredefinedColors.COLOR_SAND.getColor());
         colorScheme.setTableCellForeground(Color.black);
         colorScheme.setTableCellSelectionBackground(PredefinedColors.COLOR_GREEN.getColor());
         colorScheme.setTableCellSelectionForeground(Color.white);
         colorScheme.setTableCellFocusBackground(PredefinedColors.COLOR_GREEN.getColor().brighter());
         colorScheme.setTableCellFocusForeground(Color.white);
      } else
      if (nStyle == STYLE_ROBOT) {
         colorScheme.setNumber(STYLE_ROBOT);
         colorScheme.setName("Robot");
         colorScheme.setSvgIconGeneratorClass(SvgImage.class);
         // Undecorated like Black Car and Düsseldorf, so it also takes the static ribbon color.
         colorScheme.setUndecorated(true);

         // Robot uses near-white 248,248,255 for panels and controls, with dark blue-gray text.
         UIManager.put("Panel.background",  new Color(248,248,255));
         UIManager.put("CheckBox.background", new Color(248,248,255));
         UIManager.put("RadioButton.background", new Color(248,248,255));
         UIManager.put("Slider.background", new Color(248,248,255));
         UIManager.put("ToolBar.background", new Color(248,248,255));
         UIManager.put("RibbonBand.background",new Color(244,244,255,160));
         UIManager.put("ControlPanel.background",new Color(250,250,255,160));
         UIManager.put("RibbonBand.border",  new RibbonBandBorder(1,0,1,2, new Color(240,248,255,160), new Color(220,230,240))); 
         UIManager.put("control", new Color(250,250,250));
         UIManager.put("Button.background", new Color(248,248,255));
         UIManager.put("Button.foreground", new Color(50,50,80));
         UIManager.put("Button.highlightedForeground", PredefinedColors.COLOR_BLUE.getColor());
         UIManager.put("Button.rollOverForeground", Color.black );
         UIManager.put("RibbonBand.foreground", new Color(80,80,110));
         UIManager.put("Desktop.background", new Color(145, 172, 205));
         UIManager.put("Tree.background",SystemColor.window);
         UIManager.put("Tree.foreground",SystemColor.text);
         
         
         // These four background colors and the white foregrounds are the same as Ice's.
         colorScheme.setBackgroundColor1(new Color(190,90,60));
         colorScheme.setBackgroundColor2(new Color(160,180,215));
         colorScheme.setBackgroundColor3(new Color(75,140,160));
         colorScheme.setBackgroundColor4(new Color(20,90,120));
         colorScheme.setForegroundColor1(Color.white);
         colorScheme.setForegroundColor2(Color.white);
         colorScheme.setForegroundColor3(Color.white);
         colorScheme.setForegroundColor4(Color.white);
      
         colorScheme.setMouseOverBackground(new Color(246,250,255));
         colorScheme.setMouseOverForeground(Color.black);
         
         colorScheme.setSelectionBackground(new Color(230,240,255));
         colorScheme.setSelectionForeground(Color.black);
         
         colorScheme.setWindowBackground(SystemColor.window);
         colorScheme.setControlBackgroundHighlighted(SystemColor.controlHighlight);
         colorScheme.setControlBackground(SystemColor.control);
         colorScheme.setControlForeground(SystemColor.controlText);
         colorScheme.setControlShadow(SystemColor.controlShadow);
         colorScheme.setControlDarkShadow(new Color(84,124,180));
         
         colorScheme.setTableGridColor(new Color(170,220,230));
         colorScheme.setBorderColor(new Color(180,210,240));

         
         colorScheme.setListSelectionBackground(PredefinedColors.COLOR_LIGHTORANGE.getColor());
         colorScheme.setListSelectionForeground(Color.black);
         colorScheme.setDesktopBackground(new Color(180, 200, 220));   
         // A fixed translucent gray at alpha 200, about 78% opaque, instead of reading back
         // Panel.background.
         colorScheme.setMinimizedPanelBackground(new Color(160,160,160,200));

         colorScheme.setTableCellBackground(new Color(248,252,255));
         colorScheme.setTableCellForeground(Color.black);
         colorScheme.setTableCellSelectionBackground(PredefinedColors.COLOR_LIGHTORANGE.getColor());
         colorScheme.setTableCellSelectionForeground(Color.black);
         colorScheme.setTableCellFocusBackground(PredefinedColors.COLOR_ORANGE.getColor());
         colorScheme.setTableCellFocusForeground(Color.black);
         

      }else {
         // Fallback for any number outside 0 to 6, such as the -1 that resolveStyleByName returns
         // for an unknown name. It sets only the icon generator and the gray UIManager defaults,
         // and leaves the returned scheme's colors as ColorScheme creates them.
         colorScheme.setSvgIconGeneratorClass(SvgImage.class);
         UIManager.put("Panel.background",  oPanelBackground);
         UIManager.put("CheckBox.background", oCheckBoxBackground);
         UIManager.put("RadioButton.background", oRadioButtonBackground);
         UIManager.put("Slider.background", oSliderBackground);
         UIManager.put("ToolBar.background", oToolBarDockingBackground);
         UIManager.put("RibbonBand.background",oRibbonBandBackground);
         UIManager.put("ControlPanel.background",oRibbonBandBackground);
         // getBorderColor returns whatever the new ColorScheme holds before any setter runs, since
         // this branch sets none. The etched border pairs it with light gray 240.
         UIManager.put("RibbonBand.border", BorderFactory.createEtchedBorder(new Color(240,240,240), colorScheme.getBorderColor()));
         UIManager.put("control", oButtonBackground);
         UIManager.put("Button.background", oButtonBackground);
         UIManager.put("Button.foreground", oButtonForeground);
         UIManager.put("Button.highlightedForeground", PredefinedColors.COLOR_BLUE.getColor());
         UIManager.put("Button.rollOverForeground", Color.black );
         UIManager.put("RibbonBand.foreground", oButtonForeground);
         UIManager.put("Desktop.background", oDesktopBackground );
         UIManager.put("Tree.background",SystemColor.window);
         UIManager.put("Tree.foreground",SystemColor.text);
      }
      
      // Black Car, Düsseldorf and Robot take the static color, which is null if
      // setRibbonBackground has not been called yet. Every other scheme gets a color from
      // SwingXUtilities.getColor, given light gray and the RibbonBand.background and
      // Panel.background keys that its branch has just written.
      if (colorScheme.isUndecorated()) {
         colorScheme.setRibbonBackground(ribbonBackground);
         
      } else
         colorScheme.setRibbonBackground(SwingXUtilities.getColor(Color.lightGray, "RibbonBand.background", "Panel.background"));
      
      // The tree handle size scales a base of 18 pixels, and the cast truncates: scale 1.25 gives
      // 22.5, which becomes 22, and scale 2 gives 36.
      int handleSize = (int)(18*GUIsettings.getScale());
      // Icons come from the generator class set in the chosen branch, so tree handles match that
      // scheme's icon set; the fallback uses SvgImage.
      SvgBatikResizableIcon collapsedIcon = colorScheme.getSvgIcon("navigate_right.svg",new Dimension(handleSize,handleSize));
      SvgBatikResizableIcon expandedIcon = colorScheme.getSvgIcon("navigate_down.svg", new Dimension(handleSize,handleSize));
  
      // Installed globally like the colors, so the tree icons belong to whichever scheme was built
      // last.
      UIManager.put("Tree.expandedIcon",   expandedIcon);
      UIManager.put("Tree.collapsedIcon",  collapsedIcon);
      // Written for every scheme, including the fallback.
      UIManager.put("Tree.paintLines","false");
      return colorScheme;
   }
   
   /**
    * Maps a display name back to its style number by exact, case-sensitive match. For example,
    * "Black Car" gives 3, while "black car" or an unknown name gives -1, which getColorScheme
    * sends to its fallback branch. A null name throws NullPointerException at the first equals
    * call.
    */
   public int resolveStyleByName(String sName) {
      int nStyle = -1;
      if (sName.equals("Bonbon")) nStyle = STYLE_BONBON; else
      if (sName.equals("Ice")) nStyle = STYLE_ICE; else
      if (sName.equals("Gray")) nStyle = STYLE_GRAY; else
      if (sName.equals("Black Car")) nStyle = STYLE_BLACK_CAR; else
      if (sName.equals("Psychedelisch")) nStyle = STYLE_PSYCHEDELIC; else
      if (sName.equals("D\u00fcsseldorf")) nStyle = STYLE_DUESSELDORF; else
      if (sName.equals("Robot")) nStyle = STYLE_ROBOT;
      return nStyle;
   } 
   
   
   /**
    * Stores the color for undecorated schemes built after this call; schemes already in the list
    * keep what they received. For the stored schemes to carry the color, call this before the
    * first getInstance.
    */
   public static void setRibbonBackground(Color ribbonBackgroundColor) {
      ribbonBackground = ribbonBackgroundColor;
   }
   
   
   
   
}
