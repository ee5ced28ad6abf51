/*
 * Resource ids of the two icons that mark a history entry as not sent or sent.
 */
package com.milerio.android.bluescanner;

/**
 * The history's sent icons, each the app's drawable resource of the same name.
 */
public final class Drawables
{
	public static final int not_sent = R.drawable.not_sent;
	public static final int sent = R.drawable.sent;
}
