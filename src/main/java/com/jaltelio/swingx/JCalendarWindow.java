/*
 * A borderless popup for picking a date and optionally a time, which writes every change straight
 * into an attached JValidatedTextField. One Calendar is shared with the calendar and time panels
 * and with every navigation handler. Each handler moves that Calendar, rewrites the field as date
 * only (TYPE_DATE) or date plus time (other types), then calls showWeekAndMonth to refresh the
 * labels and the day grid. OK, Enter or a double click set bOk and close the window; Cancel and
 * Escape put back the text captured at construction. The navigation buttons and the time panel are
 * placed only when setCalendarSelectionEnabled(true) or setTimeSelectionEnabled(true) is called.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.jxlayer.plaf.ext.TransformUI;
import com.jaltelio.swingx.jxlayer.plaf.ext.transform.DefaultTransformModel;
import com.jaltelio.swingx.jxlayer.plaf.ext.transform.QualityHints;
import com.jaltelio.swingx.jxlayer.plaf.ext.transform.TransformUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Popup window containing calendar and time selection panels.
 * It can be used together with the JValidatedTextField component to enter the date and/or time.
 * The calendar component can be used manually to navigate forward and backwards in days, weeks and months or to
 * select a specific day.
 */
public class JCalendarWindow extends JDialog {
	/**
	 * Result flag read through getOk; it becomes true only on the OK button, Enter or a double
	 * click, and Cancel or Escape set it back to false.
	 */
	private boolean bOk=false;
	private boolean withTime=false;
	private boolean withDate=true;
	private JValidatedTextField jValidatedTextField;
	/**
	 * Field text as it was when the window opened; Cancel and Escape restore it because navigation
	 * overwrites the field at every step.
	 */
	private String sLastValue=new String();

	/**
	 * dateForm serves TYPE_DATE fields and the Today button label; dateTimeForm serves any other
	 * field type.
	 */
	private SimpleDateFormat dateForm=new SimpleDateFormat("dd.MM.yyyy");
	private SimpleDateFormat dateTimeForm=new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private SimpleDateFormat timeForm=new SimpleDateFormat("HH:mm");

	/**
	 * The single date model holding the current time at creation; the two panels below get this
	 * same instance, so they and the navigation handlers all act on one date.
	 */
	private Calendar calendar=GregorianCalendar.getInstance();
	/**
	 * Must stay declared after calendar: field initializers run top to bottom, so moving it up
	 * would hand null to the panel.
	 */
	private JCalendarPanel calendarPanel=new JCalendarPanel(calendar,this);
  private TimeSelectionPanel timePanel=new TimeSelectionPanel(calendar,this);

  private JPanel controlPanel = new JPanel();
  private JButton jB_Ok=new JButton();
  private JButton jB_Cancel=new JButton();
	private JPanel backgroundPanel = new JPanel();
  private BorderLayout borderLayout1 = new BorderLayout();
  private BorderLayout borderLayout2 = new BorderLayout();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JButton jB_Today = new JButton();
  private JButton jB_DayMinus = new JButton();
  private JButton jB_DayPlus = new JButton();
  private JButton jB_WeekPlus = new JButton();
  private JButton jB_WeekMinus = new JButton();
  private JButton jB_MonthMinus = new JButton();
  private JButton jB_MonthPlus = new JButton();
  private JLabel jL_Week = new JLabel();
  private JLabel jL_Month = new JLabel();
  private JPanel jPanel3 = new JPanel();
  private JPanel jPanel4 = new JPanel();
  private Border border1;
	/**
	 * Read by showCalendarPanel to put the day grid beside the buttons (true) or below them
	 * (false).
	 */
	private boolean bLandscape=false;

	/**
	 * Wraps the whole content so setZoomFactor and setQuadrantRotation can scale and turn it
	 * through formModel.
	 */
	private JXLayer formLayer;
  private DefaultTransformModel formModel;

	/**
	 * Setup errors are shown through ErrorHandler and not rethrown, so a window can come back
	 * partly built, for example without formModel.
	 */
	public JCalendarWindow(JFrame frame, String sTitle, boolean modal,
                          JValidatedTextField jValidatedTextField, boolean bLandscape) {
    super(frame, sTitle, modal);
    try {
			this.bLandscape=bLandscape;
			this.jValidatedTextField=jValidatedTextField;
      if (this.jValidatedTextField!=null) {
        // The snapshot is taken before jbInit, so no handler has written into the field yet.
        sLastValue=this.jValidatedTextField.getText();
      }
      jbInit();
      pack();
    } catch(Exception e) {
      new ErrorHandler(e).show();
    }
  }

  public JCalendarWindow(JFrame frame, String sTitle, boolean modal,
                          JValidatedTextField jValidatedTextField) {
    this(frame, sTitle, modal, jValidatedTextField, false);
  }

  public JCalendarWindow(JFrame frame, JValidatedTextField jValidatedTextField) {
    this(frame, "", false, jValidatedTextField);
  }

  /**
   * With no owner and no field, results can only be read back through getValue and getOk.
   */
  public JCalendarWindow() {
    this(null, "", false, null);
  }

  /**
   * Builds all components, but only the OK/Cancel bar and the empty controlPanel are added here;
   * the calendar and time parts come later through the two setters.
   */
  private void jbInit() throws Exception {
  	border1=BorderFactory.createLineBorder(SystemColor.controlShadow,1);
    jL_Week.setFont(GUIsettings.getSystemFontBold());

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setUndecorated(true);
		this.getContentPane().setLayout(borderLayout1);
		// A week that holds even one January day counts as week 1, which sets the number shown in
		// jL_Week; a Friday January 1 starts week 1 on that short week.
		calendar.setMinimalDaysInFirstWeek(1);
		jB_Ok.setMaximumSize(new Dimension(107, 21));
    jB_Ok.setPreferredSize(new Dimension(94, 21));
    jB_Ok.setText("Übernehmen");
    jB_Ok.setMnemonic(KeyEvent.VK_B);
		jB_Ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
				selectDate();
      }
    });

    jB_Cancel.setMaximumSize(new Dimension(94, 21));
    jB_Cancel.setPreferredSize(new Dimension(86, 21));
    jB_Cancel.setMnemonic(KeyEvent.VK_A);
    jB_Cancel.setText("Abbrechen");
    jB_Cancel.addActionListener(new JCalendarWindow_jB_Cancel_actionAdapter(this));

		backgroundPanel.setOpaque(false);
		backgroundPanel.setBorder(BorderFactory.createEtchedBorder());
    backgroundPanel.setLayout(borderLayout2);
    controlPanel.setOpaque(false);
    controlPanel.setBorder(BorderFactory.createEtchedBorder());
    controlPanel.setLayout(gridBagLayout1);
    jB_Today.setMaximumSize(new Dimension(75, 23));
    jB_Today.setMinimumSize(new Dimension(75, 23));
    jB_Today.setPreferredSize(new Dimension(75, 23));
    jB_Today.setMargin(new Insets(2, 2, 2, 2));
    jB_Today.setMnemonic('8');
    jB_Today.addActionListener(new JCalendarWindow_jB_Today_actionAdapter(this));
    jB_DayMinus.setMaximumSize(new Dimension(75, 23));
    jB_DayMinus.setMinimumSize(new Dimension(75, 23));
    jB_DayMinus.setPreferredSize(new Dimension(75, 23));
    jB_DayMinus.setBorderPainted(true);
    jB_DayMinus.setMargin(new Insets(2, 2, 2, 2));
    jB_DayMinus.setMnemonic('g');
    jB_DayMinus.setText("Tag -");
    jB_DayMinus.addActionListener(new JCalendarWindow_jB_DayMinus_actionAdapter(this));
    jB_DayPlus.setMaximumSize(new Dimension(75, 23));
    jB_DayPlus.setMinimumSize(new Dimension(75, 23));
    jB_DayPlus.setPreferredSize(new Dimension(75, 23));
    jB_DayPlus.setMargin(new Insets(2, 2, 2, 2));
    jB_DayPlus.setMnemonic('T');
    jB_DayPlus.setText("Tag +");
    jB_DayPlus.addActionListener(new JCalendarWindow_jB_DayPlus_actionAdapter(this));
    jB_WeekPlus.setMaximumSize(new Dimension(75, 23));
    jB_WeekPlus.setMinimumSize(new Dimension(75, 23));
    jB_WeekPlus.setPreferredSize(new Dimension(75, 23));
    jB_WeekPlus.setMargin(new Insets(2, 2, 2, 2));
    jB_WeekPlus.setMnemonic('W');
    jB_WeekPlus.setText("Woche +");
    jB_WeekPlus.addActionListener(new JCalendarWindow_jB_WeekPlus_actionAdapter(this));
    jB_WeekMinus.setMaximumSize(new Dimension(75, 23));
    jB_WeekMinus.setMinimumSize(new Dimension(75, 23));
    jB_WeekMinus.setPreferredSize(new Dimension(75, 23));
    jB_WeekMinus.setMargin(new Insets(2, 2, 2, 2));
    jB_WeekMinus.setMnemonic('h');
    jB_WeekMinus.setText("Woche -");
    jB_WeekMinus.addActionListener(new JCalendarWindow_jB_WeekMinus_actionAdapter(this));
    jB_MonthMinus.setMaximumSize(new Dimension(75, 23));
    jB_MonthMinus.setMinimumSize(new Dimension(75, 23));
    jB_MonthMinus.setPreferredSize(new Dimension(75, 23));
    jB_MonthMinus.setMargin(new Insets(2, 2, 2, 2));
    jB_MonthMinus.setMnemonic('n');
    jB_MonthMinus.setText("Monat -");
    jB_MonthMinus.addActionListener(new JCalendarWindow_jB_MonthMinus_actionAdapter(this));
    jB_MonthPlus.setMaximumSize(new Dimension(75, 23));
    jB_MonthPlus.setMinimumSize(new Dimension(75, 23));
    jB_MonthPlus.setPreferredSize(new Dimension(75, 23));
    jB_MonthPlus.setMargin(new Insets(2, 2, 2, 2));
    jB_MonthPlus.setMnemonic('M');
    jB_MonthPlus.setText("Monat +");
    jB_MonthPlus.addActionListener(new JCalendarWindow_jB_MonthPlus_actionAdapter(this));
    jL_Month.setMaximumSize(new Dimension(24, 19));
    jL_Month.setMinimumSize(new Dimension(24, 19));
    jL_Month.setPreferredSize(new Dimension(24, 19));
    jL_Month.setFont(GUIsettings.getSystemFontBold());
    JPanel toolBarPanel=new JPanel();
    toolBarPanel.setOpaque(false);
    toolBarPanel.add(jB_Ok, null);
    toolBarPanel.add(jB_Cancel, null);

		// The layer starts at scale 1.0, so the window packs to the panel's normal size until
		// setZoomFactor changes it.
		formLayer=TransformUtils.createTransformJXLayer(backgroundPanel, 1.0, new QualityHints());

    // The model is kept so later zoom and rotation calls can change the transform without
    // rebuilding the layer.
    formModel=(DefaultTransformModel)((TransformUI)formLayer.getUI()).getModel();

    formModel.setScaleToPreferredSize(false);
    formModel.setPreserveAspectRatio(true);

		this.getContentPane().add(formLayer, BorderLayout.CENTER);
    backgroundPanel.add(toolBarPanel,BorderLayout.NORTH);
    backgroundPanel.add(controlPanel,BorderLayout.CENTER);
    jL_Week.setHorizontalAlignment(SwingConstants.CENTER);
    jL_Month.setHorizontalAlignment(SwingConstants.CENTER);

    jL_Week.setBorder(BorderFactory.createEtchedBorder());
    jL_Month.setBorder(BorderFactory.createEtchedBorder());

    // The Today label is set once from the opening date and is not updated by any handler
    // afterwards.
    jB_Today.setText(dateForm.format(calendar.getTime()));
    // First refresh, so the week and month labels and the grid match the Calendar before the
    // window is shown.
    showWeekAndMonth();
   	// Enter on a focused component fires OK, which runs selectDate.
   	this.getRootPane().setDefaultButton(jB_Ok);
    HotkeyAdapter.registerComponent(this);
    // Escape closes and restores sLastValue, like the Cancel button, so navigation is undone.
    this.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        // Keys are ignored unless this window is the active one.
        if (isActive()) {
          if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
            bOk=false;
            if (jValidatedTextField!=null) {
              jValidatedTextField.setText(sLastValue);
            }
            dispose();
          } else if (e.getKeyCode()==KeyEvent.VK_ENTER) {
          	e.consume();
            bOk=true;
            dispose();
          }
        }
      }
    });
  	this.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // Only a click count of exactly 2 accepts; single and triple clicks do nothing.
        switch (e.getClickCount()) {
          case 2: bOk=true; dispose(); break;
        }
      }
    });
  }

  /**
   * The cancel button is pressed.
   * @param e ActionEvent
   */
  void jB_Cancel_actionPerformed(ActionEvent e) {
    // Only the field text is restored; the Calendar keeps its moved date, so getValue still
    // returns the navigated value after a cancel.
    bOk=false;
    if (jValidatedTextField!=null) {
      jValidatedTextField.setText(sLastValue);
    }
    dispose();
  }

  /**
   * The OK button is pressed.
   */
  public void selectDate() {
    // Writes the final value once more in the same format the navigation handlers use, so the
    // field matches the Calendar even if it was edited meanwhile.
    if (jValidatedTextField!=null) {
      if (jValidatedTextField.getType()==JValidatedTextField.TYPE_DATE) {
      	jValidatedTextField.setText(dateForm.format(calendar.getTime()));
      } else {
      	jValidatedTextField.setText(dateTimeForm.format(calendar.getTime()));
      }
    }
  	bOk=true;
    dispose();
  }

  /**
   * False until an accept path runs; a window closed any other way reports false.
   */
  public boolean getOk() {
    return bOk;
  }

  /**
   * A new Date built from the millisecond value, so callers cannot change the Calendar through it.
   */
  public Date getValue() {
    return new Date(calendar.getTimeInMillis());
  }

	/**
   * Enabled / disables the time selection panel.
   * @param withTime True for showing the panel else false.
   */
  public void setTimeSelectionEnabled(boolean withTime) {
    // Passing false only stores the flag and removes nothing already added; adding the same
    // timePanel again moves it within controlPanel rather than duplicating it.
    this.withTime=withTime;
    if (withTime) {
      showTimeSelectionPanel();
    }
  }

  /**
   * Enables / disables the calendar panel.
   * @param withDate True to show the calendar panel.
   */
  public void setCalendarSelectionEnabled(boolean withDate) {
    // As with the time panel, false only records the flag and does not take the calendar parts
    // out.
    this.withDate=withDate;
    if (withDate) {
      showCalendarPanel();
    }
  }

  /**
   * Selects, sets and inserts the current date to/in the  date picker component.
   * The Today button is pressed.
   * @param e ActionEvent
   */
  void jB_Today_actionPerformed(ActionEvent e) {
    // Replaces the whole value, hour and minute included, with the current instant.
    Date today=new Date(System.currentTimeMillis());
		calendar.setTime(today);
    if (jValidatedTextField!=null) {
      if (jValidatedTextField.getType()==JValidatedTextField.TYPE_DATE) {
        jValidatedTextField.setText(dateForm.format(today));
      } else {
        jValidatedTextField.setText(dateTimeForm.format(today));
      }
    }
		showWeekAndMonth();
  }

	/**
	 * Background and border are set again on every refresh, then the week number and the German
	 * month name are updated before the grid is redrawn from the Calendar.
	 */
	private void showWeekAndMonth() {
    calendarPanel.setBackground(Color.white);
    calendarPanel.setBorder(border1);
    // The week number depends on the minimum-days rule set in jbInit and on the locale's first day
    // of the week.
    jL_Week.setText(String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR)));
    int nMonth=calendar.get(Calendar.MONTH);
    if (nMonth==Calendar.JANUARY) {
      jL_Month.setText("Januar");
    } else if (nMonth==Calendar.FEBRUARY) {
      jL_Month.setText("Februar");
    } else if (nMonth==Calendar.MARCH) {
      jL_Month.setText("März");
    } else if (nMonth==Calendar.APRIL) {
      jL_Month.setText("April");
    } else if (nMonth==Calendar.MAY) {
      jL_Month.setText("Mai");
    } else if (nMonth==Calendar.JUNE) {
      jL_Month.setText("Juni");
    } else if (nMonth==Calendar.JULY) {
      jL_Month.setText("Juli");
    } else if (nMonth==Calendar.AUGUST) {
      jL_Month.setText("August");
    } else if (nMonth==Calendar.SEPTEMBER) {
      jL_Month.setText("September");
    } else if (nMonth==Calendar.OCTOBER) {
      jL_Month.setText("Oktober");
    } else if (nMonth==Calendar.NOVEMBER) {
      jL_Month.setText("November");
    } else if (nMonth==Calendar.DECEMBER) {
      jL_Month.setText("Dezember");
    }
    calendarPanel.updateCalendar(calendar);
  }

	private void showTimeSelectionPanel() {
    // Row 3 spans all five columns, directly below the month row.
    controlPanel.add(timePanel, new GridBagConstraints(0, 3, 5, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 3, 0), 0, 0));
  }

	private void showCalendarPanel() {
    // Columns 1 and 3 hold the minus and plus buttons and column 2 holds Today, week and month,
    // over rows 0 to 2.
    controlPanel.add(jB_DayMinus, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
    controlPanel.add(jB_DayPlus, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
    controlPanel.add(jB_WeekMinus, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    controlPanel.add(jB_WeekPlus, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    controlPanel.add(jB_MonthMinus, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
    controlPanel.add(jB_MonthPlus, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
    controlPanel.add(jB_Today, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
    controlPanel.add(jL_Week, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 1, 0, 1), 0, 0));
    controlPanel.add(jL_Month, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 1, 3, 1), 0, 0));
    // In landscape the grid takes column 5 across rows 0 to 3 with double horizontal weight; in
    // portrait it fills row 4, and jPanel3 and jPanel4 in columns 0 and 4 share extra width to
    // keep the buttons centered.
    if (bLandscape) {
    	controlPanel.add(calendarPanel, new GridBagConstraints(5, 0, 1, 4, 2.0, 1.0
           ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
    } else {
    	controlPanel.add(calendarPanel, new GridBagConstraints(0, 4, 5, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    	controlPanel.add(jPanel3,  new GridBagConstraints(0, 0, 1, 1, 0.5, -1000.0
           ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    	controlPanel.add(jPanel4,  new GridBagConstraints(4, 0, 1, 1, 0.5, 0.0
           ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }
  }


  /**
   * The week + button is pressed.
   * @param e ActionEvent
   */
  void jB_WeekPlus_actionPerformed(ActionEvent e) {
    // Adding one week keeps the weekday and moves 7 days, carrying into the next year when needed.
    calendar.add(Calendar.WEEK_OF_YEAR, 1);
    if (jValidatedTextField!=null) {
      if (jValidatedTextField.getType()==JValidatedTextField.TYPE_DATE) {
        jValidatedTextField.setText(dateForm.format(calendar.getTime()));
      } else {
        jValidatedTextField.setText(dateTimeForm.format(calendar.getTime()));
      }
    }
		showWeekAndMonth();
  }

  /**
   * The month + button is pressed.
   * @param e ActionEvent
   */
  void jB_MonthPlus_actionPerformed(ActionEvent e) {
    // The day is clamped to the target month, so day 31 plus one month into a 30-day month lands
    // on day 30.
    calendar.add(Calendar.MONTH, 1);
    if (jValidatedTextField!=null) {
      if (jValidatedTextField.getType()==JValidatedTextField.TYPE_DATE) {
        jValidatedTextField.setText(dateForm.format(calendar.getTime()));
      } else {
        jValidatedTextField.setText(dateTimeForm.format(calendar.getTime()));
      }
    }
		showWeekAndMonth();
  }

  /**
   * The week - button is pressed.
   * @param e ActionEvent
   */
  void jB_WeekMinus_actionPerformed(ActionEvent e) {
    calendar.add(Calendar.WEEK_OF_YEAR, -1);
    if (jValidatedTextField!=null) {
      if (jValidatedTextField.getType()==JValidatedTextField.TYPE_DATE) {
        jValidatedTextField.setText(dateForm.format(calendar.getTime()));
      } else {
        jValidatedTextField.setText(dateTimeForm.format(calendar.getTime()));
      }
    }
		showWeekAndMonth();
  }

  /**
   * The month - button is pressed.
   * @param e ActionEvent
   */
  void jB_MonthMinus_actionPerformed(ActionEvent e) {
    // Same clamping as Month +: day 31 minus one month into a 30-day month lands on day 30.
    calendar.add(Calendar.MONTH, -1);
    if (jValidatedTextField!=null) {
      if (jValidatedTextField.getType()==JValidatedTextField.TYPE_DATE) {
        jValidatedTextField.setText(dateForm.format(calendar.getTime()));
      } else {
        jValidatedTextField.setText(dateTimeForm.format(calendar.getTime()));
      }
    }
		showWeekAndMonth();
  }

  /**
   * The day - button is pressed.
   * @param e ActionEvent
   */
  void jB_DayMinus_actionPerformed(ActionEvent e) {
    // Going back from day 1 lands on the last day of the previous month.
    calendar.add(Calendar.DATE, -1);
    if (jValidatedTextField!=null) {
      if (jValidatedTextField.getType()==JValidatedTextField.TYPE_DATE) {
        jValidatedTextField.setText(dateForm.format(calendar.getTime()));
      } else {
        jValidatedTextField.setText(dateTimeForm.format(calendar.getTime()));
      }
    }
		showWeekAndMonth();
  }

  /**
   * The day + button is pressed.
   * @param e ActionEvent
   */
  void jB_DayPlus_actionPerformed(ActionEvent e) {
    calendar.add(Calendar.DATE, 1);
    if (jValidatedTextField!=null) {
      if (jValidatedTextField.getType()==JValidatedTextField.TYPE_DATE) {
        jValidatedTextField.setText(dateForm.format(calendar.getTime()));
      } else {
        jValidatedTextField.setText(dateTimeForm.format(calendar.getTime()));
      }
    }
		showWeekAndMonth();
  }

  /**
   * Sets the day to be selected.
   * @param nDay Day to be selected.
   */
  public void setDay(int nDay) {
    // set rather than add: only the day changes, month and year stay, and with the default lenient
    // Calendar a day such as 32 carries into the next month.
    calendar.set(Calendar.DAY_OF_MONTH,nDay);
    if (jValidatedTextField!=null) {
      if (jValidatedTextField.getType()==JValidatedTextField.TYPE_DATE) {
        jValidatedTextField.setText(dateForm.format(calendar.getTime()));
      } else {
        jValidatedTextField.setText(dateTimeForm.format(calendar.getTime()));
      }
    }
		showWeekAndMonth();
  }

  /**
   * Sets the time to be selected.
   * @param nHour The hour (0..23).
   * @param nMinute The minute (0..59).
   */
  public void setTime(int nHour, int nMinute) {
    // Seconds and the date are left as they are; a TYPE_DATE field shows no time, so it changes
    // text only if the date itself changes.
    calendar.set(Calendar.HOUR_OF_DAY,nHour);
    calendar.set(Calendar.MINUTE,nMinute);
    if (jValidatedTextField!=null) {
      if (jValidatedTextField.getType()==JValidatedTextField.TYPE_DATE) {
        jValidatedTextField.setText(dateForm.format(calendar.getTime()));
      } else {
        jValidatedTextField.setText(dateTimeForm.format(calendar.getTime()));
      }
    }
		showWeekAndMonth();
  }

	/**
	 * Percent to scale factor: 150 becomes 1.5. The int is made a double before dividing, so 50
	 * gives 0.5 rather than 0; pack then resizes the window to the scaled content.
	 */
	public void setZoomFactor(int nZoomFactor) {
  	double scale=nZoomFactor;
    scale=scale/100;
    formModel.setScale(scale);
		pack();
  }

  /**
   * The value goes to the model unchanged; unlike setZoomFactor this does not call pack, so the
   * window keeps its size.
   */
  public void setQuadrantRotation(int nRotation) {
  	formModel.setQuadrantRotation(nRotation);
  }

}
