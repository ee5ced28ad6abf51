/*
 * Base for XML files that are read with an XmlPullParser or written with an XmlSerializer, where
 * tags are known by integer ids and id 0 is reserved for the root. initRead and initWrite each
 * rebuild the tag maps, call resetData and open the file. Reading then parses the file, checking
 * the root and its version before handing off to readContent. Writing emits a root element
 * carrying version 1.0 around writeContent. In both cases cleanup closes the file, even when the
 * operation throws.
 */
package com.milerio.commons.xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import com.milerio.commons.logger.Logger;

public abstract class XmlFileBase {

	private FileReader reader;

	private FileWriter writer;

	private XmlPullParser parser;

	private XmlSerializer serializer;

	private double version;

	private String name;

	/**
	 * Maps tag names to ids and back; both maps are created afresh by initRead and initWrite, so
	 * they exist only once one of those has started.
	 */
	private Map idByName;

	private Map nameById;

	/** Logger instance. */
	protected Logger logger = null;

	protected XmlFileBase(Logger logger) {
		this.logger = logger;
		resetFields();
	}

	protected final void initRead(final String fileName) throws XmlException {
		try {
			logTrace("XMLFileBase.initRead: IN; file ='%s'", fileName);
			// New maps are made before resetData runs, so tags registered earlier are discarded;
			// tags registered inside resetData are the ones parseXml will know.
			this.idByName = new HashMap();
			this.nameById = new HashMap();

			resetData();
			// resetFields drops the handles left from a previous call, which cleanup has already
			// closed.
			resetFields();

			// create input stream
			try {
				this.reader = new FileReader(fileName);
				logTrace("XMLFileBase.initRead: reader created'");
			} catch (FileNotFoundException ex) {
				throw new XmlException(ex.getMessage(), ex);
			}

			// Initialize parser with a buffered reader
			try {
				XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
				pullParserFactory.setNamespaceAware(true);
				parser = pullParserFactory.newPullParser();
				parser.setInput(new BufferedReader(reader));
				logTrace("XMLFileBase.initRead: XML reader initialized'");
			} catch (XmlPullParserException ex) {
				throw new XmlException(ex.getMessage(), ex);
			}

			parseXml(fileName);
		} finally {
			// Runs on success and on failure, so the reader is closed even when parsing throws; an
			// IOException while closing replaces any earlier exception.
			cleanup();
		}
	}

	protected final void initWrite(final String fileName) throws XmlException {
		try {
			logTrace("XMLFileBase.initWrite: IN; file ='%s'", fileName);
			this.idByName = new HashMap();
			this.nameById = new HashMap();

			resetData();
			resetFields();

			// create output stream
			try {
				this.writer = new FileWriter(fileName);
				logTrace("XMLFileBase.initWrite: writer created'");
			} catch (IOException ex) {
				throw new XmlException(ex.getMessage(), ex);
			}

			// Initialize serializer with a buffered writer
			try {
				XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
				pullParserFactory.setNamespaceAware(true);
				serializer = pullParserFactory.newSerializer();
				serializer.setOutput(new BufferedWriter(writer));
				logTrace("XMLFileBase.initWrite: XML writer initialized'");
			} catch (IOException | XmlPullParserException ex) {
				throw new XmlException(ex.getMessage(), ex);
			}

			// Write XML
			logTrace("XMLFileBase.writeXml: IN");
			try {
				serializer.startDocument("UTF-8", null);
				// The root element name comes from id 0, so the subclass must have registered it
				// by this point.
				final String tagroot = getTagName(0);
				serializer.startTag(null, tagroot);
				// The version written is fixed at 1.0; checkVersion accepts it on reading because
				// its integer part is 1.
				serializer.attribute(null, "version", "1.0");
				writeContent(serializer);
				serializer.endTag(null, tagroot);
				serializer.endDocument();
				// Flushing pushes the buffered output into the FileWriter before cleanup closes
				// it.
				serializer.flush();
			} catch (IOException ex) {
				throw new XmlException(ex.getMessage(), ex);
			}
			logTrace("XMLFileBase.writeXml: OUT");
		} finally {
			cleanup();
		}
	}

	private void cleanup() throws XmlException {
		try {
			if (reader != null) {
				reader.close();
			}
			if (writer != null) {
				writer.close();
			}
			logTrace("XMLFileBase.cleanup: file closed'");
		} catch (IOException ex) {
			throw new XmlException(ex.getMessage(), ex);
		}
	}

	protected void resetFields() {
		reader = null;
		writer = null;
		parser = null;
		serializer = null;
		version = 0.0f;
		name = "";
	}

	private void parseXml(final String fileName) throws XmlException {
		logTrace("XMLFileBase.parseXml: IN");
		try {
			int eventType = parser.getEventType();
			// Every start tag that reaches this loop must be the root, so readContent has to
			// consume the root's child elements itself; otherwise the next child would be rejected
			// here as a format error.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (getTagId(parser) != 0) {
							throw new XmlException("The file '" + fileName + "' does not have a valid format.");
						}

						logTrace("XMLFileBase.checkRoot: Root found");

						if (!checkVersion(parser)) {
							throw new XmlException(
									"Version of XML file is not valid for application.\n(Application: '1.0', File: '" + version + "')");
						}

						logTrace("XMLFileBase.checkRoot: version ok");

						readContent(parser);
						break;
					default:
						break;
				}
				eventType = parser.next();
			}
		} catch (final XmlPullParserException ex) {
			throw new XmlException(ex.getMessage(), ex);
		} catch (final IOException ex) {
			throw new XmlException(ex.getMessage(), ex);
		}
		logTrace("XMLFileBase.parseXml: OUT");
	}

	protected abstract void readContent(XmlPullParser parser) throws XmlException;

	protected abstract void resetData();

	protected void writeContent(XmlSerializer serializer) throws XmlException {
		return; // The default implementation write nothing
	}

	protected static void skipElement(final XmlPullParser parser) throws XmlException {

		try {
			// Depth counts elements opened since the current one, and the end tag that takes it
			// below zero closes the element being skipped. For <a><b/></a> entered at a: b opens
			// (1), b closes (0), a closes (-1), and the loop stops with the parser on a's end tag.
			int depth = 0;
			int eventType = parser.getEventType();
			boolean done = false;
			while (!done && eventType != XmlPullParser.END_DOCUMENT) {

				eventType = parser.next();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						depth++;
						break;

					case XmlPullParser.END_TAG:
						depth--;
						done = depth < 0;
						break;

					default:
						break;
				}
			}
		} catch (final XmlPullParserException ex) {
			throw new XmlException(ex.getMessage(), ex);
		} catch (final IOException ex) {
			throw new XmlException(ex.getMessage(), ex);
		}
	}

	private boolean checkVersion(final XmlPullParser parser) {
		try {
			this.version = Double.parseDouble(getAttributeValue(parser, "version", "0"));
		} catch (NumberFormatException ex) {
			this.version = 0;
		}
		// Only the integer part counts: "1.0" and "1.5" pass, while "0.9", a missing attribute
		// (default "0") or unparsable text all give 0 and fail.
		return (int) this.version > 0;
	}

	protected final int getTagId(final XmlPullParser parser) {
		Object obj = idByName.get(parser.getName());
		// Unregistered names give -1, which parseXml treats as an invalid root.
		return obj == null ? -1 : ((Integer) obj).intValue();
	}

	protected final String getTagName(int id) {
		return (String) nameById.get(id);
	}

	protected static String getAttributeValue(final XmlPullParser parser, final String name, final String defValue) {
		String value = parser.getAttributeValue(null, name);
		// Attributes are looked up without a namespace.
		return value != null ? value : defValue;
	}

	protected final void registerTag(final String name, final int id) {
		idByName.put(name, id);
		nameById.put(id, name);
	}

	public final String getName() {
		return name;
	}

	protected final void setName(String name) {
		this.name = name;
	}

	public final void logError(String msg) {
		if (logger != null) {
			logger.error(msg);
		}
	}

	public final void logTrace(String msg) {
		if (logger != null) {
			logger.trace(msg);
		}
	}

	public final void logTrace(String format, Object... vargs) {
		if (logger != null) {
			logger.trace(format, vargs);
		}
	}
}
