/*
 * Shows one month as a Monday-first grid of date buttons under a row of weekday labels, and passes
 * a chosen day on to the owning window. Construction reads the holiday region, gives every button
 * one shared listener and one button group, then runs clear() and initCalendar(); updateCalendar
 * repeats clear() and initCalendar() for a new date. initCalendar walks a copy of the given
 * calendar from the 1st to the last day of its month and turns each date into a column (weekday)
 * and a row (week of month). setDate then puts the matching button in that cell with its day
 * number, holiday code and tooltip, and the caller's own date is drawn a second time in bold. Each
 * update rebuilds the grid from scratch, so a button only shows after setDate adds it again.
 */
package com.jaltelio.swingx;

import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.common.tools.HolidayInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 *  Datumsauswahl Kalender
 *  Änderungen in der Komponente wirken sich auf das JCalendarWindow aus.
 */
public class JCalendarPanel extends JPanel 
{
    /**
     * Kalender Instanz welche das Datum darstellt
     */
    private Calendar calendar = null;
    /**
     * Referenz auf das übergeordnete Window
     */
    private JCalendarWindow calendarWindow = null;
    /**
     * Listener zum Verarbeiten von Events des Kalenders
     */
    private CalendarPanelListener cplistener = new CalendarPanelListener(this);

    /**
     * All 42 date buttons join this group in jbInit and stay in it when clear() takes them off the
     * panel, so group membership survives every redraw.
     */
    private ButtonGroup buttonGroup = new ButtonGroup();
    /**
     * Replaced by a fresh instance in every clear(), which drops the constraints of all earlier
     * placements.
     */
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * The suffix 1 to 6 is the grid row the button is placed in (jTB_Mon1 goes to y = 1, jTB_Mon6
     * to y = 6) and the weekday gives the column, Monday 0 to Sunday 6. The fields keep their text
     * and state while detached and are only visible once setDate adds them.
     */
    private JDateButton jTB_Mon1 = new JDateButton();
    private JDateButton jTB_Tue1 = new JDateButton();
    private JDateButton jTB_Wed1 = new JDateButton();
    private JDateButton jTB_Thu1 = new JDateButton();
    private JDateButton jTB_Fri1 = new JDateButton();
    private JDateButton jTB_Sat1 = new JDateButton();
    private JDateButton jTB_Sun1 = new JDateButton();
    private JDateButton jTB_Tue2 = new JDateButton();
    private JDateButton jTB_Sat2 = new JDateButton();
    private JDateButton jTB_Thu2 = new JDateButton();
    private JDateButton jTB_Wed2 = new JDateButton();
    private JDateButton jTB_Fri2 = new JDateButton();
    private JDateButton jTB_Mon2 = new JDateButton();
    private JDateButton jTB_Sun2 = new JDateButton();
    private JDateButton jTB_Tue3 = new JDateButton();
    private JDateButton jTB_Sat3 = new JDateButton();
    private JDateButton jTB_Thu3 = new JDateButton();
    private JDateButton jTB_Wed3 = new JDateButton();
    private JDateButton jTB_Fri3 = new JDateButton();
    private JDateButton jTB_Mon3 = new JDateButton();
    private JDateButton jTB_Sun3 = new JDateButton();
    private JDateButton jTB_Fri4 = new JDateButton();
    private JDateButton jTB_Sat4 = new JDateButton();
    private JDateButton jTB_Thu4 = new JDateButton();
    private JDateButton jTB_Tue4 = new JDateButton();
    private JDateButton jTB_Wed4 = new JDateButton();
    private JDateButton jTB_Sun4 = new JDateButton();
    private JDateButton jTB_Mon4 = new JDateButton();
    private JDateButton jTB_Fri5 = new JDateButton();
    private JDateButton jTB_Sat5 = new JDateButton();
    private JDateButton jTB_Thu5 = new JDateButton();
    private JDateButton jTB_Tue5 = new JDateButton();
    private JDateButton jTB_Wed5 = new JDateButton();
    private JDateButton jTB_Sun5 = new JDateButton();
    private JDateButton jTB_Mon5 = new JDateButton();
    private JDateButton jTB_Mon6 = new JDateButton();
    private JDateButton jTB_Sat6 = new JDateButton();
    private JDateButton jTB_Tue6 = new JDateButton();
    private JDateButton jTB_Thu6 = new JDateButton();
    private JDateButton jTB_Fri6 = new JDateButton();
    private JDateButton jTB_Wed6 = new JDateButton();
    private JDateButton jTB_Sun6 = new JDateButton();
    /**
     * Header labels for row 0; clear() puts them in columns 0 to 6 from Monday to Sunday, matching
     * the button columns.
     */
    private JDateLabel jL_Monday = new JDateLabel();
    private JDateLabel jL_Tuesday = new JDateLabel();
    private JDateLabel jL_Wednesday = new JDateLabel();
    private JDateLabel jL_Thursday = new JDateLabel();
    private JDateLabel jL_Friday = new JDateLabel();
    private JDateLabel jL_Saturday = new JDateLabel();
    private JDateLabel jL_Sunday = new JDateLabel();
    // Füllt den Platz auf, lässt den Kalender oben ausgerichtet erscheinen
    private JPanel jPanel1 = new JPanel();

    
    /**
     * Set once a day of the month reports WEEK_OF_MONTH 0; from then on every week number of the
     * same redraw, the bold pass included, is raised by one so that rows run from 1 to 6.
     */
    private boolean addOneWeek = false;
    /**
     * Zero-based month as returned by Calendar.MONTH, so January is 0; setDate adds one before
     * asking the holiday lookup.
     */
    private int currentMonth = 0;
    private int currentYear = 0;

    /**
     * Feiertagsinformationen
     */
    private HolidayInfo holidayInfo = HolidayInfo.getInstance();
    /**
     * Region passed to every holiday lookup; empty until jbInit fills it from the system
     * functions, and setHolidayConstraints can replace it later.
     */
    private String holidayCountry = "";
    private String holidayState = "";
    
    /**
     * Standard Constructor
     */
    public JCalendarPanel( Calendar calendar, JCalendarWindow calendarWindow ) 
    {
        // Any exception while building, including one from the holiday region lookup, is handled
        // here instead of leaving the constructor, so the panel may then be only partly set up.
        try 
        {
            // calendar may be null; initCalendar then places no day and only the weekday header
            // shows.
            this.calendar = calendar;
            this.calendarWindow = calendarWindow;
            
            // Both fields must be set before this call, because jbInit ends by drawing the month
            // from calendar.
            jbInit();
        }
        catch(Exception e) 
        {
            // The handler is built from the caught exception and shown; construction still
            // completes and the panel is returned.
            ErrorHandler eh = new ErrorHandler(e);
            eh.show();
        }
    }
    
    /**
     * Builds a panel with no date and no window: only the header shows until updateCalendar
     * supplies a calendar, and setDay drops every chosen day.
     */
    public JCalendarPanel()
    {
        this(null, null);
    }
    
    
    /**
     * Externer Aufruf um den Kalender zu Aktualisieren
     *
     * @param calendar
     */
    public void updateCalendar( Calendar calendar )
    {
        // clear() must run first: it blanks and detaches the old buttons, so days the new month
        // does not reach (the 31st when moving to a 30-day month, for example) are not left on
        // screen.
        clear();
        // The reference itself is stored, so this Calendar is read again by initCalendar on this
        // and any later redraw.
        this.calendar = calendar;
        initCalendar();
    }

    /**
     * Gibt den gewählten Tag an das übergeordnete Window weiter
     */
    public void setDay( int nDay )
    {
        // Without a window, as after the no-argument constructor, the chosen day is dropped
        // silently.
        if( calendarWindow != null )
            calendarWindow.setDay( nDay );
    }

    
    
    /**
     * Component initialization.
     *
     */
    private void jbInit() throws Exception  
    {
        // The region read here is fixed at construction time; setHolidayConstraints can replace it
        // afterwards.
        holidayCountry = EXSOSystemFunctions.getHolidayCountry();
        holidayState = EXSOSystemFunctions.getHolidayState();
        
        setLayout(gridBagLayout1);
        setBackground(java.awt.Color.white);
        // Note: change this, if you need a bigger panel
        setMinimumSize(new Dimension(144, 110));
        setPreferredSize(new Dimension(164, 130));
        setBorder(BorderFactory.createLoweredBevelBorder());
        // Only the six Sunday buttons, one per row, get this flag; the Sunday header is given a
        // dark red colour below to match.
        jTB_Sun1.setVacancy(true);
        jTB_Sun2.setVacancy(true);
        jTB_Sun3.setVacancy(true);
        jTB_Sun4.setVacancy(true);
        jTB_Sun5.setVacancy(true);
        jTB_Sun6.setVacancy(true);
        // German two-letter weekday abbreviations, Monday first, in the same order as the button
        // columns.
        jL_Monday.setText("Mo");
        jL_Tuesday.setText("Di");
        jL_Wednesday.setText("Mi");
        jL_Thursday.setText("Do");
        jL_Friday.setText("Fr");
        jL_Saturday.setText("Sa");
        jL_Sunday.setText("So");
        jL_Sunday.setForeground(new Color(145, 0, 0));
        // The filler below the grid is transparent so the white panel background shows through it.
        jPanel1.setOpaque(false);
        // Each of the 42 buttons joins the one group and gets the one shared listener; all of them
        // need both, because any button can end up showing a day of the month.
        buttonGroup.add(jTB_Mon1);
        jTB_Mon1.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Tue1);
        jTB_Tue1.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Wed1);
        jTB_Wed1.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Thu1);
        jTB_Thu1.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Fri1);
        jTB_Fri1.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Sat1);
        jTB_Sat1.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Sun1);
        jTB_Sun1.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Mon2);
        jTB_Mon2.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Tue2);
        jTB_Tue2.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Wed2);
        jTB_Wed2.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Thu2);
        jTB_Thu2.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Fri2);
        jTB_Fri2.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Sat2);
        jTB_Sat2.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Sun2);
        jTB_Sun2.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Mon3);
        jTB_Mon3.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Tue3);
        jTB_Tue3.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Wed3);
        jTB_Wed3.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Thu3);
        jTB_Thu3.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Fri3);
        jTB_Fri3.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Sat3);
        jTB_Sat3.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Sun3);
        jTB_Sun3.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Mon4);
        jTB_Mon4.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Tue4);
        jTB_Tue4.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Wed4);
        jTB_Wed4.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Thu4);
        jTB_Thu4.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Fri4);
        jTB_Fri4.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Sat4);
        jTB_Sat4.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Sun4);
        jTB_Sun4.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Mon5);
        jTB_Mon5.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Tue5);
        jTB_Tue5.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Wed5);
        jTB_Wed5.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Thu5);
        jTB_Thu5.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Fri5);
        jTB_Fri5.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Sat5);
        jTB_Sat5.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Sun5);
        jTB_Sun5.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Mon6);
        jTB_Mon6.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Tue6);
        jTB_Tue6.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Wed6);
        jTB_Wed6.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Thu6);
        jTB_Thu6.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Fri6);
        jTB_Fri6.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Sat6);
        jTB_Sat6.addCalendarPanelListener(cplistener);
        buttonGroup.add(jTB_Sun6);
        jTB_Sun6.addCalendarPanelListener(cplistener);
        // Lays out the header and the filler before initCalendar places the buttons of the month.
        clear();
        initCalendar();
    }


    /**
     * Only stores the region and redraws nothing; setDate reads these fields, so the new region
     * takes effect at the next updateCalendar.
     */
    public void setHolidayConstraints( String holidayCountry, String holidayState )
    {
        this.holidayCountry = holidayCountry;
        this.holidayState = holidayState;
    }
    
    /**
     * @return the holidayCountry
     */
    public String getHolidayCountry() 
    {
        // Returns the region read in jbInit unless setHolidayConstraints replaced it.
        return holidayCountry;
    }

    /**
     * @return the holidayState
     */
    public String getHolidayState() 
    {
        return holidayState;
    }
    
    /**
     * Zeichnet den Kalender unter Berücksichtigung von
     * Kalenderwochen neu
     */
    private void initCalendar() 
    {
        // With no calendar nothing is placed, leaving only what clear() built.
        if( calendar != null )
        {
            // Eine komplette Kopie des Kalenders
            Calendar myCalendar = GregorianCalendar.getInstance();
            // Copying the minimal days in the first week keeps the caller's rule for which days
            // form week 1, and that rule decides whether WEEK_OF_MONTH returns 0 for the first
            // days of a month.
            myCalendar.setMinimalDaysInFirstWeek( calendar.getMinimalDaysInFirstWeek() );
            // Working on a copy leaves the caller's Calendar unchanged while the loop below moves
            // through the month.
            myCalendar.setTime( calendar.getTime() );
            // Montage sind der Wochenbeginn
            myCalendar.setFirstDayOfWeek( Calendar.MONDAY );
            // Auf den ersten Tag des Monats gehen, um die erste Woche zu bestimmen.
            myCalendar.set( Calendar.DATE, 1 );
            
            // Merken des aktuellen Jahres / Monats
            currentMonth = myCalendar.get( Calendar.MONTH );
            currentYear = myCalendar.get(Calendar.YEAR);
            // Must be reset here, or a shift left over from the previous month would push every
            // row of this month down by one.
            addOneWeek = false;
            
            // 32 passes cover the longest month: days 1 to 31 are placed on passes 0 to 30, and
            // pass 31 reaches the next month and breaks; shorter months leave through the same
            // break earlier.
            for(int i = 0; i < 32 ;i++) 
            {
                // Day number 1 to 31, read before the copy is moved on at the end of the pass.
                int nDay = myCalendar.get( Calendar.DATE );
                
                // DAY_OF_WEEK runs Sunday 1 to Saturday 7; minus one gives Sunday 0, Monday 1 up
                // to Saturday 6, and the Sunday check below turns this into Monday 1 to Sunday 7.
                int nDayInWeek = myCalendar.get( Calendar.DAY_OF_WEEK );
                nDayInWeek--;
                
                int nDayOfMonth = i;
                
                // Since the copy starts weeks on Monday, this number changes each Monday. With 4
                // minimal days and a month starting on Saturday, the 1st and 2nd report week 0 and
                // are shifted to row 1, Monday the 3rd reports week 1 and goes to row 2, and a
                // 31st goes to row 6.
                int nWeekInMonth = myCalendar.get(Calendar.WEEK_OF_MONTH);

                // The calendar component start with 0. Week..
                if( nWeekInMonth == 0 )
                    addOneWeek = true;

                // Zur Fehlervermeidung in den Cases - Switches sonst der default case greift
                if( addOneWeek )
                    nWeekInMonth++;
                
                // Sonntag (0) wird auf 7 gesetzt, damit der Montag an erster Stelle steht.
                if( nDayInWeek == 0 )
                    nDayInWeek = 7;

                // Stops at the first day of the next month; the add below is only reached for days
                // that were placed.
                if( myCalendar.get( Calendar.MONTH ) == currentMonth )
                {
                    // Inside setDate the column becomes nDayInWeek - 1 and the row is
                    // nWeekInMonth; every day is placed plain here, and the selected day is marked
                    // bold afterwards.
                    setDate( nDay, nDayInWeek, nWeekInMonth, currentMonth, currentYear, false );
                    
                    // Adding one to DATE after the last day rolls into the next month, which the
                    // month check on the next pass catches.
                    myCalendar.add( Calendar.DATE, 1);
                }
                else
                    break;
            }

            // Aktuelles Datum Anzeigen
            int nMonth = calendar.get( Calendar.MONTH );
            // The bold pass runs only when the caller's date falls in the drawn month; otherwise
            // no day is emphasized.
            if( nMonth == currentMonth )
            {
                // Day and weekday come from the caller's Calendar, which the loop did not move, so
                // they name the selected date itself.
                int nDay = calendar.get( Calendar.DATE );
                // DAY_OF_WEEK does not depend on the first day of the week, so the same mapping to
                // Monday 1 up to Sunday 7 as in the loop applies.
                int nDayInWeek = calendar.get( Calendar.DAY_OF_WEEK );
                nDayInWeek--;
                // The week number is taken from the Monday-based copy, set back to the caller's
                // date, and gets the same shift by one as in the loop. This keeps it in the same
                // row as that day's first pass.
                myCalendar.setTime( calendar.getTime() );
                int nWeekInMonth = myCalendar.get(Calendar.WEEK_OF_MONTH);

                // Zur Fehlervermeidung in den Cases - Switches sonst der default case greift
                if( addOneWeek )
                    nWeekInMonth++;
                
                if( nDayInWeek == 0 )
                    nDayInWeek = 7;
                // Places the same button a second time: setDate removes it, adds it again in the
                // same cell, then sets bold text and requests focus for it.
                setDate( nDay, nDayInWeek, nWeekInMonth, currentMonth, currentYear, true );

            }
        }
    }

    /**
     * Setzt das Datum des Kalendars
     */
    private void setDate( int nDay, int nDayInWeek, int nWeekInMonth, int nMonth, int nYear, boolean bBold )
    {
        int nBold = Font.PLAIN;
        if( bBold )
            nBold = Font.BOLD;

        boolean isHoliday = false;
        // Stays empty unless the lookup returns 3 or 4; other days get an empty tooltip, which
        // replaces whatever an earlier redraw set.
        String toolTip = "";
        // Monat wird 1-basiert übergeben
        int nHoliday = holidayInfo.isHoliday( nYear, nMonth+1, nDay, holidayCountry, holidayState );
        // Only codes 3 and 4 take the text from getLastHoliday() as tooltip; the code itself is
        // passed to the button in every case.
        if( nHoliday == 4 || nHoliday == 3 )
            toolTip = holidayInfo.getLastHoliday();

        // Stays null for a row outside 1 to 6 or a weekday outside 1 to 7, and then nothing is
        // placed or changed.
        JDateButton currentButton = null;
        // The case picks the row of buttons and the inner branch the weekday; the column is
        // nDayInWeek - 1 (Monday 0, Sunday 6) and the row is the week number itself, since row 0
        // holds the labels.
        switch( nWeekInMonth )
        {
            case 1 :
                if( nDayInWeek == 1 )
                {
                    // Takes the button off the panel if it is on it, as on the bold pass for the
                    // caller's date; right after clear() it is not attached, and any Throwable
                    // from remove is ignored.
                    try{ remove( jTB_Mon1 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Mon1, 0, nWeekInMonth );
                    currentButton = jTB_Mon1;
                }
                else if( nDayInWeek == 2 )
                {
                    try{ remove( jTB_Tue1 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Tue1, 1, nWeekInMonth );
                    currentButton = jTB_Tue1;
                }
                else if( nDayInWeek == 3 )
                {
                    try{ remove( jTB_Wed1 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Wed1, 2, nWeekInMonth );
                    currentButton = jTB_Wed1;
                }
                else if( nDayInWeek == 4 )
                {
                    try{ remove( jTB_Thu1 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Thu1, 3, nWeekInMonth );
                    currentButton = jTB_Thu1;
                }
                else if( nDayInWeek == 5 )
                {
                    try{ remove( jTB_Fri1 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Fri1, 4, nWeekInMonth );
                    currentButton = jTB_Fri1;
                }
                else if( nDayInWeek == 6 )
                {
                    try{ remove( jTB_Sat1 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Sat1, 5, nWeekInMonth );
                    currentButton = jTB_Sat1;
                }
                else if( nDayInWeek == 7 )
                {
                    try{ remove( jTB_Sun1 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Sun1, 6, nWeekInMonth );
                    currentButton = jTB_Sun1;
                }
                break;
            case 2 :
                if( nDayInWeek == 1 )
                {
                    try{ remove( jTB_Mon2 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Mon2, 0, nWeekInMonth );
                    currentButton = jTB_Mon2;
                }
                else if( nDayInWeek == 2 )
                {
                    try{ remove( jTB_Tue2 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Tue2, 1, nWeekInMonth );
                    currentButton = jTB_Tue2;
                }
                else if( nDayInWeek == 3 )
                {
                    try{ remove( jTB_Wed2 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Wed2, 2, nWeekInMonth );
                    currentButton = jTB_Wed2;
                }
                else if( nDayInWeek == 4 )
                {
                    try{ remove( jTB_Thu2 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Thu2, 3, nWeekInMonth );
                    currentButton = jTB_Thu2;
                }
                else if( nDayInWeek == 5 )
                {
                    try{ remove( jTB_Fri2 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Fri2, 4, nWeekInMonth );
                    currentButton = jTB_Fri2;
                }
                else if( nDayInWeek == 6 )
                {
                    try{ remove( jTB_Sat2 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Sat2, 5, nWeekInMonth );
                    currentButton = jTB_Sat2;
                }
                else if( nDayInWeek == 7 )
                {
                    try{ remove( jTB_Sun2 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Sun2, 6, nWeekInMonth );
                    currentButton = jTB_Sun2;
                }
                break;
            case 3 :
                if( nDayInWeek == 1 )
                {
                    try{ remove( jTB_Mon3 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Mon3, 0, nWeekInMonth );
                    currentButton = jTB_Mon3;
                }
                else if( nDayInWeek == 2 )
                {
                    try{ remove( jTB_Tue3 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Tue3, 1, nWeekInMonth );
                    currentButton = jTB_Tue3;
                }
                else if( nDayInWeek == 3 )
                {
                    try{ remove( jTB_Wed3 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Wed3, 2, nWeekInMonth );
                    currentButton = jTB_Wed3;
                }
                else if( nDayInWeek == 4 )
                {
                    try{ remove( jTB_Thu3 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Thu3, 3, nWeekInMonth );
                    currentButton = jTB_Thu3;
                }
                else if( nDayInWeek == 5 )
                {
                    try{ remove( jTB_Fri3 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Fri3, 4, nWeekInMonth );
                    currentButton = jTB_Fri3;
                }
                else if( nDayInWeek == 6 )
                {
                    try{ remove( jTB_Sat3 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Sat3, 5, nWeekInMonth );
                    currentButton = jTB_Sat3;
                }
                else if( nDayInWeek == 7 )
                {
                    try{ remove( jTB_Sun3 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Sun3, 6, nWeekInMonth );
                    currentButton = jTB_Sun3;
                }
                break;
            case 4 :
                if( nDayInWeek == 1 )
                {
                    try{ remove( jTB_Mon4 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Mon4, 0, nWeekInMonth );
                    currentButton = jTB_Mon4;
                }
                else if( nDayInWeek == 2 )
                {
                    try{ remove( jTB_Tue4 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Tue4, 1, nWeekInMonth );
                    currentButton = jTB_Tue4;
                }
                else if( nDayInWeek == 3 )
                {
                    try{ remove( jTB_Wed4 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Wed4, 2, nWeekInMonth );
                    currentButton = jTB_Wed4;
                }
                else if( nDayInWeek == 4 )
                {
                    try{ remove( jTB_Thu4 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Thu4, 3, nWeekInMonth );
                    currentButton = jTB_Thu4;
                }
                else if( nDayInWeek == 5 )
                {
                    try{ remove( jTB_Fri4 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Fri4, 4, nWeekInMonth );
                    currentButton = jTB_Fri4;
                }
                else if( nDayInWeek == 6 )
                {
                    try{ remove( jTB_Sat4 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Sat4, 5, nWeekInMonth );
                    currentButton = jTB_Sat4;
                }
                else if( nDayInWeek == 7 )
                {
                    try{ remove( jTB_Sun4 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Sun4, 6, nWeekInMonth );
                    currentButton = jTB_Sun4;
                }
                break;
            case 5 :
                if( nDayInWeek == 1 )
                {
                    try{ remove( jTB_Mon5 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Mon5, 0, nWeekInMonth );
                    currentButton = jTB_Mon5;
                }
                else if( nDayInWeek == 2 )
                {
                    try{ remove( jTB_Tue5 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Tue5, 1, nWeekInMonth );
                    currentButton = jTB_Tue5;
                }
                else if( nDayInWeek == 3 )
                {
                    try{ remove( jTB_Wed5 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Wed5, 2, nWeekInMonth );
                    currentButton = jTB_Wed5;
                }
                else if( nDayInWeek == 4 )
                {
                    try{ remove( jTB_Thu5 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Thu5, 3, nWeekInMonth );
                    currentButton = jTB_Thu5;
                }
                else if( nDayInWeek == 5 )
                {
                    try{ remove( jTB_Fri5 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Fri5, 4, nWeekInMonth );
                    currentButton = jTB_Fri5;
                }
                else if( nDayInWeek == 6 )
                {
                    try{ remove( jTB_Sat5 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Sat5, 5, nWeekInMonth );
                    currentButton = jTB_Sat5;
                }
                else if( nDayInWeek == 7 )
                {
                    try{ remove( jTB_Sun5 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Sun5, 6, nWeekInMonth );
                    currentButton = jTB_Sun5;
                }
                break;
            // Row 6 is only reached by months spread over six weeks, e.g. a 30-day month starting
            // on a Sunday with 1 minimal day puts the 30th and 31st-style late days here (the 30th
            // in that case).
            case 6 :
                if( nDayInWeek == 1 )
                {
                    try{ remove( jTB_Mon6 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Mon6, 0, nWeekInMonth );
                    currentButton = jTB_Mon6;
                }
                else if( nDayInWeek == 2 )
                {
                    try{ remove( jTB_Tue6 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Tue6, 1, nWeekInMonth );
                    currentButton = jTB_Tue6;
                }
                else if( nDayInWeek == 3 )
                {
                    try{ remove( jTB_Wed6 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Wed6, 2, nWeekInMonth );
                    currentButton = jTB_Wed6;
                }
                else if( nDayInWeek == 4 )
                {
                    try{ remove( jTB_Thu6 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Thu6, 3, nWeekInMonth );
                    currentButton = jTB_Thu6;
                }
                else if( nDayInWeek == 5 )
                {
                    try{ remove( jTB_Fri6 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Fri6, 4, nWeekInMonth );
                    currentButton = jTB_Fri6;
                }
                else if( nDayInWeek == 6 )
                {
                    try{ remove( jTB_Sat6 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Sat6, 5, nWeekInMonth );
                    currentButton = jTB_Sat6;
                }
                else if( nDayInWeek == 7 )
                {
                    try{ remove( jTB_Sun6 ); }
                    catch( Throwable th  ) {}
                    
                    addDateButton( jTB_Sun6, 6, nWeekInMonth );
                    currentButton = jTB_Sun6;
                }
                break;
                
            // A week number of 0 or above 6 ends here, so no button is chosen.
            default : break;
        }
        // Set the date
        if( currentButton != null )
        {
            // The button text is the day number of the month, e.g. "17".
            currentButton.setText( String.valueOf( nDay ) );
            currentButton.setBold( bBold );
            currentButton.setHoliday( nHoliday );
            
            // Runs for every placed day, so the last request comes from the bold day when the bold
            // pass runs, otherwise from the last day of the month.
            currentButton.requestFocus();
            
            // An empty string clears any tooltip left from an earlier month.
            currentButton.setToolTipText( toolTip );
        }
    }

    /**
     * Setzt die Schrift aller Datumsbuttons zurück
     */
    private void clearSelection()
    {
        // Looks only at buttons on the panel right now; detached buttons and the header labels
        // keep their font.
        Component component[] = getComponents();
        for( int i = 0; i < component.length; i++ )
        {
            if( component[i] instanceof JDateButton )
                // SansSerif 12, nicht fett
                 ((JDateButton)component[i]).setFont( new Font("SansSerif", Font.PLAIN, 12 ));
        }
    }
    
    /**
     * Löscht alle Einträge und baut die Wochentagsleiste neu auf
     */
    private void clear()
    {
        // Only buttons attached right now are blanked; buttons not shown in the last month keep
        // their old text until setDate sets it again.
        Component component[] = getComponents();
        for( int i = 0; i < component.length; i++ )
        {
            if( component[i] instanceof JDateButton )
                 ((JDateButton)component[i]).setText( "" );
        }
        
        // Detaches every button, the labels and the filler; the buttons stay in buttonGroup and
        // keep their listener.
        removeAll();
        // A new layout drops the constraints recorded for removed children, so the cells are
        // defined only by the add calls that follow.
        gridBagLayout1 = new GridBagLayout();
        setLayout(gridBagLayout1);
        
        // Header row 0, columns 0 to 6 from Monday to Sunday; date buttons use rows 1 to 6 below
        // it.
        add( jL_Monday,
             new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, 
               GridBagConstraints.CENTER, GridBagConstraints.NONE, 
               new Insets( 0, 0, 0, 0 ), 0,  0 ) );
        add( jL_Tuesday,
             new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, 
               GridBagConstraints.CENTER, GridBagConstraints.NONE, 
               new Insets( 0, 0, 0, 0 ), 0,  0 ) );
        add( jL_Wednesday,
             new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, 
               GridBagConstraints.CENTER, GridBagConstraints.NONE, 
               new Insets( 0, 0, 0, 0 ), 0,  0 ) );
        add( jL_Thursday,
             new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0, 
               GridBagConstraints.CENTER, GridBagConstraints.NONE, 
               new Insets( 0, 0, 0, 0 ), 0,  0 ) );
        add( jL_Friday,
             new GridBagConstraints( 4, 0, 1, 1, 0.0, 0.0, 
               GridBagConstraints.CENTER, GridBagConstraints.NONE, 
               new Insets( 0, 0, 0, 0 ), 0,  0 ) );
        add( jL_Saturday,
             new GridBagConstraints( 5, 0, 1, 1, 0.0, 0.0, 
               GridBagConstraints.CENTER, GridBagConstraints.NONE, 
               new Insets( 0, 0, 0, 0 ), 0,  0 ) );
        add( jL_Sunday,
             new GridBagConstraints( 6, 0, 1, 1, 0.0, 0.0, 
               GridBagConstraints.CENTER, GridBagConstraints.NONE, 
               new Insets( 0, 0, 0, 0 ), 0,  0 ) );
        // Row 7 holds a filler with vertical weight 1.0 that takes all spare height, so the date
        // rows stay at the top of the panel.
        add( jPanel1,
             new GridBagConstraints( 0, 7, 1, 1, 0.0, 1.0, 
               GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
               new Insets( 0, 0, 0, 0 ), 0,  0 ) ); 
        
        // Repaints so the emptied grid shows at once even when no days follow, as when calendar is
        // null.
        repaint();
    }
    
    
    
    /**
     * Fügt einen Datumsbutton an Spalte x, Zeile y ein
     * 
     * @param dateButton
     */
    private void addDateButton( JDateButton dateButton, int x, int y )
    {
        // x is the column from 0 (Monday) to 6 (Sunday) and y the row from 1 to 6; zero weights
        // and no fill keep each button at its own size, centred in its cell.
        add( dateButton,
             new GridBagConstraints( x, y, 1, 1, 0.0, 0.0, 
               GridBagConstraints.CENTER, GridBagConstraints.NONE, 
               new Insets( 0, 0, 0, 0 ), 0,  0 ) );
    }
    
    /**
     * Returns the window given to the constructor, or null after the no-argument constructor.
     */
    public JCalendarWindow getCalendarWindow() 
    {
        return calendarWindow;
    }
}
