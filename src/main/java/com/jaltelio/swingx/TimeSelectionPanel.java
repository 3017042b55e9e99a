/*
 * Shows a spinner for choosing a time of day in HH:mm format with an "Uhr" label next to it. The
 * spinner starts at the given calendar's time, or at the current time when none is given. Each
 * change of the spinner is split into hours and minutes and passed on to the calendar window, if
 * one was supplied.
 */
package com.jaltelio.swingx;

import java.awt.Dimension;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimeSelectionPanel extends JPanel {

  private Calendar timeCalendar = new GregorianCalendar();
  private JCalendarWindow calendarWindow = null;

  private JSpinner timeSpinner = new JSpinner();
  private JXLabel jL_Hours = new JXLabel();
  private SpinnerDateModel timeModel = new SpinnerDateModel();
  private JSpinner.DateEditor timeEditor = null;
  private SimpleDateFormat timeFormat = new SimpleDateFormat( "HH:mm" );

  public TimeSelectionPanel(Calendar calendar, JCalendarWindow calendarWindow) {

    try {

      // Without a given calendar the current time is used.
      if( calendar != null ) {

        // Only the time is copied, so the caller's calendar is not shared with this panel.
        timeCalendar.setTime( calendar.getTime() );

      }

      this.calendarWindow = calendarWindow;

      jbInit();

    }
    catch (Exception ex) {

      new ErrorHandler(ex).show();

    }

  }

  public TimeSelectionPanel() {

    this( null, null );

  }

  /**
   * Builds the spinner from a date model seeded with timeCalendar, sets size, font and an HH:mm
   * editor, then registers the change listener before setting the value.
   */
  private void jbInit() throws Exception {

    if( timeCalendar != null ) {

      // The model has no lower or upper bound.
      timeModel = new SpinnerDateModel(timeCalendar.getTime(), null, null, Calendar.HOUR_OF_DAY);
      timeSpinner = new JSpinner(timeModel);

    }
    timeSpinner.setMinimumSize(new Dimension(90, 40));
    timeSpinner.setPreferredSize(new Dimension(90, 40));
    timeSpinner.setFont(new Font(GUIsettings.getSystemFontName(), Font.PLAIN, 24));
    timeModel.setCalendarField(Calendar.DAY_OF_MONTH);
    timeSpinner.setModel(timeModel);
    timeEditor = new JSpinner.DateEditor( timeSpinner, "HH:mm" );
    timeSpinner.setEditor( timeEditor );
    timeSpinner.addChangeListener(new ChangeListener() {

      public void stateChanged( ChangeEvent e ) {

        String sHours;
        String sMinutes;
        String sTime;
        Date selectedTime = timeModel.getDate();
        // The formatted time always has the form HH:mm, so characters 0-1 are the hours and
        // everything from index 3 the minutes, e.g. "09:05" gives setTime(9, 5).
        sTime = timeFormat.format(selectedTime);
        sHours = sTime.substring( 0, 2 );
        sMinutes = sTime.substring( 3 );

        if( calendarWindow != null ) {

          calendarWindow.setTime( Integer.parseInt( sHours ), Integer.parseInt( sMinutes ) );

        }

      }

    });

    try {

      // Setting the value after the listener is added can notify the calendar window of the
      // initial time; a failure is only printed to standard output.
      timeModel.setValue( timeCalendar.getTime() );

    }
    catch( Exception ex ) {

      System.out.println( "Problem setting Time: " + ex.getMessage() );

    }

    jL_Hours.setText( "Uhr" );
    // The label uses the spinner's 24-point font so both read at the same size.
    jL_Hours.setFont( timeSpinner.getFont() );

    this.add( timeSpinner, null );
    this.add( jL_Hours, null );

  }

}
