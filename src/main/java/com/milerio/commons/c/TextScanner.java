package com.milerio.commons.c;

import java.util.Calendar;

/**
 * Reads the numeric fields and separators of a date-time text left to right for IsoDateTime.parse.
 * The position always points at the last consumed character.
 */
public final class TextScanner
{
    private String text;

    private char[] chars;

    private int position;

    /**
     * Creates a new scanner passing a string to read. The text string is kept
     * for an error repetition.
     * 
     * @param text
     *            a formatted date or time string.
     */
    public TextScanner(String text)
    {
        this.text = text;
        this.chars = text.toCharArray();
        // -1 means nothing is consumed yet; readNumber advances before reading each character.
        this.position = -1;
    }

    private boolean hasMore()
    {
        return this.position + 1 < this.chars.length;
    }

    /**
     * Reads the character at the current position, or a zero character
     * past the end of the text.
     * 
     * @return a single character.
     */
    public final char current()
    {
        // Call only after a read has moved the position off -1. Callers treat the zero character
        // as end of text.
        return this.position >= this.chars.length ? (char)0 : this.chars[this.position];
    }

    /**
     * Reads the number at current position. An exception is thrown when the
     * following separator does not match or no value follows it.
     * 
     * @return the number value of specified position.
     */
    public final int readFieldWithSeparator(int field, int length, char separator)
        throws ConversionException
    {
        // Leaves the position on the first non-digit, which must be the separator.
        int result = readNumber(field, length);
        char chr = current();
        // At end of text no separator is needed and later fields read as 0, so "2024-05" gives day
        // 0.
        if(chr != 0)
        {
            // A separator as last character is rejected, e.g. "2024-".
            if(!hasMore())
                throw new ConversionException("Missing value after "+fieldName(field), this.text);
            if(chr != separator)
                throw new ConversionException("Invalid separator for "+fieldName(field), this.text);
        }
        return result;
    }

    /**
     * Reads the next available numeric value.
     * 
     * @param length
     *            exact number of digits expected, or a value below one for
     *            any length.
     * @return a number literal value.
     */
    public final int readNumber(int field, int length) throws ConversionException
    {
        // When the text is exhausted nothing is consumed, 0 is returned and no length or range
        // check runs.
        int result = 0;
        if(hasMore())
        {
            int digits = 0;
            // The character ending the number, including the zero past the end, is counted and
            // then taken back. Example: "12:" gives 12 with two digits, position on ':'.
            for(int state=0;state >= 0;digits++)
            {
                this.position++;
                switch(current())
                {
                case '0':
                    result *= 10;
                    break;
                case '1':
                    result = result * 10 + 1;
                    break;
                case '2':
                    result = result * 10 + 2;
                    break;
                case '3':
                    result = result * 10 + 3;
                    break;
                case '4':
                    result = result * 10 + 4;
                    break;
                case '5':
                    result = result * 10 + 5;
                    break;
                case '6':
                    result = result * 10 + 6;
                    break;
                case '7':
                    result = result * 10 + 7;
                    break;
                case '8':
                    result = result * 10 + 8;
                    break;
                case '9':
                    result = result * 10 + 9;
                    break;
                default:
                    // A non-digit ends the number and is not counted.
                    state = -1;
                    --digits;
                    break;
                }
            }
            if(length > 0 && digits != length)
                throw new ConversionException("Wrong length of "+fieldName(field), text);
            switch(field)
            {
            case Calendar.HOUR_OF_DAY:
            case 9999990: // timezone hour
                // Hours up to 24 pass; month and day are not range-checked here.
                if(result > 24)
                    throw new ConversionException("Invalid "+fieldName(field), text);
                break;

            case Calendar.MINUTE :
            case Calendar.SECOND:
            case 9999991: // timezone minute
                if(result > 59)
                    throw new ConversionException("Invalid "+fieldName(field), text);
                break;

            case Calendar.MILLISECOND:
                // The digits are a fraction of a second: ".5" gives 500, ".123456" gives 123.
                for(; digits < 3; digits++) result *= 10;
                for(; digits > 3; digits--) result /= 10;
            }
        }
        
        return result;
    }
    
    private static String fieldName(int field)
    {
        switch(field)
        {
        case Calendar.YEAR: return "year";
        case Calendar.MONTH: return "month";
        case Calendar.DATE: return "day";
        case Calendar.HOUR_OF_DAY: return "hour";
        case Calendar.MINUTE: return "minute";
        case Calendar.SECOND: return "second";
        case Calendar.MILLISECOND: return "millisecond";
        case 9999990: return "timezone hour";
        case 9999991: return "timezone minute";
        default: return "element "+field;
        } 
    }
}
