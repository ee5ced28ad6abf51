/*
 * Read-only counterpart of XmlDocumentBase: parseFile starts initRead, readContent goes to
 * parseRoot and resetData to registerTags, and no write hook is mapped. skipTag, getAttribute and
 * the public trace methods pass through to XmlFileBase helpers.
 */
package com.milerio.commons.xml;

import org.xmlpull.v1.XmlPullParser;

import com.milerio.commons.logger.Logger;

/**
 * XmlFileBase under the names that read-only parsers (license2.LicenseFile) use.
 */
public abstract class XmlParserBase extends XmlFileBase {

	protected XmlParserBase(Logger logger) {
		super(logger);
	}

	/** Clears the per-file state; overrides must call super.resetState(). */
	protected void resetState() {
		// Must name super: an unqualified resetFields() would reach the final override and call
		// resetState again without end.
		super.resetFields();
	}

	@Override
	protected final void resetFields() {
		resetState();
	}

	protected final void parseFile(final String fileName) throws XmlException {
		initRead(fileName);
	}

	protected abstract void parseRoot(XmlPullParser parser) throws XmlException;

	protected abstract void registerTags();

	@Override
	protected final void readContent(XmlPullParser parser) throws XmlException {
		parseRoot(parser);
	}

	@Override
	protected final void resetData() {
		registerTags();
	}

	protected static void skipTag(final XmlPullParser parser) throws XmlException {
		skipElement(parser);
	}

	protected static String getAttribute(final XmlPullParser parser, final String name, final String defValue) {
		return getAttributeValue(parser, name, defValue);
	}

	public final void trace(String msg) {
		logTrace(msg);
	}

	public final void traceFormat(String format, Object[] args) {
		logTrace(format, args);
	}
}
