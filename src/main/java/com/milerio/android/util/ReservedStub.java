/*
 * Declares an empty final class with no members or behavior.
 */
package com.milerio.android.util;

public final class ReservedStub
{
}
