package com.milerio.commons.c;

import java.util.Enumeration;

/**
 * Enumeration of values.
 */
public interface ValueEnumeration extends Enumeration
{
}
