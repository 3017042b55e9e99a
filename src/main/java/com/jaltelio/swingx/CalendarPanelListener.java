/*
 * Turns a clicked day button into a day number for a JCalendarPanel. The button text is parsed as
 * an integer and set as the panel's day. Choosing the same text twice in a row also confirms the
 * date through the panel's calendar window.
 */
package com.jaltelio.swingx;

 //=================================================================================
/**
 *  This listener sets the selected day for the calendar panel
 *  <P>
 */
//=================================================================================

 //=================================================================================
  public class CalendarPanelListener
 //=================================================================================
 {
 	private int nDay = 0;
	private JCalendarPanel calendarPanel;
    private String previouslySelectedValue = null;

    public CalendarPanelListener(JCalendarPanel calendarPanel)
    {
    	this.calendarPanel = calendarPanel;
	}

    //------------------------------------------------------------------------
    /**
     * The method updates a new selected DateButton.
     *
     * @param dateButton    Reference to new selected date button.
     */
    //------------------------------------------------------------------------
    public void setSelectedDateButton (JDateButton dateButton)
    {
    	String sSelectedDay = new String();
        try
        {
        	sSelectedDay = dateButton.getText();
            // Non-numeric text or a null button throws here, and the exception is swallowed,
            // leaving the day and the previous value unchanged.
            nDay = Integer.parseInt ( sSelectedDay );
            if (calendarPanel != null)
            {
            	this.calendarPanel.setDay (nDay);
            }

            // A second click on the same day, say 12 then 12, confirms the date; 12 then 13 only
            // moves the selection.
            if (sSelectedDay.equals (previouslySelectedValue))
            {
            	this.calendarPanel.getCalendarWindow().selectDate ();
            }
            previouslySelectedValue = sSelectedDay;
        }
        catch (Throwable e)
        {

        }
    }

    //------------------------------------------------------------------------
    /**
     * The method returns the selected Day
     * @return			Selected Day
     */
    //------------------------------------------------------------------------
    public int getSelectedDay ()
    {
    	return nDay;
    }

 }
