/*
 * Checked exception holding a message and, optionally, its cause; the read, parse and write
 * methods of XmlDocumentBase and XmlParserBase declare it.
 */
package com.milerio.commons.xml;

/**
 * Wraps file, parser and serializer failures from XmlFileBase, keeping the original exception as
 * the cause.
 */
public final class XmlException extends Exception {

	public XmlException(final String message) {
		super(message);
	}

	public XmlException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
