/*
 * Parses date and time text into a calendar and formats it back, keeping how many fields were
 * given. parse reads each field through a TextScanner, folds any explicit offset into hour and
 * minute, and sets the calendar only up to the precision found. toString writes just the fields
 * that precision covers, with the zone offset at that instant. Null or empty text gives null, not
 * an instance.
 */
package com.milerio.commons.c;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * ISO date and time value.
 */
public final class IsoDateTime
{
    /**
     * Starts at the current time in the default zone; fields parse does not set keep those values,
     * e.g. the hours for "2024"; a month without a day starts on day 1.
     */
    private Calendar calendar = GregorianCalendar.getInstance();

    // 1 = year, 2 = month, 3 = day, 4 = date and time
    private int precision = 4;
    
    public final long getTimeInMillis()
    {
        return this.calendar.getTimeInMillis();
    }

    private void appendSeparatedField(int field, char separator, StringBuffer str)
    {
        str.append(separator);
        appendField(field, str);
    }

    /**
     * Writes a field padded to two digits; MONTH counts from 0, so March is 2 and prints 03.
     */
    private void appendField(int field, StringBuffer str)
    {
        int value = this.calendar.get(field);
        if(field == Calendar.MONTH)
            value++;
        if(value < 10)
            str.append('0');
        str.append(value);
    }

    @Override
    public final String toString()
    {
        StringBuffer str = new StringBuffer();
        appendField(Calendar.YEAR, str);
        // Precision values match Calendar.YEAR and Calendar.MONTH, 1 and 2.
        if(this.precision >= Calendar.MONTH)
            appendSeparatedField(Calendar.MONTH, '-', str);
        if(this.precision >= 3)
            appendSeparatedField(Calendar.DATE, '-', str);
        if(this.precision == 4)
        {
            appendSeparatedField(Calendar.HOUR_OF_DAY, 'T', str);
            appendSeparatedField(Calendar.MINUTE, ':', str);
            appendSeparatedField(Calendar.SECOND, ':', str);
            int millis = this.calendar.get(Calendar.MILLISECOND);
            // Nonzero milliseconds print as three digits, e.g. 7 gives .007 and 45 gives .045.
            if(millis > 0)
                str.append(millis < 10 ? ".00" : millis < 100 ? ".0" : ".").append(millis);
            // Offset in this zone at this instant, daylight time included; e.g. 19800000 ms is 330
            // minutes, so hh 5, mm 30, giving +05:30.
            int offset = calendar.getTimeZone().getOffset(this.calendar.getTimeInMillis());
            if(offset == 0)
                str.append('Z');
            else
            {
                if(offset < 0)
                {
                    str.append('-');
                    offset = -offset;
                }
                else
                    str.append('+');
                int minutes = offset / 60000;
                int hh = minutes / 60;
                int mm = minutes - hh * 60;
                str.append(hh < 10 ? "0" : "").append(hh);
                str.append(mm < 10 ? ":0" : ":").append(mm);
            }
        }
        return str.toString();
    }

    public static IsoDateTime parse(String text)
        throws ConversionException
    {
        IsoDateTime result;
        if(text == null || text.length() == 0)
            result = null;
        else
        {
            TextScanner ptr = new TextScanner(text);
            result = new IsoDateTime();
            // A field past the end of the text reads as 0, which below means absent: "2024" gives
            // month 0 and stays at year precision.
            int year = ptr.readFieldWithSeparator(Calendar.YEAR, 4, '-');
            int month = ptr.readFieldWithSeparator(Calendar.MONTH, 2, '-');
            int day = ptr.readFieldWithSeparator(Calendar.DATE,  2, 'T');
            int hour = ptr.readFieldWithSeparator(Calendar.HOUR_OF_DAY, 2, ':');
            int minute = ptr.readFieldWithSeparator(Calendar.MINUTE, 2, ':');
            int second = ptr.readNumber(Calendar.SECOND, 2);
            int millis = 0;
            char chr = ptr.current();
            if(chr == '.')
            {
                millis = ptr.readNumber(Calendar.MILLISECOND, -1);
                chr = ptr.current();
            }
            switch(chr)
            {
            case 'Z': 
            case 0 : break;
            // Taking the offset off gives UTC fields: 10:30+02:00 becomes 8:30; a negative hour or
            // minute is carried into the day by the lenient calendar.
            case '+': hour -= ptr.readFieldWithSeparator(9999990, 2, ':'); 
                minute -= ptr.readNumber(9999991, 2);
                break;
            case '-': hour += ptr.readFieldWithSeparator(9999990, 2, ':'); 
                minute += ptr.readNumber(9999991, 2);
                break;
            default : throw new ConversionException("Invalid timezone", text);
            }
            result.calendar.set(Calendar.YEAR, year);
            result.precision = Calendar.YEAR;
            if(month > 0)
            {
                // Day 1 first, so today's day does not roll a shorter month over, e.g. "2024-02" on
                // the 31st.
                result.calendar.set(Calendar.DATE, 1);
                result.calendar.set(Calendar.MONTH, month-1);
                result.precision = Calendar.MONTH;
            }
            if(day > 0)
            {
                result.calendar.set(Calendar.DATE, day);
                result.precision = 3;
                // The lenient calendar rolls a bad day over, so "2024-02-30" becomes March 1 and
                // fails this check.
                if(result.calendar.get(Calendar.MONTH) != month-1 || result.calendar.get(Calendar.DATE) != day)
                    throw new ConversionException("Invalid date", text);
            }
            if(text.length() > 10)
            {
                result.calendar.set(Calendar.HOUR_OF_DAY, hour);
                result.calendar.set(Calendar.MINUTE, minute);
                result.calendar.set(Calendar.SECOND, second);
                result.calendar.set(Calendar.MILLISECOND, millis);
                result.precision = 4;
                // With Z or an offset the fields hold UTC time but were read in the calendar's
                // zone; adding that zone's offset fixes the instant, e.g. 08:30 UTC read in a
                // +01:00 zone is 07:30 UTC until an hour is added.
                if(chr != 0)
                {
                    long millisEpoch = result.calendar.getTimeInMillis();
                    int zoneOffset = result.calendar.getTimeZone().getOffset(millisEpoch);
                    result.calendar.add(Calendar.MILLISECOND, zoneOffset);    
                }
            }
        }
        return result;
    }
}
