/*
 * Wraps one activity found by PackageManager resolution as a scan target, keyed by its package and
 * activity name and labeled with the activity's loaded label.
 */
package com.milerio.zxing.client.android;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public final class ResolvedTarget implements ScanTargetItem {

	private String packageName;
	private String activityName;
	private String label;

	protected ResolvedTarget( PackageManager pm, ResolveInfo info ) {
		this.packageName = info.activityInfo.packageName;
		this.activityName = info.activityInfo.name;
		// The label is loaded once, at construction.
		this.label = info.loadLabel( pm ).toString();
	}

	@Override
	public String getKey() {
		return this.packageName + "@" + this.activityName;
	}

	@Override
	public String getLabel() {
		return this.label;
	}
}
