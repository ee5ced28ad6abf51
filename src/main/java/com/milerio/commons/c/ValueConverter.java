package com.milerio.commons.c;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.milerio.error.Base64Codec;

/**
 * Helper class for simple values converters. 
 */
public final class ValueConverter
{
    /**
     * Locale.US keeps parsing independent of the default locale.
     */
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    
    /**
     * Same pattern as hourMinuteSecondFormat; toDate uses this one for 8-character time strings.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    public static final SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    public static final SimpleDateFormat dayMonthYearFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    public static final SimpleDateFormat hourMinuteSecondFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    public static final SimpleDateFormat dayMonthYearTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

    
    /**
     * Try to convert a scalar object to a long value.
     * 
     * @param value Optional value to read as long.
     * @return A long value or null when optional missing.
     * @throws ConversionException When no number could be read.  
     */
    public static Long toLong(Object value) throws ConversionException
    {
        // Null or an empty string gives null, not zero. Dates and calendars give epoch
        // milliseconds, other numbers are truncated (2.9 gives 2), and text such as "2.5" is
        // rejected.
        Long number = null;
        if(value != null)
        {
            if(value instanceof Number)
                number = ((Number)value).longValue();
            else if(value instanceof Date)
                number = ((Date)value).getTime();
            else if(value instanceof Calendar)
                number = ((Calendar)value).getTimeInMillis();
            else try
            {
                String str = value.toString();
                if(str.length() != 0)
                    number = Long.parseLong(str);
            }
            catch(Throwable e)
            {
                throw new ConversionException("No long value", value);
            }
        }
        return number;
    }


    /**
     * Try to convert a scalar object to a double value.
     * 
     * @param value Optional value to read as double.
     * @return A double value or null when optional missing.
     * @throws ConversionException When no number could be read.  
     */
    public static Double toDouble(Object value) throws ConversionException
    {
        // Null or an empty string gives null; any other text must parse as a double.
        Double number = null;
        if(value != null)
        {
            if(value instanceof Number)
                number = ((Number)value).doubleValue();
            else try
            {
                String str = value.toString();
                if(str.length() != 0)
                    number = Double.parseDouble(str);
            }
            catch(Throwable e)
            {
                throw new ConversionException("No double value", value);
            }
        }
        return number;
    }
    
    
    /**
     * Try to convert a scalar object to a binary large object (BLOB).
     * 
     * @param value Optional value to read as raw bytes.
     * @return An array of bytes or null.
     * @throws ConversionException When no bytes could be read.  
     */
    public static byte[] toBytes(Object value) throws ConversionException
    {
        // A byte array is returned as the same instance and a string is decoded as base 64; any
        // other type is rejected.
        byte[] bytes = null;
        if(value == null)
        { }
        else if(value instanceof byte[])
            bytes = (byte[])value;
        else if(value instanceof String)
            try
            {
                bytes = Base64Codec.decode((String)value);
            } 
            catch (DecodeException e)
            {
                throw new ConversionException("Invalid base 64 value", value);
            }
        else
            throw new ConversionException("Unsupported conversion from "+value.getClass().getName(), value);
        return bytes;
    }
    
    
    /**
     * Convert a value to a database boolean.
     * 
     * @param value Any optional value.
     * @return True, false or null if no value.
     * @throws ConversionException When no boolean could be read.  
     */
    public static Boolean toBoolean(Object value) throws ConversionException
    {
        // Numbers are truncated to int first, so 0.5 is false. Text is true only for "true" in any
        // case; "yes" and the empty string give false, not null.
        Boolean bool;
        if(value == null)
            bool = null;
        else if(value instanceof Boolean)
            bool = (Boolean)value;
        else if(value instanceof Number)
            bool = ((Number)value).intValue() != 0;
        else try
        {
            bool = Boolean.parseBoolean(value.toString());
        }
        catch(Throwable e)
        {
            throw new ConversionException("No boolean value", value);
        }
        return bool;
    }
    
    
    /**
     * Try to convert a value to a database date. Several date and time
     * formats are recognized.
     * 
     * @param value Optional value to read as date.
     * @return A milliseconds number or null when null is submitted.
     * @throws ConversionException When no date could be read.  
     */
    public static synchronized Long toDate(Object value) 
    {
        // ConversionException escapes undeclared through sneakyThrow, so callers can only catch it
        // as Exception or Throwable. Synchronized, because the shared formatters are not
        // thread-safe.
        Long number = null;
        if(value != null)
        {
            if(value instanceof Number)
                number = ((Number)value).longValue();
            else if(value instanceof Date)
                number = ((Date)value).getTime();
            else if(value instanceof Calendar)
                number = ((Calendar)value).getTimeInMillis();
            else try
            {
                String str = value.toString();
                if(str.length() != 0)
                {
                    // The length picks the format: 8 is a time of day on 1970-01-01 in the default
                    // zone, 10 a date whose fifth character tells ISO from day/month/year, 19 with
                    // '/' third is day/month/year with time. Other text with '-' fifth goes to
                    // IsoDateTime; text shorter than five characters fails on charAt and ends as
                    // "No date value".
                    if(str.length() == 8)
                        number = timeFormat.parse(str).getTime();
                    else if(str.length() == 10)
                        number = (str.charAt(4) == '-' ? isoDateFormat : dayMonthYearFormat).parse(str).getTime();
                    else if(str.length() == 19 && str.charAt(2) == '/')
                        number = dayMonthYearTimeFormat.parse(str).getTime();
                    else if(str.length() > 0  && str.charAt(4) == '-')
                        number = IsoDateTime.parse(str).getTimeInMillis();
                    else
                    {
                        // Remaining text is parsed leniently in the default locale's short date
                        // and time style.
                        java.text.DateFormat local = java.text.DateFormat.getInstance();
                        local.setLenient(true);
                        number = local.parse(str).getTime();
                    }
                }
            }
            catch(ConversionException e)
            {
                // Caught before Throwable so the more specific IsoDateTime message survives.
                throw sneakyThrow(e);
            }
            catch(Throwable e)
            {
                throw sneakyThrow(new ConversionException("No date value", value));
            }
        }
        return number;
    }

    /**
     * Throws a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked, so the checked exception is thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(e) to end a branch.
        throw (T) thrown;
    }
}
