/*
 * Builds the common settings screen from an XML preference resource, attaches this activity as
 * click and change listener to each common key it finds, and handles each click by key: opening
 * the manual or video link, the about screen, the welcome screen, settings import or export, the
 * password dialog, or copying the system ID to the clipboard. A license click goes through
 * validateLicense, which either shows an info or update dialog or starts a validation behind a
 * progress dialog. Validation results arrive in onValidation through the shared static
 * LicenseValidationHandler, which points at this activity only between onResume and onPause.
 * Dialogs are built once per ID in onCreateDialog, and their license text is rebuilt in
 * onPrepareDialog, while subclasses add their own entries through loadExtraPreferences and the
 * configurePreference helpers.
 */
package com.milerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.milerio.android.AppInfo;
import com.milerio.android.TApplication;
import com.milerio.android.license.LicenseInfo;
import com.milerio.android.license.LicenseState;
import com.milerio.android.license.LicenseValidationHandler;
import com.milerio.android.license.LicenseValidationListener;
import com.milerio.android.preference.CommonPreferencesFilter;
import com.milerio.android.preference.SettingsFileStore;
import com.milerio.android.preference.SettingsException;
import com.milerio.android.util.IdResources;
import com.milerio.android.util.LayoutIds;
import com.milerio.android.util.LayoutResources;
import com.milerio.android.util.ResString;
import com.milerio.android.res.XmlResources;
import com.milerio.android.f.FileUtils;
import com.milerio.android.view.AssetWebView;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The settings screen of the application. It handles the common entries:
 * <p><ul>
 * <li>Manual and videos</li>
 * <li>License validation and version information</li>
 * <li>Welcome screen and system ID</li>
 * <li>Import/Export of preferences</li>
 * <li>Settings password</li>
 * </ul></p>
 */
public class CommonPreferences extends PreferenceActivity
implements Preference.OnPreferenceChangeListener,
Preference.OnPreferenceClickListener, LicenseValidationListener
{
    /**
     * Static and shared by every instance, so the static configurePreference can log with it too.
     */
    protected static Logger logger = LoggerFactory.getLogger("TEC-IT CommonsPreferences");

    /**
     * IDs passed to showDialog; onCreateDialog and onPrepareDialog switch on these values, so each
     * must stay distinct.
     */
    private static final int DIALOG_ID_ABOUT = 1;
    /**
     * Package-visible, unlike the other dialog IDs, so code outside this class can request the
     * credits dialog.
     */
    static final int DIALOG_ID_ABOUT_ACKNOWLEDGMENTS = 2;
    private static final int DIALOG_ID_LICENSE_UPDATE = 3;
    private static final int DIALOG_ID_LICENSE_VALIDATION_ALTERNATIVES = 5;
    private static final int DIALOG_ID_LICENSE_VALIDATION_FAILED = 6;
    private static final int DIALOG_ID_LICENSE_FAILED = 8;

    /**
     * Resource that onCreate loads; it keeps this default unless the int constructor sets another
     * one.
     */
    private int preferencesResId = XmlResources.preferences;
    
    public CommonPreferences()
    {
        // empty constructor required by Androids PreferenceActivity
    }

    /**
     * Android creates activities through the no-argument constructor, so this one only takes
     * effect when a subclass's no-argument constructor calls super with its own resource.
     */
    public CommonPreferences(int resId)
    {
        this.preferencesResId = resId;
    }

    /**
     * The listener for license validation
     */
    private static LicenseValidationHandler licenseListener = new LicenseValidationHandler(false);

    /**
     * Non-null only while a validation started by validateLicense is waiting; onValidation ignores
     * results whenever it is null.
     */
    ProgressDialog progressDialog;

    /**
     * Clears the progress dialog of the given activity.
     */
    static void clearProgressDialog(CommonPreferences preferences)
    {
        // Static so that helper objects holding only the activity can drop the reference; once it
        // is null, a late validation result is ignored.
        preferences.progressDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The preference resource must be loaded before any key can be looked up in the screen
        // below.
        super.onCreate(savedInstanceState);
        // Load application preferences
        addPreferencesFromResource(this.preferencesResId);

        final PreferenceScreen preferences = super.getPreferenceScreen();

        // Every common entry is wired with required set to false, so a resource that lacks one of
        // these keys is skipped (null is returned) instead of failing.
        configurePreference(preferences, CommonPreferencesFilter.MANUAL, true, this, false, this, false);
        configurePreference(preferences, CommonPreferencesFilter.VIDEOS, true, this, false, this, false);
        configurePreference(preferences, CommonPreferencesFilter.LICENSE, true, this, false, this, false);
        configurePreference(preferences, CommonPreferencesFilter.VERSION, true, this, false, this, false);
        configurePreference(preferences, CommonPreferencesFilter.WELCOME, true, this, false, this, false);
        // The system ID summary is filled in at startup by calling the change handler directly;
        // that handler ignores the value, so passing null is fine.
        Preference sysId = configurePreference(preferences, CommonPreferencesFilter.SYSTEM_ID, true, this, false, this, false);
        if (sysId != null)
        {
            this.onPreferenceChange(sysId, null);
        }
        configurePreference(preferences, CommonPreferencesFilter.PREFERENCES_IMPORT, true, this, false, this, false);
        configurePreference(preferences, CommonPreferencesFilter.PREFERENCES_EXPORT, true, this, false, this, false);
        configurePreference(preferences, CommonPreferencesFilter.PASSWORD, true, this, false, this, false);

        // Runs last, so subclasses see a screen whose common entries are already wired.
        loadExtraPreferences(savedInstanceState, preferences);
    }

    /**
     * Empty hook; override it to add and configure subclass preferences, for example through
     * configurePreference(parent, key, clickable, usesChangeHandler).
     */
    protected void loadExtraPreferences(Bundle savedInstanceState, PreferenceScreen preferences)
    {
        //Overwrite this methods if you have your own aditional preferences to add.
    }

    /**
     * Called when this activity is no longer visible.
     * <p><br>
     * Stops receiving license validation results.
     * <p><br>
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        // Detaching keeps the static handler from holding or calling a paused activity; results
        // that arrive meanwhile do not reach onValidation here.
        licenseListener.setListener(null);
    }

    /**
     * Called after the activity is started or returned from a background.
     * <p><br>
     * Starts receiving license validation results.
     * <p><br>
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Reattaches so that a validation still running when the activity resumes can report to
        // it.
        licenseListener.setListener(this);
    }
    
    //================================================================================
    // Activities
    //================================================================================
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only successful results are handled here; super is called for every result, whatever the
        // code.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
            // Request 111 carries a picked settings file whose URI is turned into a file system
            // path.
            case 111:
                // a preferences file was picked
                String path = FileUtils.getPathFromUri(this, intent.getData());
                // An unresolvable URI yields null; the user gets a toast and nothing is imported.
                if (path == null)
                {
                    Toast.makeText(this, getString(ResString.import_no_file), Toast.LENGTH_LONG).show();
                    break;
                }
                if (path.startsWith("file://"))
                {
                    path = path.substring("file://".length());
                }
                SettingsFileStore settingsStore = SettingsFileStore.getInstance();
                try
                {
                    // After a successful import the activity restarts from its own intent so the
                    // screen reloads the imported values; the success toast is shown through this
                    // context after that.
                    settingsStore.importFrom(path);
                    Intent restartIntent = getIntent();
                    finish();
                    startActivity(restartIntent);
                    Toast.makeText(this, getString(ResString.import_success, path), Toast.LENGTH_LONG).show();
                } catch (SettingsException e)
                {
                    // The failure toast names the path and the exception's localized message.
                    String message = getString(ResString.import_failed, path,
                            e.getLocalizedMessage());
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                intent.getStringExtra("licenseDetail");
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    //================================================================================
    // Preferences callbacks
    //================================================================================
    
    /**
     * Handles the clicking of a preference
     */
    @Override
    public boolean onPreferenceClick(final Preference preference)
    {
        // The return value tells the framework whether the click was consumed; keys not listed
        // below return false.
        boolean handled = false;

        final String key = preference.getKey();
        // Click listeners are only attached to preferences found by key, so the key is non-null
        // here.
        if (key.equals(CommonPreferencesFilter.LICENSE))
        { 
            // Sticky validation: for a clicked entry, an expired but usable license does not just
            // show its info, see validateLicense.
            validateLicense(true);
            handled = true;
        }
        else if (key.equals(CommonPreferencesFilter.MANUAL))
        {
            // Activity open manual in product web
            Intent manualIntent = new Intent(Intent.ACTION_VIEW);
            manualIntent.setData(Uri.parse(getString(ResString.manual_url)));
            startActivity(manualIntent);
            handled = true;
        }
        else if (key.equals(CommonPreferencesFilter.VERSION))
        {
            // A boolean layout resource chooses between the full AboutActivity and the about
            // dialog.
            if(getResources().getBoolean(LayoutIds.LAYOUT_HOME)){
                
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
            }else{
    
                showDialog(DIALOG_ID_ABOUT);
            }
            handled = true;
        }
        else if (key.equals(CommonPreferencesFilter.VIDEOS))
        {
            // Activity open videos in product web
            Intent videosIntent = new Intent(Intent.ACTION_VIEW);
            videosIntent.setData(Uri.parse(getString(ResString.videos_url)));
            startActivity(videosIntent);
            handled = true;
        }
        else if (key.equals(CommonPreferencesFilter.WELCOME))
        {
            Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
            welcomeIntent.putExtra("backup-finished", true);
            startActivity(welcomeIntent);            
            handled = true;
        }
        else if (key.equals(CommonPreferencesFilter.PREFERENCES_IMPORT))
        {
            // The picker's result comes back through onActivityResult.
            FileUtils.openFilePicker(this);
            handled = true;
        }
        else if (key.equals(CommonPreferencesFilter.PREFERENCES_EXPORT))
        {
            // save the current preferences
            SettingsFileStore settingsStore = SettingsFileStore.getInstance();
            try
            {
                // Restart the activity so the view is refreshed.
                Intent restartIntent = getIntent();
                finish();
                startActivity(restartIntent);
                settingsStore.export();
                Toast.makeText(this,
                        getString(ResString.export_success, settingsStore.getPath()), Toast.LENGTH_LONG).show();
            } catch (SettingsException e)
            {
                String message = getString(ResString.export_failed, settingsStore.getPath(),
                	e.getLocalizedMessage());
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
            handled = true;
        }
        else if (key.equals(CommonPreferencesFilter.PASSWORD))
        {
            Intent showPasswordDialog = new Intent(this, SettingsPasswordActivity.class);
            // Opens the password activity in CHANGE_PASSWORD mode, which it reads back from
            // modeExtraKey.
            showPasswordDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showPasswordDialog.putExtra(SettingsPasswordActivity.modeExtraKey, PasswordMode.CHANGE_PASSWORD);
            startActivity(showPasswordDialog);
            handled = true;
        }
        else if (key.equals(CommonPreferencesFilter.SYSTEM_ID))
        {
        	// Put current license system ID to clipboard.
            ClipboardManager clipboard =
            	(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the summary, which onPreferenceChange filled with the system ID, labelled
            // with the preference title.
            ClipData clipData = ClipData.newPlainText(
            	preference.getTitle(), preference.getSummary());
            clipboard.setPrimaryClip(clipData);
            Toast.makeText(this, ResString.system_id_copied, Toast.LENGTH_LONG).show();
            handled = true;
        }

        return handled;
    }

    /*
     * (non-Javadoc)
     * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
     */
    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue)
    {
        // The return value tells the framework whether to store newValue; only the system ID key
        // returns true, so the other keys wired to this handler keep their values unchanged.
        boolean handled = false;

        // Checked before getKey so that a direct call with null fails with a clear message.
        if (preference == null)
        {
            throw new NullPointerException("Internal Error: preference must not be null");
        }

        // The summary comes from the application's system ID and newValue is ignored, which is why
        // onCreate can pass null.
        if (preference.getKey().equals(CommonPreferencesFilter.SYSTEM_ID))
        {
            TApplication app = (TApplication) super.getApplication();
            preference.setSummary(app.getSystemId());
            handled = true;
        }

        return handled;
    }
    
    //================================================================================
    // Licensing
    //================================================================================
    
    /**
     * Validates the license.
     * If the license is usable, its information is shown; for a full version the update dialog
     * is shown; otherwise the validation is started while a progress dialog is displayed.
     */
    private void validateLicense(boolean sticky)
    {
        // Three outcomes: a usable license whose state is not expired (or any usable one when
        // sticky is false) shows the info dialog; otherwise a full version shows the update
        // dialog; otherwise a validation runs. For example, a click on a usable but expired
        // license that is not a full version starts a new validation.
        final TApplication app = (TApplication) super.getApplication();
        final LicenseInfo licenseManager = app.getLicenseManager();
        final long expiration = licenseManager.getExpiration();
        if (LicenseInfo.isUsable(expiration)
                        && (!sticky || LicenseInfo.getStateFor(expiration) != LicenseState.EXPIRED))
        {
            super.showDialog(DIALOG_ID_LICENSE_VALIDATION_ALTERNATIVES);
        }
        else if (licenseManager.isFullVersion())
        {
            super.showDialog(DIALOG_ID_LICENSE_UPDATE);
        }
        else
        {
            // The shared handler is registered before validating so the result reaches it, and
            // through it this activity while resumed.
            licenseManager.setListener(licenseListener);
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage(getString(ResString.license_validating));
            // The user may cancel; dismissing runs PreferencesDismissListener, which receives this
            // activity.
            this.progressDialog.setCancelable(true);
            this.progressDialog.setOnDismissListener(
            	new PreferencesDismissListener(this));
            this.progressDialog.show();
            // When the state is already pending, no second validate call is made; the progress
            // dialog just waits for the running validation to report.
            if (LicenseInfo.getStateFor(expiration) != LicenseState.PENDING)
            {
                licenseManager.validate();
            }
        }
    }

    //================================================================================
    // Dialogs
    //================================================================================

    /**
     * Builds a dialog message
     * @param dialogId The dialog to build message for
     * @param app The TApplication object
     * @return A dialog message
     */
    private String buildDialogMessage(int dialogId, final TApplication app)
    {
        // The update and failure dialogs get fixed texts, the failure one including the license
        // manager's detail; every other ID gets version info, a blank line, and a license text
        // formatted with the expiration date.
        String message;
        switch (dialogId)
        {
        case DIALOG_ID_LICENSE_UPDATE:
            message = getString(ResString.license_update);
            break;
        case DIALOG_ID_LICENSE_FAILED:
            message = getString(ResString.license_failed, app.getLicenseManager().getDetail());
            break;
        default:
            final LicenseInfo licenseInfo = app.getLicenseManager();
            final int licenseType = licenseInfo.getLicenseType();
            final long expiration = licenseInfo.getExpiration();
            final int state = LicenseInfo.getStateFor(expiration);
            final int resource;
            // An unlicensed state with billing available always gets the buy offer, whatever the
            // license type.
            if (state == LicenseState.UNLICENSED && app.isGooglePlayBillingAvailable())
            {
                resource = ResString.license_buy_offer;
            } else
            {
                // Each known license type picks its own text, three of them with a separate
                // variant for an expired state; unknown types fall back to a generic text.
                switch (licenseType)
                {
                case 66:
                    resource = ResString.license_info_66;
                    break;
                case 70:
                    resource = (state == LicenseState.EXPIRED) ? ResString.license_info_70_expired
                                    : ResString.license_info_70;
                    break;
                case 77:
                    resource = (state == LicenseState.EXPIRED) ? ResString.license_info_77_expired
                                    : ResString.license_info_77;
                    break;
                case 79:
                    resource = (state == LicenseState.EXPIRED) ? ResString.license_info_79_expired
                                    : ResString.license_info_79;
                    break;
                default:
                    resource = ResString.license_info_unknown;
                    break;
                }
            }
            // A fixed pattern with the US locale keeps the digits and layout independent of the
            // device language; the time zone is still the device default.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            final String versionInfo = getString(ResString.version_info, app.getFullVersion());
            TApplication.getNoOpString();
            message = versionInfo
            + "\n\n"
            + getString(resource, dateFormat.format(new Date(expiration)));
            break;
        }
        return message;
    }

    /**
     * Computed once per process on first use and then cached; null means it has not been computed
     * yet.
     */
    private static Boolean manualLicenseEnabled;

    /**
     * Add button "add manual license"
     * @param dialogBuilder The dialog to modify
     * @return the modified dialog
     */
    private AlertDialog.Builder addManualLicenseButton(AlertDialog.Builder dialogBuilder)
    {
        if (manualLicenseEnabled == null)
        {
            TApplication app = (TApplication) super.getApplication();
            manualLicenseEnabled = app.hasInternetPermission();
            // The manual license button requires both the internet permission and a declared
            // ManualLicense activity.
            manualLicenseEnabled = manualLicenseEnabled
            		&& app.isActivityDeclared(ManualLicense.class);
        }
        if (manualLicenseEnabled)
        {
            // The neutral button opens manual license entry through ManualLicenseClickListener.
            dialogBuilder.setNeutralButton(ResString.manual_license, new ManualLicenseClickListener(this));
        }
        
        return dialogBuilder;
    }

    /**
     * Managed dialogs are created once and then reused, so these two IDs get their message rebuilt
     * on every showing to reflect the current license state; other dialogs keep the text they were
     * created with.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog)
    {
        switch (dialogId)
        {
        case DIALOG_ID_LICENSE_VALIDATION_ALTERNATIVES:
        case DIALOG_ID_LICENSE_FAILED:
            final TApplication app = (TApplication) super.getApplication();
            ((AlertDialog) dialog).setMessage(buildDialogMessage(dialogId, app));
            break;
        default:
            // do nothing
            break;
        }
    }

    /**
     * Called once per dialog ID by showDialog; later showings reuse the result, and unknown IDs
     * yield null.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId)
    {
        final TApplication app;
        final AlertDialog dialog;

        switch (dialogId)
        {
        case DIALOG_ID_ABOUT:
            app = (TApplication) getApplication();
            final View aboutView = LayoutInflater.from(this).inflate(LayoutResources.about_dialog, null);
            // The neutral button opens the credits through ShowDialogClickListener; OK only
            // closes.
            final AlertDialog.Builder builder =
                new AlertDialog.Builder(this).
                setTitle(AppInfo.getInstance().getAppTitle()).
                setIcon(android.R.drawable.ic_dialog_info).
                setCancelable(true).
                setView(aboutView).
                setCancelable(true).
                setNeutralButton(ResString.credits, new ShowDialogClickListener(this)).
                setPositiveButton(ResString.close, null);
            final String versionInfo = getString(ResString.version_info, app.getFullVersion());
            final TextView versionInfoView = (TextView) aboutView.findViewById(IdResources.about_version);
            // The about layout must contain these three text views; the version, the license text
            // and clickable links are filled into it here.
            versionInfoView.setText(versionInfo);
            final String licenseInfo = getString(ResString.about_license, getString(ResString.about_license_text));
            final TextView licenseInfoView = (TextView) aboutView.findViewById(IdResources.about_license);
            licenseInfoView.setText(licenseInfo);
            final TextView disclaimerView = (TextView) aboutView.findViewById(IdResources.about_links);
            // LinkMovementMethod makes links in the text view respond to taps.
            disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
            dialog = builder.create();
            break;
        case DIALOG_ID_ABOUT_ACKNOWLEDGMENTS:
            getApplication();
            final AssetWebView webViewAcknowledgements = new AssetWebView(this);
            // Loads credits.html from the assets, choosing among the application's supported
            // languages.
            webViewAcknowledgements.loadAsset("credits.html", TApplication.getSupportedLanguages());
            final AlertDialog.Builder builderAcknowledgements =
                new AlertDialog.Builder(this).
                setTitle(getString(ResString.credits_title)).
                setIcon(android.R.drawable.ic_dialog_info).
                setCancelable(true).
                setView(webViewAcknowledgements).
                setCancelable(true).
                setPositiveButton(ResString.close, null);
            dialog = builderAcknowledgements.create();
            break;
        case DIALOG_ID_LICENSE_UPDATE:
            app = (TApplication) getApplication();
            // OK starts the license purchase through BuyLicenseClickListener; Cancel only closes.
            final AlertDialog.Builder builderUpdate =
                new AlertDialog.Builder(this).
                setTitle(AppInfo.getInstance().getAppTitle()).
                setIcon(android.R.drawable.ic_dialog_info).
                setCancelable(true).
                setMessage(buildDialogMessage(dialogId, app)).
                setPositiveButton(android.R.string.ok, new BuyLicenseClickListener(this)).
                setNegativeButton(android.R.string.cancel, null);
            dialog = builderUpdate.create();
            break;
            
        case DIALOG_ID_LICENSE_VALIDATION_ALTERNATIVES:
        // Both IDs share one builder, and their message comes from the default branch of
        // buildDialogMessage.
        case DIALOG_ID_LICENSE_VALIDATION_FAILED:
            app = (TApplication) getApplication();
            final AlertDialog.Builder builderValidation =
                new AlertDialog.Builder(this).
                setTitle(AppInfo.getInstance().getAppTitle()).
                setIcon(android.R.drawable.ic_dialog_info).
                setCancelable(true).
                setMessage(buildDialogMessage(dialogId, app)).
                setPositiveButton(android.R.string.ok, null);
            // The buy button is added only when billing is available.
            if (app.isGooglePlayBillingAvailable()) {
                builderValidation.setNeutralButton(ResString.buy_license, new BuyLicenseClickListener(this));
            }
            addManualLicenseButton(builderValidation);
            dialog = builderValidation.create();
            break;
            
        case DIALOG_ID_LICENSE_FAILED:
            app = (TApplication) getApplication();
            // if google billing available:
            // add buy license button
            final AlertDialog.Builder builderFailed =
                new AlertDialog.Builder(this).
                setTitle(AppInfo.getInstance().getAppTitle()).
                setIcon(android.R.drawable.ic_dialog_alert).
                setMessage(buildDialogMessage(dialogId, app)).
                setCancelable(true);
            // With billing, OK leads to purchase and the neutral button cancels; without it, OK
            // just closes and manual entry may be offered.
            if (app.isGooglePlayBillingAvailable()) {
                builderFailed
                .setPositiveButton(android.R.string.ok, new BuyLicenseClickListener(this))
                .setNeutralButton(android.R.string.cancel, null);
            } else {
                builderFailed.setPositiveButton(android.R.string.ok, null);
                addManualLicenseButton(builderFailed);
            }
            dialog = builderFailed.create();
            break;
            
        default:
            // Returning null makes showDialog fail for IDs this class does not know.
            dialog = null;
        }
        return dialog;
    }

    /**
     * Called when the license validation has finished.
     */
    @Override
    public final void onValidation(int validationId, final int result, final String detail, Throwable throwable)
    {
        // Acts only if this activity started the validation and is still waiting; otherwise the
        // result is ignored.
        if (this.progressDialog != null)
        {
            try
            {
                // The progress dialog is dismissed and cleared before the next dialog is shown, so
                // a repeated result is ignored.
                this.progressDialog.dismiss();
                this.progressDialog = null;
                if (result == 0)
                {
                    // A zero result re-runs validateLicense without sticky, so any usable license
                    // now shows its info; any other result shows the failure dialog.
                    validateLicense(false);
                }
                else
                {
                    super.showDialog(DIALOG_ID_LICENSE_FAILED);
                }
            } catch (Throwable thr)
            {
                // Any error while showing the result is logged rather than thrown back to the
                // caller.
                logger.error("Error while showing license validation result", thr);
            }
        }
    }

    //================================================================================
    // Preference configuration
    //================================================================================

    /**
     * Configures a preference; Finds a preference with a given key and sets a click and change listener on it.
     * @param parent The root preferencescreen the preference is in
     * @param key The preference key to find
     * @return the modified preference
     * @throws NullPointerException if the preference was not found
     */
    protected final Preference configurePreference(PreferenceScreen parent, String key, boolean clickable,
    		boolean usesChangeHandler)
    {
        // Uses this activity as both handlers and sets required to true, so a missing key throws.
        return configurePreference(parent, key,
                                        clickable, this, usesChangeHandler, this, true);
    }
    
    /**
     * Configures a preference; Finds a preference with a given key and sets a click and change listener on it.
     * @param parent The root preferencescreen the preference is in
     * @param key The preference key to find
     * @param clickable Whether to set a click listener
     * @param clickHandler Where to set the click listener
     * @param usesChangeHandler Whether to set a change listener
     * @param changeHandler Where to set the change listener 
     * @param required whether a missing preference is an error
     * @return the modified preference
     * @throws NullPointerException if the preference is required and was not found
     */
    protected static Preference configurePreference(PreferenceScreen parent, String key,
                    boolean clickable, Preference.OnPreferenceClickListener clickHandler,
                    boolean usesChangeHandler, Preference.OnPreferenceChangeListener changeHandler, boolean required)
    {
        // Looks the key up within the given screen and returns null when it is absent.
        final Preference p = parent.findPreference(key);
        if (p == null)
        {
            if (required)
            {
                // A required key that is missing is logged as fatal and then thrown; a missing
                // optional key just returns null.
                logger.fatal("Cannot find preference '" + key + "'.");
		        throw new NullPointerException("Cannot find preference '" + key + "'.");
            }
        }
        else
        {
            // Each listener is set only when its flag asks for it, leaving any existing listener
            // otherwise.
            if (clickable) {
	            p.setOnPreferenceClickListener(clickHandler);
            }
            if (usesChangeHandler) {
	            p.setOnPreferenceChangeListener(changeHandler);
            }
        }
        return p;
    }


}
