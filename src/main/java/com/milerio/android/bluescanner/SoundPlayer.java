package com.milerio.android.bluescanner;

import android.app.Activity;
import android.media.MediaPlayer;

public final class SoundPlayer
{
	// Activity
	private Activity activity;
	// Media player
	private MediaPlayer player;
	// Stream id
	private int streamId;

	/**
	 * Create a new player
	 * 
	 * @param activity
	 *            Activity
	 */
	public SoundPlayer(Activity activity)
	{
		this.activity = activity;
		this.player = null;
	    this.streamId = 0;
	}

	/** Release the player */
	public final void release()
	{
		// The player starts null and is cleared after release, so repeated calls do nothing.
		if (player != null)
		{
			player.release();
			player = null;
		}
	}
}
