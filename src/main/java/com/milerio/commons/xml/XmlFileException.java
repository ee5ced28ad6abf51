package com.milerio.commons.xml;

/**
 * Wraps file, parser and serializer failures from XmlFileBase, keeping the original exception as
 * the cause.
 */
public final class XmlFileException extends Exception {

	public XmlFileException(final String message) {
		super(message);
	}

	public XmlFileException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
