/*
 * Declares an empty final class with no members or behavior.
 */
package com.milerio.android.bluescanner;

public final class EmptyStub
{
}
