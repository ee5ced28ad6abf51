package com.milerio.android.preference;

import android.content.Context;
import android.preference.PreferenceManager;

import com.milerio.android.f.PropertyTree;
import com.milerio.android.f.ValueParser;
import com.milerio.commons.logger.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Base-class for all stand-alone preference-filters that translate between internally used preference-fields and preference-files.
 * <p>
 * Preferences from internal storage are processed using this class in order to save
 * the processed data in a preference-file, and vice versa.
 */
public abstract class PreferencesFilterBase implements PreferencesFilter {

    protected static Logger LOG = SettingsFileStore.LOG;

    private String name;
    private Map /* PreferenceField */ fields;
    /* used to implement getFields */
    private Set /* String */ fieldNames;

    /* the name of the base version-info field */
    private String versionField;
    /* the version of this migrator */
    private int version;

    /* a list of resources used as default values */
    private Set /* Integer */ defaultResIds;

    protected PreferencesFilterBase(String name, String verField,
            int version) {
        super();

        this.name = name;
        fields = new HashMap();
        fieldNames = new HashSet();

        this.versionField = verField;
        this.version = version;

        defaultResIds = new HashSet();

        // The version field is registered like any other DT_INT field, with the version as its
        // default. So it is in getFields, is written to files and is read back from them.
        try {
            // add another hidden field that stores version info for the migrator
            addField(versionField, DataType.DT_INT, String.valueOf(version));
        } catch (SettingsException e) {
            LOG.fatal("Internal Error: Cannot create version info field '%s'.",
                    e, versionField);
        }
    }

    public void afterLoad() {
    }

    /**
     * Synthesizes file-preferences from internal preference storage.
     *
     * Note: This will go through all the fields this filter has been registered
     * for. If a field is encountered in {@code internal}, its value will be copied
     * to the file preferences. Otherwise, the field's default value is copied,
     * if it has one.
     *
     * @param internal
     *            The internal preference storage.
     * @param file
     *            The file preferences where to store the information from the
     *            internal preference storage.
     */
    public final void fromInternalToFile(ConvertingPreferences internal, PropertyTree file) {
        LOG.debug("PreferencesFilter_Base.fromInternalToFile: IN");

        final Set fields = getFields();
        final Properties properties = file.getProperties();
        final PreferenceStore prefs = new PreferenceStore(internal.getPreferences());

        for (Iterator iter = fields.iterator(); iter.hasNext();) {
            String sField = (String) iter.next();

            if (internal.hasKey(sField)) {
                // copy field to file-preferences

                PreferenceField pf = ((PreferenceField) this.fields.get(sField));

                LOG.debug(
                        "PreferencesFilter_Base.fromInternalToFile: FIELD: '%1$s', DT: '%2$s'",
                        sField, pf.type);

                // The getter is chosen by the field's DataType. DT_UNKNOWN fields are not written.
                switch (pf.type) {
                    case DT_BOOLEAN:
                        properties.setProperty(sField, prefs
                                .getBooleanFlag(sField));
                        break;
                    case DT_FLOAT:
                        properties.setProperty(sField, prefs.getFloat(sField));
                        break;
                    case DT_INT:
                        properties.setProperty(sField, prefs.getInt(sField));
                        break;

                    case DT_LONG:
                        properties.setProperty(sField, prefs.getLong(sField));
                        break;

                    case DT_STRING:
                        properties.setProperty(sField, prefs.getText(sField));
                        break;

                    case DT_STRINGSET:
                        properties.setProperty(sField, prefs
                                .getJoinedSet(sField));
                        break;

                    case DT_STRINGSET_API_V11:
                        properties.setProperty(sField, prefs
                                .getStringSet(sField));
                        break;

                    case DT_TIME:
                        properties.setProperty(sField, prefs
                                .getTime(sField));
                        break;

                    default:
                    break;
                }
            } else if (this.fields.containsKey(sField)) {
                // copy default value to file-preferences

                PreferenceField pf = ((PreferenceField) this.fields.get(sField));
                // A field that is absent internally and has no default is left out of the file.
                if (pf.defaultValue != null)
                    properties.setProperty(sField, pf.defaultValue);
            }
        }
        LOG.debug("PreferencesFilter_Base.fromInternalToFile: standard fields copied");

        LOG.debug("PreferencesFilter_Base.fromInternalToFile: custom fields copied");

        LOG.debug("PreferencesFilter_Base.fromInternalToFile: OUT");
    }

    /**
     * Copies the values of all registered fields found in {@code file} into
     * the internal preference storage {@code internal}.
     * <p/>
     * If the version stored in the file differs from this filter's version and
     * the file is not empty, {@link #migrateProperties(Properties)} is called first.
     */
    public final void fromFileToInternal(PropertyTree file, ConvertingPreferences internal)
            throws SettingsException {
        LOG.debug("PreferencesFilter_Base.fromFileToInternal: IN");

        final Properties properties = file.getProperties();
        final PreferenceStore prefs = new PreferenceStore(internal
                .getPreferences());

        Set fields = getFields();

        // check if we need to call the hooks
        boolean bEnableMigration = readFileVersion(properties) != version
                && !properties.isEmpty();

        // call the hooks
        if (bEnableMigration) {
            // Runs before the copy, on the same Properties, so renamed or converted keys are the
            // ones copied below. A missing or non-numeric version reads as -1. An empty file is
            // never migrated.
            migrateProperties(properties);
        }

        // The version field is copied like the others, so after import internal storage holds the
        // file's version number.
        for (Iterator iter = fields.iterator(); iter.hasNext();) {
            String sField = (String) iter.next();

            // Keys not registered here are ignored. Registered fields missing from the file keep
            // their internal value.
            if (properties.containsKey(sField)) {
                // copy field to internal-preferences

                PreferenceField pf = ((PreferenceField) this.fields.get(sField));

                LOG.debug(
                        "PreferencesFilter_Base.fromFileToInternal: FIELD: '%1$s', DT: '%2$s'",
                        sField, pf.type);

                switch (pf.type) {
                    case DT_BOOLEAN:
                        prefs.setBooleanFlag(sField, properties
                                .getProperty(sField));
                        break;

                    case DT_FLOAT:
                        prefs.setFloat(sField, properties.getProperty(sField));
                        break;

                    case DT_INT:
                        prefs.setInt(sField, properties.getProperty(sField));
                        break;

                    case DT_LONG:
                        prefs.setLong(sField, properties.getProperty(sField));
                        break;

                    case DT_STRING:
                        prefs.setText(sField, properties.getProperty(sField));
                        break;

                    case DT_STRINGSET:
                        prefs
                                .setJoinedSet(sField, properties
                                        .getProperty(sField));
                        break;

                    case DT_STRINGSET_API_V11:
                        prefs.setStringSet(sField, properties
                                .getProperty(sField));
                        break;

                    case DT_TIME:
                        prefs.setTime(sField, properties
                                .getProperty(sField));
                        break;

                    default:
                    break;
                }
            }
        }

        LOG.debug("PreferencesFilter_Base.fromFileToInternal: standard fields copied");

        LOG.debug("PreferencesFilter_Base.fromFileToInternal: custom fields copied");

        // All values are committed together. If a setter throws, the method leaves before commit
        // and afterLoad.
        prefs.commit();

        afterLoad();

        LOG.debug("PreferencesFilter_Base.fromFileToInternal: OUT");
    }

    /*
     * Hook called by writeVersion when the internal preferences are not empty
     * and their stored version differs from this filter's version.
     */
    protected void migrateInternal(ConvertingPreferences pl) {
    }

    /*
     * Hook called by fromFileToInternal when the file preferences are not
     * empty and their stored version differs from this filter's version.
     */
    protected void migrateProperties(Properties properties) {
    }

    /*
     * Runs the internal migration if needed and stores this filter's version
     * in the internal preferences.
     */
    public final void writeVersion(ConvertingPreferences pl) {
        // get the stored version
        int storedVersion = readInternalVersion(pl);

        // check if we need to run the migrators
        boolean bEnableMigration = storedVersion != this.version
                && pl.getCount() > 0;

        // write the field if the stored version is wrong
        boolean bUpdateFieldVersion = storedVersion != this.version;

        // Migration runs before the version is written, so the hook can still read the old version
        // with readInternalVersion. Empty storage, for example a fresh install, skips migration
        // but still gets the version.
        if (bEnableMigration) {
            migrateInternal(pl);
        }

        // A write failure is only logged. The stored version then stays unchanged, so the check
        // repeats on the next call.
        if (bUpdateFieldVersion) {
            try {
                PreferenceStore prefs = new PreferenceStore(pl.getPreferences());
                prefs.setInt(versionField, String.valueOf(this.version));
                prefs.commit();
            } catch (SettingsException e) {
                LOG.error("Cannot write version info to field '%s'", e,
                        versionField);
            }
        }
    }

    /**
     * With readAgain true every resource is applied on each call. Android only fills keys that
     * have no value yet, so existing settings are kept. The order follows the HashSet and is not
     * fixed.
     */
    public final void applyDefaults(Context context) {
        for (Iterator iter = this.defaultResIds.iterator(); iter.hasNext();) {
            Integer resId = (Integer) iter.next();
            PreferenceManager.setDefaultValues(context, resId.intValue(), true);
        }
    }

    /** Adds a field that isn't initialized **/
    protected final void addField(String name, DataType kind)
            throws SettingsException {

        // A field without a default is not written to a file while it is absent internally. Add
        // fields before getFields first runs, because later ones are left out of its cached set.
        if (fields.containsKey(name)) {
            throw new SettingsException(
                    "Internal Exception: Preference filter '" + this.name
                            + "' already contains field '" + name + "'.");
        }
        fields.put(name, new PreferenceField(this, name, kind, null));
    }

    /** Adds a field that is initialized with {@code sDefaultValue} **/
    protected final void addField(String sField, DataType dt,
            String sDefaultValue) throws SettingsException {

        // Duplicate names throw instead of replacing the earlier definition.
        if (fields.containsKey(sField))
            throw new SettingsException(
                    "Internal Exception: Preference filter '" + name
                            + "' already contains field '" + sField + "'.");

        fields
                .put(sField, new PreferenceField(this, sField, dt,
                        sDefaultValue));
    }

    /**
     * Changes the values of legacy-field to valid-field.
     * <p>
     * All values of sFieldLegacy will be copied into sField. sFieldLegacy then
     * will be
     * removed from the preference-list.
     *
     * @param pm
     * @param sField
     * @param sFieldLegacy
     */
    protected final void replaceLegacyField(ConvertingPreferences pm,
            String sField, String sFieldLegacy) {

        // Equal names are rejected because the key would be removed right after being copied onto
        // itself.
        if (sField.equals(sFieldLegacy))
            throw new IllegalArgumentException(
                    "Parameters sField and sFieldLegacy must not be equal: '"
                            + sField + "'.");

        // Nothing happens when the legacy key is absent. An unknown sField is only detected when
        // the legacy key is present.
        if (pm.hasKey(sFieldLegacy)) {

            PreferenceStore pi = new PreferenceStore(pm.getPreferences());
            PreferenceField pf = ((PreferenceField) fields.get(sField));

            if (pf == null)
                throw new IllegalArgumentException(
                        "Invalid or unknown field name: '" + sField + "'.");

            try {
                LOG
                        .debug(
                                "PreferencesFilter_Base.replaceLegacyField: FIELD_LEGACY: '%1$s', FIELD: '%2$s', DT: '%3$s'",
                                sFieldLegacy, sField, pf.type);

                // The legacy value is read with the accessor of sField's type, so both keys must
                // hold values of that type.
                switch (pf.type) {
                    case DT_BOOLEAN:
                        pi.setBooleanFlag(sField, pi
                                .getBooleanFlag(sFieldLegacy));
                        break;

                    case DT_FLOAT:
                        pi.setFloat(sField, pi.getFloat(sFieldLegacy));
                        break;

                    case DT_INT:
                        pi.setInt(sField, pi.getInt(sFieldLegacy));
                        break;

                    case DT_LONG:
                        pi.setLong(sField, pi.getLong(sFieldLegacy));
                        break;

                    case DT_STRING:
                        pi.setText(sField, pi.getText(sFieldLegacy));
                        break;

                    case DT_STRINGSET:
                        pi.setJoinedSet(sField, pi.getJoinedSet(sFieldLegacy));
                        break;

                    case DT_STRINGSET_API_V11:
                        pi.setStringSet(sField, pi.getStringSet(sFieldLegacy));
                        break;

                    case DT_TIME:
                        pi.setTime(sField, pi
                                .getTime(sFieldLegacy));
                        break;

                    default:
                    break;
                }

                // Reached only when no accessor threw. On failure the legacy key is kept and the
                // error is logged.
                pm.removeKey(sFieldLegacy);
                pi.commit();

            } catch (SettingsException e) {
                LOG
                        .error(
                                "Cannot convert the legacy field '%1$s' to field: '%2$s.",
                                e, sFieldLegacy, sField);
            }
        }
    }

    /**
     * Convenience method for renaming properties.
     * <p>
     * Warning: This method overwrites the new name of the property if it has
     * any content.
     *
     * @param properties
     * @param fieldnew
     * @param fieldold
     */
    protected static void renameProperty(Properties properties,
            String fieldnew, String fieldold) {
        // If fieldold is absent, fieldnew is left untouched. Passing the same name for both
        // removes the property.
        String sValue = properties.getProperty(fieldold);
        if (sValue != null) {
            properties.setProperty(fieldnew, sValue);
            properties.remove(fieldold);
        }
    }

    protected final void addDefaultsResource(int resId) {
        // A Set, so adding the same resource twice applies it only once.
        defaultResIds.add(new Integer(resId));
    }

    protected final int readInternalVersion(ConvertingPreferences pm) {
        // -1 is the fallback when no version is stored, so it differs from any non-negative
        // version.
        return ValueParser.parseInteger(pm.getString(this.versionField, null),
                -1);
    }

    protected final int readFileVersion(Properties properties) {
        int ver = -1;
        // A missing or non-numeric version reads as -1; for example, "abc" gives -1.
        String sVersion = properties.getProperty(this.versionField, "-1");
        try {
            ver = Integer.parseInt(sVersion);
        } catch (NumberFormatException e) {
        }

        return ver;
    }

    /* append "sKey" to the given "sPrefix" using the proper delimiter */

    protected static String joinKey(String sPrefix, String sKey) {
        // For example, joinKey("scan", "mode") gives "scan.mode".
        return sPrefix + "." + sKey;
    }

    /* - - - P U B L I C - - - */

    /**
     * Gets the configured name of this preferences-filter group
     */

    public final String getName() {
        return name;
    }

    /**
     * Gets the fields this filter is responsible for.
     *
     * <p/>
     * The set of names is filled from the field-definition table when it is
     * empty and returned unchanged otherwise, so fields added afterwards are
     * not included.
     *
     * @return the field names.
     */
    public final Set getFields() {
        if (fieldNames.isEmpty())
            fieldNames.addAll(fields.keySet());

        return fieldNames;
    }

    /* - - - P R O T E C T E D - - - */

    protected static Logger getLogger() {
        return LOG;
    }
}
