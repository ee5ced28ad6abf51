package com.milerio.zxing.client.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This class retrieves all {@link ResolvedTarget} that handle the ZXing scan intent from the PackageManager.
 *
 * @see ScanTargetRegistry
 */
final class TargetLoader implements Runnable {

	// *****************************************************************************************************************
	// ATTRIBUTES
	// *****************************************************************************************************************

	// the target registry
	final ScanTargetRegistry registry;

	// the application context
	private Context context;



	// *****************************************************************************************************************
	// CONSTRUCTORS
	// *****************************************************************************************************************

	/**
	 * Constructor: a {@link TargetLoader} that can retrieve {@link ResolvedTarget} in background.
	 *
	 * @param r the target registry that has instantiated this target loader as a background process
	 * @param ctx the application context
	 */
	protected TargetLoader( ScanTargetRegistry r, Context ctx ) {
		this.registry = r;
		this.context = ctx.getApplicationContext();
	}

	// *****************************************************************************************************************
	// PUBLIC METHODS
	// *****************************************************************************************************************

	@Override
	public void run() {

		// search for installed applications suitable for the scan intent
		PackageManager pm = this.context.getPackageManager();
		Intent scanIntent = new Intent( "com.google.zxing.client.android.SCAN" );
		List<ResolveInfo> apps = pm.queryIntentActivities( scanIntent, PackageManager.GET_RESOLVED_FILTER );

		List scanTargets = new ArrayList( apps.size() );

		for ( int ii = 0; ii < apps.size(); ii++ ) {

			if ( apps.get( ii ).activityInfo.exported )
				scanTargets.add( new ResolvedTarget( pm, apps.get( ii )));
		}
		//note : refresh target
		this.registry.setTargets( scanTargets );
	}
}
