/*
 * Classifies a day for a country and state by checking it against a fixed table of holidays per
 * country, and then against the weekday. A holiday is either a fixed month and day or an offset
 * from Easter Sunday, which is computed anew for each check. A state restriction only lowers a
 * match to HOLIDAY_ELSEWHERE, and a later entry may still give HOLIDAY. The shared instance keeps
 * the name of the last match, so getLastHoliday refers to the most recent isHoliday call on that
 * instance.
 */
package com.jaltelio.swingx.common.tools;

import com.jaltelio.swingx.common.StringWithStringKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Public holidays of Germany (D, by state), Austria (A) and the Netherlands (NL).
 * isHoliday gives 0 for a working day, 1 for a Saturday, 2 for a Sunday, 3 for a day that is a
 * holiday only in other states of the country and 4 for a holiday in the given state; the name of
 * the holiday found last is kept for getLastHoliday.
 */
public class HolidayInfo
{
	public static final int WORKDAY = 0;
	public static final int SATURDAY = 1;
	public static final int SUNDAY = 2;
	public static final int HOLIDAY_ELSEWHERE = 3;
	public static final int HOLIDAY = 4;

	private static HolidayInfo instance = null;

	private String lastHoliday = "";

	/** A holiday: fixed date (month, day) or days after Easter Sunday, in the listed states (null: all). */
	private static class Holiday
	{
		String name;
		int month;
		int day;
		/**
		 * The number of days after Easter Sunday, negative for days before it; used only when
		 * fixed is false.
		 */
		int easterOffset;
		boolean fixed;
		/**
		 * Null stands for every state of the country.
		 */
		List<String> states;

		Holiday(String name, int month, int day, String... states)
		{
			this.name = name;
			this.month = month;
			this.day = day;
			this.fixed = true;
			// An empty state list becomes null, so a call without states means all states.
			this.states = states.length == 0 ? null : Arrays.asList(states);
		}

		/**
		 * Java picks this constructor over the fixed-date one when only one number follows the
		 * name.
		 */
		Holiday(String name, int easterOffset, String... states)
		{
			this.name = name;
			this.easterOffset = easterOffset;
			this.fixed = false;
			this.states = states.length == 0 ? null : Arrays.asList(states);
		}

		boolean falls(int year, int month, int day)
		{
			if (fixed)
				return this.month == month && this.day == day;
			// Calendar.add rolls over month ends, so an offset may carry the date into May or
			// June. Calendar months count from 0, hence the + 1.
			Calendar date = easterSunday(year);
			date.add(Calendar.DAY_OF_MONTH, easterOffset);
			return date.get(Calendar.MONTH) + 1 == month && date.get(Calendar.DAY_OF_MONTH) == day;
		}
	}

	/**
	 * The keys here are the German state codes listed by getAllStates; an entry without codes
	 * holds in every state.
	 */
	private static final Holiday[] GERMANY = {
		new Holiday("Neujahr", 1, 1),
		new Holiday("Heilige Drei Könige", 1, 6, "BW", "BY", "ST"),
		new Holiday("Internationaler Frauentag", 3, 8, "BE", "MV"),
		new Holiday("Karfreitag", -2),
		new Holiday("Ostermontag", 1),
		new Holiday("Tag der Arbeit", 5, 1),
		new Holiday("Christi Himmelfahrt", 39),
		new Holiday("Pfingstmontag", 50),
		new Holiday("Fronleichnam", 60, "BW", "BY", "HE", "NW", "RP", "SL"),
		new Holiday("Mariä Himmelfahrt", 8, 15, "SL"),
		new Holiday("Weltkindertag", 9, 20, "TH"),
		new Holiday("Tag der Deutschen Einheit", 10, 3),
		new Holiday("Reformationstag", 10, 31, "BB", "HB", "HH", "MV", "NI", "SN", "ST", "SH", "TH"),
		new Holiday("Allerheiligen", 11, 1, "BW", "BY", "NW", "RP", "SL"),
		new Holiday("1. Weihnachtstag", 12, 25),
		new Holiday("2. Weihnachtstag", 12, 26),
	};

	/**
	 * No entry lists states, so any Austrian holiday is a full HOLIDAY whatever the state.
	 */
	private static final Holiday[] AUSTRIA = {
		new Holiday("Neujahr", 1, 1),
		new Holiday("Heilige Drei Könige", 1, 6),
		new Holiday("Ostermontag", 1),
		new Holiday("Staatsfeiertag", 5, 1),
		new Holiday("Christi Himmelfahrt", 39),
		new Holiday("Pfingstmontag", 50),
		new Holiday("Fronleichnam", 60),
		new Holiday("Mariä Himmelfahrt", 8, 15),
		new Holiday("Nationalfeiertag", 10, 26),
		new Holiday("Allerheiligen", 11, 1),
		new Holiday("Mariä Empfängnis", 12, 8),
		new Holiday("Christtag", 12, 25),
		new Holiday("Stefanitag", 12, 26),
	};

	private static final Holiday[] NETHERLANDS = {
		new Holiday("Neujahr", 1, 1),
		new Holiday("Ostermontag", 1),
		new Holiday("Befreiungstag", 5, 5),
		new Holiday("Christi Himmelfahrt", 39),
		new Holiday("Pfingstmontag", 50),
		new Holiday("1. Weihnachtstag", 12, 25),
		new Holiday("2. Weihnachtstag", 12, 26),
	};

	public static HolidayInfo getInstance()
	{
		if (instance == null)
			instance = new HolidayInfo();
		return instance;
	}

	/**
	 * @param month 1 to 12
	 */
	public int isHoliday(int year, int month, int day, String country, String state)
	{
		// Cleared first so that a day without a match keeps no name from an earlier call.
		lastHoliday = "";
		int result = WORKDAY;
		for (Holiday holiday : holidays(country))
		{
			if (!holiday.falls(year, month, day))
				continue;
			lastHoliday = holiday.name;
			// A match for the given state returns at once. A match for other states is remembered,
			// and the loop goes on in case another entry covers the state.
			if (holiday.states == null || holiday.states.contains(state))
				return HOLIDAY;
			result = HOLIDAY_ELSEWHERE;
		}
		// Dutch King's Day is the 27th of April, or the 26th when the 27th is a Sunday.
		if ("NL".equals(country))
		{
			int kingsDay = new GregorianCalendar(year, Calendar.APRIL, 27).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 26 : 27;
			if (month == 4 && day == kingsDay)
			{
				lastHoliday = "Königstag";
				return HOLIDAY;
			}
		}
		// A holiday elsewhere wins over Saturday or Sunday, so the weekend codes only come for
		// days without any match.
		if (result == HOLIDAY_ELSEWHERE)
			return result;
		int dayOfWeek = new GregorianCalendar(year, month - 1, day).get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == Calendar.SATURDAY)
			return SATURDAY;
		if (dayOfWeek == Calendar.SUNDAY)
			return SUNDAY;
		return WORKDAY;
	}

	public int isHoliday(Calendar calendar, String country, String state)
	{
		// Calendar months count from 0, while isHoliday expects 1 to 12.
		return isHoliday(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), country, state);
	}

	public String getLastHoliday()
	{
		return lastHoliday;
	}

	/**
	 * The states of a country as (name, key); a country without states has one entry for all of it.
	 */
	public List<StringWithStringKey> getAllStates(String country)
	{
		List<StringWithStringKey> states = new ArrayList<StringWithStringKey>();
		if ("D".equals(country))
		{
			states.add(new StringWithStringKey("Baden-Württemberg", "BW"));
			states.add(new StringWithStringKey("Bayern", "BY"));
			states.add(new StringWithStringKey("Berlin", "BE"));
			states.add(new StringWithStringKey("Brandenburg", "BB"));
			states.add(new StringWithStringKey("Bremen", "HB"));
			states.add(new StringWithStringKey("Hamburg", "HH"));
			states.add(new StringWithStringKey("Hessen", "HE"));
			states.add(new StringWithStringKey("Mecklenburg-Vorpommern", "MV"));
			states.add(new StringWithStringKey("Niedersachsen", "NI"));
			states.add(new StringWithStringKey("Nordrhein-Westfalen", "NW"));
			states.add(new StringWithStringKey("Rheinland-Pfalz", "RP"));
			states.add(new StringWithStringKey("Saarland", "SL"));
			states.add(new StringWithStringKey("Sachsen", "SN"));
			states.add(new StringWithStringKey("Sachsen-Anhalt", "ST"));
			states.add(new StringWithStringKey("Schleswig-Holstein", "SH"));
			states.add(new StringWithStringKey("Thüringen", "TH"));
		}
		else if ("A".equals(country))
		{
			states.add(new StringWithStringKey("Burgenland", "B"));
			states.add(new StringWithStringKey("Kärnten", "K"));
			states.add(new StringWithStringKey("Niederösterreich", "NOE"));
			states.add(new StringWithStringKey("Oberösterreich", "OOE"));
			states.add(new StringWithStringKey("Salzburg", "S"));
			states.add(new StringWithStringKey("Steiermark", "ST"));
			states.add(new StringWithStringKey("Tirol", "T"));
			states.add(new StringWithStringKey("Vorarlberg", "V"));
			states.add(new StringWithStringKey("Wien", "W"));
		}
		else if ("NL".equals(country))
		{
			// The Netherlands has a single entry whose key is the country code.
			states.add(new StringWithStringKey("alle Provinzen", "NL"));
		}
		return states;
	}

	private static Holiday[] holidays(String country)
	{
		if ("A".equals(country))
			return AUSTRIA;
		if ("NL".equals(country))
			return NETHERLANDS;
		if ("D".equals(country))
			return GERMANY;
		// An unknown country has no holidays, so only weekends are reported.
		return new Holiday[0];
	}

	/**
	 * Easter Sunday of the Gregorian calendar (Gauss's rule in the form of Meeus/Jones/Butcher).
	 */
	private static Calendar easterSunday(int year)
	{
		int a = year % 19;
		int b = year / 100;
		int c = year % 100;
		int d = b / 4;
		int e = b % 4;
		int f = (b + 8) / 25;
		int g = (b - f + 1) / 3;
		int h = (19 * a + b - d - g + 15) % 30;
		int i = c / 4;
		int k = c % 4;
		int l = (32 + 2 * e + 2 * i - h - k) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		// The sum h + l - 7m + 114 divided by 31 gives the month (3 or 4), and its remainder plus
		// one gives the day: a sum of 124 gives month 4, day 1.
		int month = (h + l - 7 * m + 114) / 31;
		int day = ((h + l - 7 * m + 114) % 31) + 1;
		// GregorianCalendar months count from 0.
		return new GregorianCalendar(year, month - 1, day);
	}
}
