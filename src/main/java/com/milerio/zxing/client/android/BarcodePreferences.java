/*
 * Keeps the barcode scanner settings screen in step with the stored scanner settings, and gives
 * those settings to callers. initPreferences finds each known key on a screen, registers this
 * object as its change listener, fills values and summaries from the store, and declares which
 * entries depend on the scanner choice. onPreferenceChange then writes flags back to the store,
 * refreshes summaries and enables or disables the camera options for the chosen scanner. The
 * getters read the store with resource defaults, and the set methods copy the flash, silent-scan
 * and auto-focus flags to a second set of keys. Scanner keys are resolved through the shared
 * ScanTargetRegistry, falling back to its default.
 */
package com.milerio.zxing.client.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.milerio.android.R;
import com.google.zxing.client.android.camera.FrontLightMode;
import com.milerio.android.preference.ConvertingPreferences;
import com.milerio.android.f.CameraChecker;
import com.milerio.zxing.client.android.settings.ScannerPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Binds the barcode scanner settings screen to the stored preferences.
 */
public final class BarcodePreferences implements Preference.OnPreferenceChangeListener {

	public static final Collection defaultFormats = com.google.zxing.client.android.DecodeFormatManager.ONE_D_FORMATS;

	// 2D (matrix) barcode formats
	public static final Collection matrixFormats = EnumSet.of(BarcodeFormat.AZTEC,
			BarcodeFormat.DATA_MATRIX, BarcodeFormat.MAXICODE, BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE);

	private Context context;
	private ScanSettingsListener listener;
	private boolean active;
	private boolean supported;
	private ScanTargetRegistry factory;
	private Preference scannerPreference;
	private Preference actionPreference;
	private Preference autoFocusPreference;
	private Preference delayPreference;
	private Preference compatibilityModePreference;
	private Preference productPreference;
	private Preference secondaryFormatsPreference;
	private Preference frontLightPreference;
	private Preference beepPreference;
	/**
	 * True only while initPreferences runs; onPreferenceChange checks it so that the first scanner
	 * selection made during setup does not show the scanner-changed dialog.
	 */
	private boolean initializing = false;

	/**
	 * Backing store for every read and write here except getDecodeFormats, which reads the
	 * context's default SharedPreferences directly.
	 */
	protected ConvertingPreferences store;

	/**
	 * Created lazily by getInstance and kept once set; fromStore and fromContext build separate
	 * objects that are not stored here.
	 */
	private static BarcodePreferences instance = null;

	/**
	 * Leaves factory unset; every factory method calls loadFactory right after, and getScanner,
	 * createScanner and the scanner branch of onPreferenceChange all need it.
	 */
	private BarcodePreferences(Context context, ConvertingPreferences store) {
		this.store = store;
		this.context = context;
		this.listener = null;
		this.active = true;
		this.supported = false;
	}

	private static BarcodePreferences create(Context context) {
		return new BarcodePreferences(context, new ConvertingPreferences(
				context));
	}

	/**
	 * Uses the caller's store and that store's context instead of building a new
	 * ConvertingPreferences.
	 */
	public static BarcodePreferences fromStore(ConvertingPreferences store) {
		BarcodePreferences preference = new BarcodePreferences(
				store.getContext(), store);
		preference.loadFactory(preference.context);
		return preference;
	}

	public static BarcodePreferences fromContext(Context context) {
		BarcodePreferences preference = create(context);
		preference.loadFactory(preference.context);
		return preference;
	}

	/**
	 * The first call fixes the context; later calls return the same object and ignore their
	 * argument.
	 */
	public static BarcodePreferences getInstance(Context context) {
		if (instance == null) {
			instance = create(context);
			instance.loadFactory(instance.context);
		}

		return instance;
	}

	private void loadFactory(Context context) {
		this.factory = ScanTargetRegistry.getInstance(context);
	}

	/**
	 * Each screen entry must have the type it is cast to below (CheckBoxPreference,
	 * EditTextPreference or ListPreference), or a ClassCastException follows; keys missing from
	 * the screen are skipped. The scanner list is bound after the camera options so that its
	 * onPreferenceChange call can enable or disable the options already stored in fields.
	 */
	public final void initPreferences(PreferenceScreen screen) {
		String selectedKey = null;
		ScanTarget selectedScanner = null;
		this.initializing = true;
		Context context = screen.getContext();
		// True only when the screen has the scanner list, so a dependency on that key is declared
		// only when the key exists on this screen.
		boolean active = screen.findPreference(ScannerPreferences.CAMERA_SCANNER) != null;

		Preference autoFocusEnabled = bindPreference(screen,
				ScannerPreferences.AUTO_FOCUS_ENABLED);
		if (autoFocusEnabled != null) {
			if (active) {
				autoFocusEnabled
						.setDependency(ScannerPreferences.CAMERA_SCANNER);
			}

			// The checkbox is set from the store, where auto-focus defaults to true, not from the
			// entry's own value.
			CheckBoxPreference autoFocusCheckboxPreference = (CheckBoxPreference) autoFocusEnabled;
			autoFocusCheckboxPreference
					.setChecked(this.isAutoFocus());
		}
		this.autoFocusPreference = autoFocusEnabled;

		Preference delayPreference = bindPreference(screen,
				ScannerPreferences.AUTO_FOCUS_DELAY);
		if (delayPreference != null) {
			if (active) {
				delayPreference
						.setDependency(ScannerPreferences.CAMERA_SCANNER);
			}

			this.delayPreference = delayPreference;

			// The delay is editable only while auto-focus is on, and its summary formats the
			// stored delay into the resource string.
			this.delayPreference.setEnabled(this.isAutoFocus());
			String formattedConfiguration = context.getString(R.string.zxing_auto_focus_delay_summary,
					this.getAutoFocusDelay());
			this.delayPreference.setSummary(formattedConfiguration);
		}

		Preference compatibilityModePreference = screen
				.findPreference(ScannerPreferences.AUTO_FOCUS_COMPATIBILITY_MODE);
		if (compatibilityModePreference != null) {
			if (active) {
				compatibilityModePreference
						.setDependency(ScannerPreferences.CAMERA_SCANNER);
			}
		}
		this.compatibilityModePreference = compatibilityModePreference;

		Preference batchEnabledPreference = screen
				.findPreference(ScannerPreferences.BATCH_ENABLED);
		if (batchEnabledPreference != null) {
			if (active) {
				batchEnabledPreference
						.setDependency(ScannerPreferences.CAMERA_SCANNER);
			}

			CheckBoxPreference checkBoxBatchEnabledPreference = (CheckBoxPreference) batchEnabledPreference;
			checkBoxBatchEnabledPreference.setChecked(this
					.isBatchEnabled());
		}

		Preference batchPause = bindPreference(screen, ScannerPreferences.BATCH_PAUSE);
		if (batchPause != null) {
			// Depends on the batch switch rather than on the scanner, whether or not the scanner
			// list is present.
			batchPause.setDependency(ScannerPreferences.BATCH_ENABLED);

			long timeout = this.getBatchPause();

			EditTextPreference editTextPreference = (EditTextPreference) batchPause;
			// The entry holds text, so the stored long is shown as its decimal string, e.g. 500
			// becomes "500".
			editTextPreference.setText(String.valueOf(timeout));
			
			// also update summary to show current value
			this.onPreferenceChange(batchPause, timeout);
		}

		// line barcodes
		Preference productPreference = bindPreference(screen,
				ScannerPreferences.BARCODE_1D_LIST);
		if (productPreference != null) {
			if (active) {
				productPreference
						.setDependency(ScannerPreferences.CAMERA_SCANNER);
			}
		}
		this.productPreference = productPreference;

		// matrix barcodes
		Preference secondaryFormatsPreference = bindPreference(screen,
				ScannerPreferences.BARCODE_2D_LIST);
		if (secondaryFormatsPreference != null) {
			if (active) {
				secondaryFormatsPreference
						.setDependency(ScannerPreferences.CAMERA_SCANNER);
			}
		}
		this.secondaryFormatsPreference = secondaryFormatsPreference;

		Preference frontLightMode = bindPreference(screen,
				ScannerPreferences.FLASH_ENABLED);
		if (frontLightMode != null) {
			if (active) {
				frontLightMode
						.setDependency(ScannerPreferences.CAMERA_SCANNER);
			}

			CheckBoxPreference checkBoxFrontLightMode = (CheckBoxPreference) frontLightMode;
			checkBoxFrontLightMode.setChecked(this.isFrontLight());
		}
		this.frontLightPreference = frontLightMode;

		Preference playBeep = bindPreference(screen,
				ScannerPreferences.SILENT_SCAN);
		if (playBeep != null) {
			if (active) {
				playBeep.setDependency(ScannerPreferences.CAMERA_SCANNER);
			}

			CheckBoxPreference checkBoxPlayBeep = (CheckBoxPreference) playBeep;
			checkBoxPlayBeep.setChecked(this.isSilentScan());
		}
		this.beepPreference = playBeep;

		Preference defaultCameraSetting = bindPreference(screen, ScannerPreferences.DEFAULT_CHARSET);
		if (defaultCameraSetting != null) {

			ListPreference defaultCameraSettingList = (ListPreference) defaultCameraSetting;
			String[] charsets = context.getResources().getStringArray(
					R.array.zxing_charsets);
			String charset = this.getDefaultCharset();
			// Index 0 is kept when no charset is stored or the stored name is not in the array;
			// with array [A, B, C] and stored "B", the loop stops at i = 1.
			int defaultCharsetIndex = 0;
			for (int i = 0; charset != null && i < charsets.length; ++i) {
				if (charsets[i].equals(charset)) {
					charset = null;
					defaultCharsetIndex = i;
					break;
				}
			}

			defaultCameraSettingList.setValueIndex(defaultCharsetIndex);

			if (active) {
				defaultCameraSetting
						.setDependency(ScannerPreferences.CAMERA_SCANNER);
			}
		}

		// Taken before the scanner list is bound, because that entry's enabled state and summary
		// depend on it.
		this.supported = CameraChecker.hasCamera(context);

		Preference scanner = this.bindPreference(screen,
				ScannerPreferences.CAMERA_SCANNER);
		if (scanner != null) {
			ListPreference listScanner = (ListPreference) scanner;

			// populate and select correct value
			this.factory.populatePreference(listScanner);
			// getScanner falls back to the registry default when the stored key is unknown.
			selectedScanner = this.getScanner();
			if (selectedScanner != null) {
				selectedKey = selectedScanner.getKey();
			}
			listScanner.setValue(selectedKey);
			// Reuses the change handler to set the summary and the camera options' enabled state;
			// initializing is true here, so no dialog appears. If the registry does not know the
			// key, the handler returns false and leaves them unchanged.
			this.onPreferenceChange(scanner, selectedKey);

			scanner.setEnabled(this.supported && this.active);
			if (!this.supported) {
				scanner.setSummary(R.string.zxing_no_camera);
			} else {
				scanner.setSummary(R.string.zxing_scanner_summary);
			}

			this.scannerPreference = scanner;
		}

		Preference advanced = screen
				.findPreference(ScannerPreferences.CAMERA_SCANNER_ADVANCED);
		if (advanced != null) {
			advanced.setOnPreferenceClickListener(new ScannerClickListener(this,
					context));
			advanced.setDependency(ScannerPreferences.CAMERA_SCANNER);
			// Passing true also disables the advanced entry on a device without a camera, on top
			// of the null and ResolvedTarget checks.
			setEnabledForScanner(advanced, selectedScanner, true);
			this.actionPreference = advanced;
		}
		
		// history size
		Preference storedTransactionSize = this.bindPreference(screen,
				ScannerPreferences.HISTORY_SIZE);
		if (storedTransactionSize != null) {
			// Read with the integer resource as the fallback, then used as the entry's default
			// value and in its summary.
			int storedTransactionSizeValue = this.store.getIntSetting(
					ScannerPreferences.HISTORY_SIZE, R.integer.zxing_history_size);
			
			// update defaults
			storedTransactionSize
					.setDefaultValue(storedTransactionSizeValue);

			// also update summary to show current value
			this.onPreferenceChange(storedTransactionSize,
					storedTransactionSizeValue);
		}

		this.initializing = false;
	}

	/**
	 * Enables preference only for a non-null scanner that is not a ResolvedTarget and, when
	 * validateCamera is true, only on a device with a camera. A ResolvedTarget gives false on any
	 * device. A null preference is ignored.
	 */
	private static void setEnabledForScanner(Preference preference,
			ScanTarget scanner, boolean validateCamera) {
		if (preference == null) {
			return;
		}

		boolean enabled;
		if (scanner != null && !(scanner instanceof ResolvedTarget)
				&& !(validateCamera && !CameraChecker.hasCamera(preference.getContext()))) {
			enabled = true;
		} else {
			enabled = false;
		}

		preference.setEnabled(enabled);
	}

	/**
	 * Returns null when the screen lacks the key; each caller checks for that before using the
	 * entry.
	 */
	private Preference bindPreference(PreferenceScreen screen, String key) {
		Preference preference = screen.findPreference(key);
		if (preference != null) {
			preference.setOnPreferenceChangeListener(this);
		}
		return preference;
	}

	/**
	 * Called by Android on user edits and directly by initPreferences to refresh summaries. It
	 * returns true for every key except an unknown scanner key, so Android keeps the new value.
	 * The boolean branches also write through the store and cast value to Boolean, so they need
	 * checkbox values.
	 */
	@Override
	public final boolean onPreferenceChange(Preference preference, Object value) {
		if (preference == null) {
			return false;
		}

		Context context = preference.getContext();

		String key = preference.getKey();
		if(key.equals(ScannerPreferences.AUTO_FOCUS_ENABLED)) {
			boolean isAutoFocus = ((Boolean)value).booleanValue();
			// setAutoFocus reads the flag back from the store, so it runs after this write and
			// only when putObjectAsBoolean returns true.
			if (this.store.putObjectAsBoolean(
					ScannerPreferences.AUTO_FOCUS_ENABLED, isAutoFocus)) {
				this.setAutoFocus();
			}
			
			// finally update the state
			if (this.delayPreference != null) {
				// Follows the new value directly, not the scanner type.
				this.delayPreference.setEnabled(((Boolean) value).booleanValue());
			}
		} else if(key.equals(ScannerPreferences.AUTO_FOCUS_DELAY)) {
			if(this.delayPreference != null) {
				try {
					String summary = (String) value;
					// An empty text is shown as 0. A value that is not a String fails the cast and
					// is formatted unchanged in the catch.
					if( summary.length() == 0 ) {
						this.delayPreference
							.setSummary(context.getString(R.string.zxing_auto_focus_delay_summary, "0"));
					} else {
						this.delayPreference
							.setSummary(context.getString(R.string.zxing_auto_focus_delay_summary
									, value));
					}
					
				} catch (ClassCastException e) {
					this.delayPreference
						.setSummary(context.getString(R.string.zxing_auto_focus_delay_summary
								, value));
				}
			}
		} else if(key.equals(ScannerPreferences.BATCH_PAUSE)) {
			// initPreferences passes a Long and user edits pass the entered text; if formatting
			// throws ClassCastException, the summary falls back to "1000".
			try {
				preference.setSummary(context.getString(R.string.zxing_batch_pause_summary,
						value));
			} catch (ClassCastException e) {
				preference.setSummary(context.getString(R.string.zxing_batch_pause_summary,
						"1000"));
			}
		} else if(key.equals(ScannerPreferences.FLASH_ENABLED)) {
			boolean isFrontLight = ((Boolean)value).booleanValue();
			if (this.store.putObjectAsBoolean(
					ScannerPreferences.FLASH_ENABLED, isFrontLight)) {
				// setFrontLight reads the flag back, so it must follow the write above.
				this.setFrontLight();
			}
		} else if(key.equals(ScannerPreferences.SILENT_SCAN)) {
			boolean isSilentScan = ((Boolean)value).booleanValue();
			if (this.store.putObjectAsBoolean(
					ScannerPreferences.SILENT_SCAN, isSilentScan)) {
				// setPlayBeep writes the inverse, so turning silent scan on stores false under the
				// beep key.
				this.setPlayBeep();
			}
		}
		else if (key.equals(ScannerPreferences.CAMERA_SCANNER)) {
			// try to get the scanner by its key
			ScanTarget scanner = this.factory.findByKey(value.toString());
			if (scanner == null) {
				return false;
			}

			if (!this.initializing) {
				// display a dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
  				builder.setTitle(R.string.zxing_scanner_changed_title);
				builder.setMessage(R.string.zxing_scanner_changed);
				builder.setPositiveButton(R.string.zxing_scanner_changed_button,
						null);
				builder.show();
			}

			// Every scanner change, including the one during setup, enables these camera options for
			// the app's own scanner and disables them for another scanner app.
			boolean camera = !(scanner instanceof ResolvedTarget);
			if (this.autoFocusPreference != null) {
				this.autoFocusPreference.setEnabled(camera);
			}
			if (this.delayPreference != null) {
				// The delay stays off when auto-focus is off, even for a camera scanner: camera
				// true with auto-focus false gives false.
				this.delayPreference.setEnabled(camera && this.isAutoFocus());
			}
			if (this.compatibilityModePreference != null) {
				this.compatibilityModePreference.setEnabled(camera);
			}
			if (this.productPreference != null) {
				this.productPreference.setEnabled(camera);
			}
			if (this.secondaryFormatsPreference != null) {
				this.secondaryFormatsPreference.setEnabled(camera);
			}
			if (this.frontLightPreference != null) {
				this.frontLightPreference.setEnabled(camera);
			}
			if (this.beepPreference != null) {
				this.beepPreference.setEnabled(camera);
			}

			// always update summary to show current value
			preference.setSummary(context.getString(R.string.zxing_scanner_summary, scanner.getLabel()));

			// validateCamera is false here, so a change makes no camera check of its own.
			setEnabledForScanner(this.actionPreference, scanner,
					false);
		} else if (key.equals(ScannerPreferences.HISTORY_SIZE)) {
			preference.setSummary(context
					.getString(R.string.zxing_history_size_summary, value));
		}
		
		return true;
	}

	// -------------------------------------------------------------------------
	// API
	// -------------------------------------------------------------------------
	public final ScanTarget getScanner() {
		// The stored key, with the default-scanner string resource as the fallback, is resolved by
		// createScanner.
		String scanTarget = this.store.getStringSetting(
				ScannerPreferences.CAMERA_SCANNER, R.string.zxing_default_scanner);
		return createScanner(scanTarget);
	}

	/**
	 * Any Throwable from the lookup is logged and treated like an unknown key, so a null or
	 * failing key yields factory.getDefault().
	 */
	private ScanTarget createScanner(String key) {
		ScanTarget scanner = null;

		// try to create correct scanner
		if (key != null) {
			try {
				scanner = this.factory.findByKey(key);
			} catch (Throwable e) {
				Log.e("ZxingPreferences",
						"Error while creating barcode scanner from " + key, e);
			}
		}

		// fall back to the default scanner
		return (scanner == null ? this.factory.getDefault() : scanner);
	}

	public final boolean isBatchEnabled() {
		return this.store.getBooleanSetting(
				ScannerPreferences.BATCH_ENABLED,
				R.bool.zxing_batch_enabled);
	}
	
	public final long getBatchPause() {
		return this.store.getLongSetting(
				ScannerPreferences.BATCH_PAUSE,
				R.integer.zxing_batch_pause);
	}

	/**
	 * Reads the default SharedPreferences of the construction context, not store. Each stored name
	 * must equal a BarcodeFormat constant name, or valueOf throws IllegalArgumentException. For
	 * example, a 1D set {"EAN_13"} and a 2D set {"QR_CODE"} give [EAN_13, QR_CODE] in set
	 * iteration order.
	 */
	public final Collection getDecodeFormats() {
		// collect the selected 1D and 2D formats; none selected means all formats
		Collection formats = new ArrayList();
		Collection selectedNames = new ArrayList();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);

		Set<String> lineTypesSet = settings.getStringSet(
				ScannerPreferences.BARCODE_1D_LIST, new HashSet<String>());
		selectedNames.addAll(lineTypesSet);
		
		Set<String> matrixTypesSet = settings.getStringSet(
				ScannerPreferences.BARCODE_2D_LIST, new HashSet<String>());
		selectedNames.addAll(matrixTypesSet);
		
		if (selectedNames.size() == 0) {
			formats = new ArrayList(Arrays.asList(BarcodeFormat.values()));
		} else {
			for (int i = 0; i < selectedNames.size(); i++) {
				String currentValue = (String) selectedNames.toArray()[i];

				formats.add(BarcodeFormat.valueOf(currentValue));
			}
		}

		return formats;
	}

	private boolean isFrontLight() {
		return this.store.getBooleanSetting(
				ScannerPreferences.FLASH_ENABLED,
				R.bool.zxing_flash_enabled);
	}
	public final void setFrontLight() {
		// Mirrors the flash flag as a FrontLightMode name, ON or OFF, under a separate key.
		this.store.putValue("preferences_front_light_mode", isFrontLight()
				? (Object) FrontLightMode.ON.toString() : (Object) FrontLightMode.OFF.toString());
	}

	public final boolean isSilentScan() {
		return this.store.getBooleanSetting(
				ScannerPreferences.SILENT_SCAN,
				R.bool.zxing_silent_scan);
	}
	
	private void setPlayBeep() {
		this.store.putBoolean("preferences_play_beep",
				!this.isSilentScan());
	}

	public final boolean isAutoFocus() {
		// Defaults to true when nothing is stored.
		return this.store.getBooleanOrDefault(
				ScannerPreferences.AUTO_FOCUS_ENABLED, Boolean.valueOf(true));
	}
	
	private void setAutoFocus() {
		this.store.putObjectAsBoolean("preferences_auto_focus",
				Boolean.valueOf(this.isAutoFocus()));
	}

	public final boolean isAutoFocusCompatibilityMode() {
		return this.store.getBoolean(
				ScannerPreferences.AUTO_FOCUS_COMPATIBILITY_MODE, false);
	}

	public final String getDefaultCharset() {
		String defaultCharset = this.store.getString(ScannerPreferences.DEFAULT_CHARSET,
				(String) null);
		// Both a missing value and the literal "DEFAULT" mean no charset and return null.
		return (defaultCharset == null || defaultCharset.equals("DEFAULT") ? null
				: defaultCharset);
	}
	
	public final long getAutoFocusDelay() {
		return this.store.getLongSetting(
				ScannerPreferences.AUTO_FOCUS_DELAY,
				R.integer.zxing_auto_focus_delay);
	}

	/**
	 * Rewrites all three mirror keys from the current flags at once; onPreferenceChange otherwise
	 * updates them one at a time.
	 */
	public final void syncStoredSettings() {
		setFrontLight();
		setPlayBeep();
		setAutoFocus();
	}
}
