package com.milerio.android.preference;

import android.content.Context;

import com.milerio.android.TApplication;
import com.milerio.android.f.CachedFileState;
import com.milerio.android.f.PropertyTree;
import com.milerio.commons.a.CertificateInfo;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.xml.XmlDocumentBase;
import com.milerio.commons.xml.XmlException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Class to load and save files that contain the preferences of a product.
 * <p>
 * The root element {@code preference_file} contains a preferences element with a
 * {@code product} attribute. That element holds {@code setting} elements
 * ({@code name} attribute, value as text) and nested {@code group} elements
 * ({@code name} and {@code index} attributes).
 * <p>
 * Sub-groups must have a non-empty name.
 *
 * @see TApplication
 */
public final class PreferencesFile extends XmlDocumentBase {

	/**
	 * Logger shared by the preference classes.
	 */
	private static Logger LOG = SettingsFileStore.LOG;

	private final Context context;

	private CachedFileState stateFile;
	private PropertyTree preferences;

	private ParseState parseState;
	private boolean rootMatched;
	private boolean productMatched;

	private File file;
	private String path;
	private CertificateInfo host;

	private static final int ROOT_preference_file = 0;
	private static final int TAG_milerio_preferences = 1;
	private static final int TAG_group = 2;
	private static final int TAG_setting = 3;

	/**
	 * Creates a handler for preference files.
	 *
	 * @param context
	 *            the context to be used.
	 * @param theHost
	 *            the host-environment of this class (a host app).
	 */
	private PreferencesFile(Context context, CertificateInfo theHost) {
		super(LOG);

		this.context = context;
		this.host = theHost;

		this.stateFile = null;
		this.preferences = new PropertyTree();
		this.parseState = ParseState.IDLE;
	}

	/**
	 * Creates an instance of {@link PreferencesFile}.
	 *
	 * @param app
	 *            the application as managing component
	 * @param sFile
	 * 		the (file) path of the file to handle, may be {@code null}.
	 *
	 * @return a valid instance of {@link PreferencesFile}.
	 */
	public static PreferencesFile create(final TApplication app, final String sFile) {

		// The application serves as both the Context and the CertificateInfo host.
		// host.getVersion() decides which preferences element is read and which product number is
		// written.
		final PreferencesFile preferencesFile = new PreferencesFile(app, app);
		preferencesFile.reset();

		// initialize/remember preferences file
		if (sFile == null) {
			preferencesFile.path = null;
			preferencesFile.file = null;
			preferencesFile.stateFile = null;
		} else {
			// update internal state
			preferencesFile.file = new File(sFile);
			// Loads and saves use this absolute path. With a null sFile it stays null.
			preferencesFile.path = preferencesFile.file.getAbsolutePath();

			// state file for the preferences file
			preferencesFile.stateFile = new CachedFileState(preferencesFile.context,
					"state_preferences.pref", preferencesFile.file, LOG);
			preferencesFile.stateFile.read();
		}

		return preferencesFile;
	}

	@Override
	protected final void reset() {
		rootMatched = false;
		productMatched = false;
		super.reset();
	}

	/* - - - P U B L I C - - - */

	/**
	 * Loads the preference-data of the referenced preference-file.
	 *
	 * @return the preference data.
	 */
	public final PropertyTree getPreferences() {
		return loadPreferences(path);
	}

	/**
	 * Loads the preference-data of the given preference-file.
	 *
	 * @param sFile
	 *            the path of the file to read.
	 * @return the preference data.
	 */
	private PropertyTree loadPreferences(final String sFile) {
		LOG.debug("PreferencesFile.loadPreferences: IN, File='%s'", sFile);

		PropertyTree result;
		// The held tree is cleared and refilled on every load, so a tree returned earlier is
		// emptied by the next call.
		try {
			// reset preferences..
			preferences.clear();
			// setup parse state..
			parseState = ParseState.ROOT;

			readFile(sFile);

			result = preferences;

			stateFile.save();

		} catch (final XmlException e) {
			// On a read error the caller gets a new empty tree, not the partly filled one. The
			// error is logged, not thrown.
			result = new PropertyTree();
			logError("Error occurred: " + e.getMessage() + "\n");
		}

		// done
		LOG.debug("PreferencesFile.loadPreferences: OUT");
		return result;
	}

	/**
	 * Saves the given preferences to the file given to {@link #create}.
	 *
	 * @param prefs
	 *            a tree with all preferences to be saved.
	 */
	public final void savePreferences(final PropertyTree prefs) {

		final String file = path;
		LOG.debug("PreferencesFile.savePreferences: IN, File='%s'", file);
		try {
			// From here on the caller's tree is the held one, so a later getPreferences clears and
			// refills that same object.
			preferences = prefs;
			writeFile(file);
		} catch (final XmlException e) {
			logError("Error occurred: " + e.getMessage() + "\n");
		}
		// done
		LOG.debug("PreferencesFile.savePreferences: OUT");
	}

	@Override
	protected final void parseRoot(final XmlPullParser parser) throws XmlException {
		LOG.debug("PreferencesFile.parseRoot: IN");

		try {
			boolean done = false;

			// go through all tags..
			int iEventType = parser.getEventType();
			// Runs until the END_TAG that closes the root element. Every child START_TAG is
			// consumed whole by parseGroup or skipElement, so no inner END_TAG reaches this loop.
			while ((!done) && (iEventType != XmlPullParser.END_DOCUMENT)) {

				final int iNext = parser.next();

				// get the next "event"
				switch (iNext) {
				case XmlPullParser.START_TAG:
					final int iTag = getTagId(parser);
					final ParseState state = parseState;

					// has the preferences element already been handled in this state?
					boolean matched;
					switch (state) {
					case PRODUCT:
						matched = productMatched;
						break;
					case ROOT:
						matched = rootMatched;
						break;
					default:
						matched = false;
						break;
					}

					// Only the first preferences element whose product matches is used. Once a
					// match is recorded, later ones are skipped.
					if (iTag == TAG_milerio_preferences && !matched) {
						// In PRODUCT state the match is only recorded; the element's content is
						// skipped, not loaded.
						if (state == ParseState.PRODUCT) {
							int iProduct;
							// A missing or non-numeric product attribute counts as 0. For example,
							// product="x" matches only a host whose version is 0.
							try {
								iProduct =
									Integer.parseInt(getAttribute(parser, "product", "0"));

							} catch (final NumberFormatException e) {
								iProduct = 0;
							}

							if (iProduct == host.getVersion()) {
								productMatched = true;
							}
							skipElement(parser);

						} else {
							LOG.debug("PreferencesFile.parsePreferences: IN");

							int iProduct = 0;
							try {
								iProduct =
									Integer.parseInt(getAttribute(parser, "product", "0"));

							} catch (final NumberFormatException e) {
								iProduct = 0;
							}

							// The top-level group takes no name attribute, so its settings and
							// groups sit directly under the preferences element.
							if (iProduct == host.getVersion()) {
								// expected product
								parseGroup(parser, preferences, false);
								rootMatched = true;

							} else
								// product not matching
								skipElement(parser);

							LOG.debug("PreferencesFile.parsePreferences: OUT");
						}
					} else {
						skipElement(parser);
					}
					break;

				case XmlPullParser.END_TAG:
					done = true;
					break;
				}

				iEventType = iNext;
			}

		} catch (XmlPullParserException | IOException e) {
			throw new XmlException(e.getMessage(), e);
		}
		LOG.debug("PreferencesFile.parseRoot: OUT");
	}

	/**
	 * Parses a group of settings and nested groups.
	 *
	 * @param parser
	 *            the parser positioned at the group's start tag.
	 * @param properties
	 *            the tree receiving the settings and sub-groups.
	 * @param named
	 *            whether the group must have a non-empty name attribute.
	 * @throws XmlException
	 *            if the document cannot be read or a group name is empty.
	 */
	private void parseGroup(final XmlPullParser parser, final PropertyTree properties, final boolean named)
			throws XmlException {

		LOG.debug("PreferencesFile.parseGroup: IN");
		try {
			// get group name..
			if (named) {
				// A named group with a missing or empty name aborts the whole load, because
				// loadPreferences catches the XmlException and returns an empty tree.
				properties.setName(getAttribute(parser, "name", ""));
				if (properties.getName().length() == 0)
					throw new XmlException("Empty group name not allowed!");
			}

			boolean done = false;

			// go through all tags..
			int iEventType = parser.getEventType();
			while ((!done) && (iEventType != XmlPullParser.END_DOCUMENT)) {

				// get the next "event"
				iEventType = parser.next();
				switch (iEventType) {
				case XmlPullParser.START_TAG:
					final int iTag = getTagId(parser);

					if (iTag == TAG_group) {
						// a sub-group
						final PropertyTree child = new PropertyTree();
						// The child is parsed fully before it is attached. Its index attribute is
						// not read, so children keep document order.
						parseGroup(parser, child, true);
						properties.addChild(child);

					} else if (iTag == TAG_setting) {
						// a setting

						final Properties settings = properties.getProperties();
						String settingName, settingValue;
						LOG.debug("PreferencesFile.parsePreference: IN");

						// get the setting-name
						settingName = getAttribute(parser, "name", "");

						// get the string-value
						try {
							int iValueEvent = parser.getEventType();

							// An empty setting element yields "". When there are several text
							// events, the last one wins.
							settingValue = "";

							boolean stop = false;
							while (!stop && iValueEvent != XmlPullParser.END_DOCUMENT) {
								iValueEvent = parser.next();

								switch (iValueEvent) {
								case XmlPullParser.TEXT:
									settingValue = parser.getText();
									break;

								case XmlPullParser.END_TAG:
									stop = true;
								default:
									break;
								}
							}

							// Settings without a name are dropped. A repeated name overwrites the
							// earlier value.
							if (settingName.length() > 0) {

								// add the setting to the preferences
								settings.put(settingName, settingValue);
							}
							LOG.debug("PreferencesFile.parsePreference: NAME/VALUE='%1$s/%2$s'", settingName, settingValue);

						} catch (XmlPullParserException | IOException e) {
							throw new XmlException(e.getMessage(), e);
						}

						LOG.debug("PreferencesFile.parsePreference: OUT");
					} else {
						// Something else -- let's ignore it
						skipElement(parser);
					}
					break;

				case XmlPullParser.END_TAG:
					done = true;
					break;
				}
			}

		} catch (XmlPullParserException | IOException e) {
			throw new XmlException(e.getMessage(), e);
		}
		LOG.debug("PreferencesFile.parseGroup: OUT");
	}

	@Override
	protected final void writePreferences(final XmlSerializer serializer)
			throws XmlException {

		LOG.debug("PreferencesFile.writePreferences: IN");

		try {
			// The current host version is written as product, so only a host with the same version
			// reads this file back.
			final String tag = getTagName(TAG_milerio_preferences);
			serializer.startTag(null, tag);
			serializer.attribute(null, "product", String.valueOf(host.getVersion()));

			// write root-group
			writeGroup(serializer, preferences, 0, false);

			serializer.endTag(null, tag);

		} catch (final IllegalArgumentException e) {
			throw new XmlException(e.getMessage(), e);
		} catch (final IllegalStateException e) {
			throw new XmlException(e.getMessage(), e);
		} catch (final IOException e) {
			throw new XmlException(e.getMessage(), e);
		}

		LOG.debug("PreferencesFile.writePreferences: OUT");
	}

	/**
	 * Writes one group. The root group (isChild false) gets no group tag, only its settings and
	 * children.
	 */
	private void writeGroup(final XmlSerializer serializer,
			final PropertyTree group, final int groupIndex,
			final boolean isChild) throws XmlException {

		LOG.debug("PreferencesFile.writeGroup: IN");
		try {
			String tag = null;
			if (isChild) {
				tag = getTagName(TAG_group);
				serializer.startTag(null, tag);

				// A child with a null or empty name ends the save with XmlException, matching the
				// rule parseGroup enforces on reading.
				if (group.getName() != null && group.getName().length() != 0) {
					serializer.attribute(null, "name", group.getName());
					serializer.attribute(null, "index",
							String.valueOf(groupIndex));
				} else
					throw new XmlException(
							"A sub group may not have an empty name.");
			}

			final java.util.Properties properties = group.getProperties();
			final String[] keys = properties.keySet().toArray(
					new String[properties.size()]);

			// Sorted keys give the same output order for the same settings.
			Arrays.sort(keys);

			for (final String key : keys) {
				final String value = properties.getProperty(key);

				LOG.debug("PreferencesFile.writePreference: IN");
				try {
					String setting = getTagName(TAG_setting);
					serializer.startTag(null, setting);
					serializer.attribute(null, "name", key);
					serializer.text(value);
					serializer.endTag(null, setting);

				} catch (final IllegalArgumentException e) {
					throw new XmlException(e.getMessage(), e);
				} catch (final IllegalStateException e) {
					throw new XmlException(e.getMessage(), e);
				} catch (final IOException e) {
					throw new XmlException(e.getMessage(), e);
				}
				LOG.debug("PreferencesFile.writePreference: OUT");
			}

			for (int iChild = 0; iChild < group.getChildCount(); iChild++) {
				// Indices are 1-based: the first child is written with index="1".
				writeGroup(serializer, group.getChild(iChild), iChild + 1, true);
			}

			if (isChild)
				serializer.endTag(null, tag);

		} catch (final IOException e) {
			throw new XmlException(e.getMessage(), e);
		}

		LOG.debug("PreferencesFile.writeGroup: OUT");
	}

	@Override
	protected final void registerTags() {

		// These names are the file's tag names. getTagId and getTagName map between them and the
		// id constants.
		registerTag("preference_file", ROOT_preference_file);
		registerTag("milerio_preferences", TAG_milerio_preferences);
		registerTag("group", TAG_group);
		registerTag("setting", TAG_setting);
	}

	/**
	 * @return the path
	 */
	public final String getPath() {
		return path;
	}

	public final boolean hasFile() {
		// Checks the disk on each call. Returns false when the instance was created without a
		// path.
		return path != null && new File(path).exists();
	}
}
