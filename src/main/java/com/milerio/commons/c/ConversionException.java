package com.milerio.commons.c;

/**
 * Thrown when a scalar value cannot be parsed or converted.
 */
public final class ConversionException extends Exception
{
    private Object value;
    
    public ConversionException(String info, Object value)
    {
        super(info);
        this.value = value;
    }

    /**
     * Appends the value and its class to the message.
     */
    @Override
    public final String getMessage()
    {
        // Example: "No long value abc [java.lang.String]"; a null value gives "No long value
        // null".
        return this.value == null ? // 
                super.getMessage() + " null" // 
                : super.getMessage() + " " + this.value + " [" + this.value.getClass().getName() + "]";
    }
}
