/*
 * Declares an empty final class with no fields or methods.
 */
package com.milerio.license2;

public final class Placeholder
{
}
