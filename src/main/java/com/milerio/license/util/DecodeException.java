/*
 * Adds only a message constructor; Base64Codec.decode throws it without a throws clause, so it is
 * unchecked.
 */
package com.milerio.license.util;

/**
 * Thrown by Base64Codec for text that is not valid base 64. It is a commons.c.DecodeException, so
 * both the licence code and ValueConverter catch it.
 */
public final class DecodeException extends com.milerio.commons.c.DecodeException
{
    public DecodeException(String msg)
    {
        super(msg);
    }
}
