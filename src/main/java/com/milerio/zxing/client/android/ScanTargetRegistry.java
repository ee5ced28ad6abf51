package com.milerio.zxing.client.android;

import android.content.Context;
import android.preference.ListPreference;
import android.util.Log;

import com.milerio.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @see ScanTarget
 * @see TargetLoader
 */
public final class ScanTargetRegistry implements Comparator {

	//*****************************************************************************************************************
	// STATIC ATTRIBUTES *
	//*****************************************************************************************************************

	private static ScanTargetRegistry instance;


	// *****************************************************************************************************************
	// ATTRIBUTES
	// *****************************************************************************************************************

	private Thread loaderThread;

	// map of targets by key
	private Map targetsByKey;

	// targets found by the loader
	private List extraTargets;

	// combined list to target (sorted by label)
	private List targets;

	// target entries for use in list preference mask
	private String[] entryNames;
	private String[] entryValues;


	// *****************************************************************************************************************
	// CONSTRUCTORS
	// *****************************************************************************************************************

	/**
	 * @param context the application context
	 */
	private ScanTargetRegistry( Context context ) {

		this.targetsByKey = new HashMap();
		this.extraTargets = null;
		this.targets = new ArrayList();
		this.entryNames = null;
		this.entryValues = null;
		// the app's own camera scanner, under the default key
		String internalKey = context.getString( R.string.zxing_default_scanner );
		this.targetsByKey.put( internalKey, new InternalTarget( internalKey, context.getString( R.string.app_name )));
		// listed at once, so the scanner is found before the loader has run
		setTargets( null );

		Runnable loader = new TargetLoader( this, context );
		this.loaderThread = new Thread( loader, "Camera Scanner Loader" );

		if ( this.loaderThread.isAlive() == false )
			this.loaderThread.start();
	}


	// *****************************************************************************************************************
	// PUBLIC STATIC METHODS
	// *****************************************************************************************************************

	/**
	 * @param context the application context
	 * @return the singleton instance
	 */
	public static ScanTargetRegistry getInstance( Context context ) {

		if ( instance == null )
			instance = new ScanTargetRegistry( context );

		return instance;
	}

	// *****************************************************************************************************************
	// PUBLIC METHODS
	// *****************************************************************************************************************

	/**
	 * Retrieves the first {@link ScanTarget} object from the target list whose key matches the given key.
	 *
	 * @param key the target key
	 * @return the related {@link ScanTarget}, or null if no target with the specified key was found
	 * @see ScanTarget#getKey()
	 */
	public synchronized ScanTarget findByKey( String key ) {

		if ( key != null ) {
			Iterator iterator = this.targets.iterator();
			while ( iterator.hasNext() ) {
				ScanTarget target = (ScanTarget)iterator.next();
				if ( target.getKey().equals( key ))
					return target;
			}
		}
		return null;
	}


	/**
	 * Retrieves the default {@link ScanTarget} object from this target list.
	 *
	 * @return the first {@link ScanTarget} object in the target list, or null if the target list is empty
	 */
	public synchronized ScanTarget getDefault() {
		return this.targets.size() == 0 ? null : (ScanTarget)this.targets.get( 0 );
	}


	/**
	 * Populate the given {@link ListPreference} with the target key-label pairs.
	 *
	 * @param lp the {@link ListPreference} to populate
	 */
	public synchronized void populatePreference( ListPreference lp ) {

		Log.i( "DADE", "populate list preferences => " + this.targets );

		boolean validData = ( this.entryValues != null && this.entryNames != null );

		// NOTE : "entries" and "entryValues" needs to be always set
		lp.setEntries( validData ? this.entryNames : new String[0] );
		lp.setEntryValues( validData ? this.entryValues : new String[0] );
	}


	@Override
	public int compare( Object o1, Object o2 ) {

		ScanTarget t1 = (ScanTarget)o1;
		ScanTarget t2 = (ScanTarget)o2;

		boolean b1 = ( t1 instanceof ResolvedTarget );
		boolean b2 = ( t2 instanceof ResolvedTarget );

		if ( b1 && !b2 )
			return 1;
		if ( !b1 && b2 )
			return -1;

		return t1.getLabel().compareTo( t2.getLabel() );
	}


	// *****************************************************************************************************************
	// PROTECTED METHODS
	// *****************************************************************************************************************


	/**
	 * Set the entries of this target list manager.
	 *
	 * @param extraTargets the list of targets found by the loader
	 */
	protected synchronized void setTargets( List extraTargets ) {

		this.extraTargets = extraTargets;

		// create a full list of all the available targets
		this.targets.clear();

		Iterator i = this.targetsByKey.values().iterator();
		while ( i.hasNext() )
			this.targets.add(( ScanTarget)i.next());

		if ( this.extraTargets != null )
			this.targets.addAll( this.extraTargets );

		// sort the whole list
		Collections.sort( this.targets, this );

		// update entry names/values for preferences
		String[] entries = new String[ this.targets.size() ];
		String[] values = new String[ this.targets.size() ];

		for ( int ii = 0; ii < entries.length; ii++ ) {
			entries[ ii ] = ((ScanTarget)this.targets.get(ii)).getLabel();
			values[ ii ] = ((ScanTarget)this.targets.get(ii)).getKey();
		}

		this.entryNames = entries;
		this.entryValues = values;
	}
}
