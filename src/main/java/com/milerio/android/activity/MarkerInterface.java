/*
 * An empty interface; implementing it adds no methods to a type.
 */
package com.milerio.android.activity;

public interface MarkerInterface
{
}
