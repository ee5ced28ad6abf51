/*
 * Gives XmlFileBase's hooks the names that document readers and writers use. The final overrides
 * send readContent to parseRoot, writeContent to writePreferences and resetData to registerTags,
 * while readFile and writeFile start initRead and initWrite, so subclasses implement only the new
 * names.
 */
package com.milerio.commons.xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import com.milerio.commons.logger.Logger;

/**
 * XmlFileBase under the names that document readers and writers (PreferencesFile) use.
 */
public abstract class XmlDocumentBase extends XmlFileBase {

	protected XmlDocumentBase(Logger logger) {
		super(logger);
	}

	/** Clears the per-file state; overrides must call super.reset(). */
	protected void reset() {
		// super is required: a plain resetFields() call would dispatch to the final override below
		// and loop back into reset without end.
		super.resetFields();
	}

	@Override
	protected final void resetFields() {
		reset();
	}

	protected final void readFile(final String fileName) throws XmlException {
		initRead(fileName);
	}

	protected final void writeFile(final String fileName) throws XmlException {
		initWrite(fileName);
	}

	protected abstract void parseRoot(XmlPullParser parser) throws XmlException;

	protected abstract void writePreferences(XmlSerializer serializer) throws XmlException;

	protected abstract void registerTags();

	@Override
	protected final void readContent(XmlPullParser parser) throws XmlException {
		parseRoot(parser);
	}

	@Override
	protected final void writeContent(XmlSerializer serializer) throws XmlException {
		writePreferences(serializer);
	}

	@Override
	protected final void resetData() {
		registerTags();
	}

	protected static String getAttribute(final XmlPullParser parser, final String name, final String defValue) {
		return getAttributeValue(parser, name, defValue);
	}
}
