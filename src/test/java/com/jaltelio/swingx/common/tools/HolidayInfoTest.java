package com.jaltelio.swingx.common.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HolidayInfoTest {

    /**
     * One shared instance; getLastHoliday reports the name found by the preceding isHoliday call,
     * so these assertions depend on their order.
     */
    private final HolidayInfo holidayInfo = HolidayInfo.getInstance();

    @Test
    void movableHolidaysFollowEasterAndRegionalOnesTheirState() {
        // Easter Sunday 2024 was the 31st of March
        assertEquals(HolidayInfo.HOLIDAY, holidayInfo.isHoliday(2024, 3, 29, "D", "NW"));
        assertEquals("Karfreitag", holidayInfo.getLastHoliday());
        assertEquals(HolidayInfo.HOLIDAY, holidayInfo.isHoliday(2024, 4, 1, "D", "NW"));
        // Corpus Christi (Easter + 60) is kept in NW but not in HH
        assertEquals(HolidayInfo.HOLIDAY, holidayInfo.isHoliday(2024, 5, 30, "D", "NW"));
        // HOLIDAY_ELSEWHERE: a holiday in another state of the same country, not in the one asked
        // for.
        assertEquals(HolidayInfo.HOLIDAY_ELSEWHERE, holidayInfo.isHoliday(2024, 5, 30, "D", "HH"));
        assertEquals("Fronleichnam", holidayInfo.getLastHoliday());
        // Austria keeps the 8th of December, Germany does not (a Sunday in 2024, a Monday in 2025)
        assertEquals(HolidayInfo.HOLIDAY, holidayInfo.isHoliday(2025, 12, 8, "A", "W"));
        assertEquals(HolidayInfo.WORKDAY, holidayInfo.isHoliday(2025, 12, 8, "D", "NW"));
        // Dutch King's Day moves to the 26th when the 27th of April is a Sunday (2025)
        assertEquals(HolidayInfo.HOLIDAY, holidayInfo.isHoliday(2025, 4, 26, "NL", "NL"));
        // On the 27th the Sunday is reported, not the holiday.
        assertEquals(HolidayInfo.SUNDAY, holidayInfo.isHoliday(2025, 4, 27, "NL", "NL"));
        // The 1st of June 2024 was a Saturday.
        assertEquals(HolidayInfo.SATURDAY, holidayInfo.isHoliday(2024, 6, 1, "D", "NW"));
        // Germany has 16 states; the Netherlands are a single region "NL".
        assertEquals(16, holidayInfo.getAllStates("D").size());
        assertEquals(1, holidayInfo.getAllStates("NL").size());
    }
}
