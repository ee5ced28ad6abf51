package com.milerio.zxing.client.android.settings;

import android.content.Context;

import com.milerio.android.preference.DataType;
import com.milerio.android.preference.SettingsException;
import com.milerio.android.preference.PreferencesFilterBase;
import com.milerio.zxing.client.android.BarcodePreferences;

/**
 * ZXing scanner preference keys, all prefixed with <code>ZXING_</code>.
 */
public final class ScannerPreferences extends PreferencesFilterBase {

	/**
	 * The version key carries the same ZXING_ prefix as the other keys.
	 */
	private static final String VERSION_KEY = prefixKey("VERSION");

	// ----- data encoding supported by the scanner
	public static final String BARCODE_1D_LIST = prefixKey("BARCODE_1D_LIST");
	public static final String BARCODE_2D_LIST = prefixKey("BARCODE_2D_LIST");

	public static final String BARCODE_FORMAT = prefixKey("BARCODE_FORMAT");

	// ----- main scanner configuration
	public static final String CAMERA_SCANNER = prefixKey("CAMERA_SCANNER");
	public static final String CAMERA_SCANNER_ADVANCED = prefixKey("CAMERA_SCANNER_ADVANCED");

	/**
	 * Batch enabled
	 */
	public static final String BATCH_ENABLED = prefixKey("BATCH_ENABLED");

	/**
	 * Batch pause
	 */
	public static final String BATCH_PAUSE = prefixKey("BATCH_PAUSE");

	/**
	 * History size
	 */
	public static final String HISTORY_SIZE = prefixKey("HISTORY_SIZE");

	// ----- autofocus
	public static final String AUTO_FOCUS_ENABLED = prefixKey("AUTO_FOCUS_ENABLED");
	public static final String AUTO_FOCUS_COMPATIBILITY_MODE = prefixKey("AUTO_FOCUS_COMPATIBILITY_MODE");
	public static final String AUTO_FOCUS_DELAY = prefixKey("AUTO_FOCUS_DELAY");

	// ----- flash
	public static final String FLASH_ENABLED = prefixKey("FLASH_ENABLED");

	// ----- barcode data encoding management
	/**
	 * Default charset, i.e. encoding scheme.
	 */
	public static final String DEFAULT_CHARSET = prefixKey("DEFAULT_CHARSET");

	// ----- scan event settings
	public static final String SILENT_SCAN = prefixKey("SILENT_SCAN");

	/**
	 * Shared BarcodePreferences instance that afterLoad syncs.
	 */
	private BarcodePreferences parameterStore;

	private ScannerPreferences(final Context context) {
		// Passes the "ZXING" filter name, the version key and version 2 to the base class.
		super("ZXING", VERSION_KEY, 2);
		this.parameterStore = BarcodePreferences.getInstance(context);
	}

	/**
	 * Creates new preferences instance.
	 * 
	 * @param context
	 *            a {@link Context} instance
	 * 
	 * @return a {@link ScannerPreferences} instance
	 */
	public static ScannerPreferences create(Context context) {
		// Only the keys added below are registered as fields, each with its stored data type.
		ScannerPreferences prefs = new ScannerPreferences(context);
		try {
			// ----- supported barcodes
			prefs.addField(BARCODE_1D_LIST, DataType.DT_STRINGSET_API_V11);
			prefs.addField(BARCODE_2D_LIST, DataType.DT_STRINGSET_API_V11);
			// ----- main scanner configuration
			prefs.addField(CAMERA_SCANNER, DataType.DT_STRING);
			prefs.addField(BATCH_ENABLED, DataType.DT_BOOLEAN);
			prefs.addField(BATCH_PAUSE, DataType.DT_LONG);
			// ----- flash
			prefs.addField(FLASH_ENABLED, DataType.DT_BOOLEAN);
			// ----- barcode data encoding management
			prefs.addField(DEFAULT_CHARSET, DataType.DT_STRING);
			// ----- history
			prefs.addField(HISTORY_SIZE, DataType.DT_INT);
			// ----- auto-focus
			prefs.addField(AUTO_FOCUS_ENABLED, DataType.DT_BOOLEAN);
			prefs.addField(AUTO_FOCUS_DELAY, DataType.DT_LONG);
			// ----- scan settings
			prefs.addField(SILENT_SCAN, DataType.DT_BOOLEAN);
		} catch (SettingsException e) {
			// Only logged: the instance is still returned, and any field after the one that threw
			// is never added.
			getLogger().error(e.getMessage());
		}
		return prefs;
	}

	@Override
	public final void afterLoad() {
		// Runs after the base class has loaded the values, so BarcodePreferences syncs against the
		// freshly loaded settings.
		parameterStore.syncStoredSettings();
	}

	// Helper method for adding key prefix
	private static String prefixKey(String key) {
		// For example, "VERSION" becomes "ZXING_VERSION". This is static because the key constants
		// call it during class initialization.
		return "ZXING_" + key;
	}

}
