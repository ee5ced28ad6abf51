/*
 * Holds the application's current store and the ordered list of preference filters registered with
 * it. apply writes each filter's version and then its defaults. export builds a PropertyTree with
 * one child group per named filter and saves it as an XML file in the download area; importFrom
 * reads such a file and gives each filter only its own group. In all three paths, filters run in
 * the order they were registered.
 */
package com.milerio.android.preference;

import com.milerio.android.TApplication;
import com.milerio.android.f.FileUtils;
import com.milerio.android.f.PropertyTree;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports the settings of all registered preference filters to a preferences file and imports
 * them back. Each filter owns the group of its name; a filter without a name owns the root group.
 *
 * @see PreferencesFile
 */
public final class SettingsFileStore {

	/**
	 * Logger shared by the preference classes. Taken straight from the factory, because the
	 * classes that share it read it while they initialize.
	 */
	public static final Logger LOG = LoggerFactory.getLogger("Preferences");

	/**
	 * Set only by the two-argument getInstance; each call of it replaces the previous store.
	 */
	private static SettingsFileStore instance = null;

	private final TApplication app;

	private final ConvertingPreferences preferences;

	/**
	 * Kept in registration order; a filter added twice runs twice.
	 */
	private final List<PreferencesFilter> filters = new ArrayList<PreferencesFilter>();

	private SettingsFileStore(final TApplication app, final ConvertingPreferences preferences) {
		this.app = app;
		this.preferences = preferences;
	}

	/**
	 * Creates the store of an application start; it replaces the store of any earlier start.
	 */
	public static SettingsFileStore getInstance(final TApplication app, final ConvertingPreferences preferences) {
		// Always a new store with an empty filter list; filters registered with an earlier
		// instance are not carried over.
		instance = new SettingsFileStore(app, preferences);
		return instance;
	}

	/**
	 * @return the store of the running application, null before it has started.
	 */
	public static SettingsFileStore getInstance() {
		return instance;
	}

	/**
	 * Registers a filter for export, import and apply.
	 */
	public final void add(final PreferencesFilter filter) {
		filters.add(filter);
	}

	/**
	 * Stores the version of every filter, migrating older settings, and fills in missing settings
	 * from the filters' default resources.
	 */
	public final void apply() {
		for (final PreferencesFilter filter : filters) {
			// For each filter the version is written before its defaults are applied, so its
			// settings are migrated before missing ones are filled in.
			filter.writeVersion(preferences);
			filter.applyDefaults(app);
		}
	}

	/**
	 * Writes the settings of all filters to the file at {@link #getPath()}.
	 *
	 * @throws SettingsException if the file cannot be written.
	 */
	public final void export() {
		LOG.debug("SettingsFileStore.export: IN, File='%s'", getPath());
		final PropertyTree root = new PropertyTree();
		for (final PreferencesFilter filter : filters) {
			// With create set to true, every named filter gets a group, even one that stays empty;
			// unnamed filters write into the root itself.
			filter.fromInternalToFile(preferences, getGroup(root, filter.getName(), true));
		}
		// Recorded before the write so that the check below can tell an empty export apart from a
		// failed one.
		final boolean hasSettings = !root.isEmpty();

		final File file = new File(getPath());
		// A directory that cannot be created is not reported here; the read-back check below
		// reports it instead.
		file.getParentFile().mkdirs();
		final PreferencesFile preferencesFile = PreferencesFile.create(app, file.getPath());
		preferencesFile.savePreferences(root);

		// savePreferences only logs its errors, so the file is read back to tell a failed write.
		if (!preferencesFile.hasFile() || hasSettings && preferencesFile.getPreferences().isEmpty()) {
			// Example: a file that exists but reads back empty after a non-empty export throws; an
			// empty export only needs the file to exist.
			throw new SettingsException("The settings could not be written to '" + file.getPath() + "'.");
		}
		LOG.debug("SettingsFileStore.export: OUT");
	}

	/**
	 * Reads the settings of all filters from the given file.
	 *
	 * @throws SettingsException if the file is missing, unreadable or holds no settings of
	 *             this product, or a value is illegal.
	 */
	public final void importFrom(final String path) {
		LOG.debug("SettingsFileStore.importFrom: IN, File='%s'", path);
		final PreferencesFile preferencesFile = PreferencesFile.create(app, path);
		// A missing file is reported separately from one that is empty or belongs to another
		// product.
		if (!preferencesFile.hasFile()) {
			throw new SettingsException("The file '" + path + "' does not exist.");
		}

		// getPreferences gives an empty tree both for an unreadable file and for one of another
		// product.
		final PropertyTree root = preferencesFile.getPreferences();
		if (root.isEmpty()) {
			throw new SettingsException("The file '" + path + "' holds no settings of this product.");
		}

		for (final PreferencesFilter filter : filters) {
			// With create set to false, a filter whose group is absent from the file is skipped
			// and keeps its current settings.
			final PropertyTree group = getGroup(root, filter.getName(), false);
			if (group != null) {
				filter.fromFileToInternal(group, preferences);
			}
		}
		LOG.debug("SettingsFileStore.importFrom: OUT");
	}

	/**
	 * @return the path of the file that export writes.
	 */
	public final String getPath() {
		// A package named p gives p.settings.xml in the download area; importFrom, by contrast,
		// accepts any path.
		return FileUtils.getDownloadFile(app.getPackageName() + ".settings.xml").getAbsolutePath();
	}

	private static PropertyTree getGroup(final PropertyTree root, final String name, final boolean create) {
		// A null name means the root. Otherwise the first child with that name is used, so any
		// later duplicate groups are ignored; with create set to false, a missing group yields
		// null.
		if (name == null) {
			return root;
		}
		for (int i = 0; i < root.getChildCount(); i++) {
			if (name.equals(root.getChild(i).getName())) {
				return root.getChild(i);
			}
		}
		PropertyTree group = null;
		if (create) {
			group = new PropertyTree();
			group.setName(name);
			root.addChild(group);
		}
		return group;
	}
}
