package com.milerio.commons.c;

/**
 * DecodeException objects will be thrown during decoding an encoded 
 * value.
 */
public class DecodeException extends RuntimeException
{
    /**
     * Unchecked; ValueConverter.toBytes turns it into a ConversionException for invalid base 64
     * text.
     */
    public DecodeException()
    {
        super();
    }

    /**
     * Convenient for meaningful exception messages.
     */
    public DecodeException(String msg)
    {
        super(msg);
    }
}
