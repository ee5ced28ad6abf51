/*
 * Builds a license record from an XML pull parser by reading to the end of the document and
 * keeping the text of the SystemId, Licensee, Key and Settings elements. Other elements are
 * ignored, and a repeated element keeps its last value. The key and settings become the
 * ErrorResponse code and message, which MoasLicense.activate takes as the new license key and
 * status text.
 */
package com.milerio.license2;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class LicenseInfo implements ErrorResponse
{
	private String systemId;

	private String licensee;

	private String key;

	private String settings;

	private Date expiryDate;

	public LicenseInfo(final XmlPullParser parser) throws IOException, XmlPullParserException
	{
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT)
		{
			if (type == XmlPullParser.START_TAG)
			{
				final String name = parser.getName();
				switch (name)
				{
				case "SystemId":
					systemId = parser.nextText();
					break;
				case "Licensee":
					licensee = parser.nextText();
					break;
				case "Key":
					key = parser.nextText();
					break;
				case "Settings":
					settings = parser.nextText();
					break;
				}
			}
		}
		/* Decode the expiration date (if any). */
		try
		{
			// The length check ensures substring 5 to 12 exists: for "TEMP:" followed by seven
			// characters, those seven are parsed. Any failure, including a missing Licensee
			// element, leaves expiryDate null.
			if (licensee.length() > 11 && licensee.startsWith("TEMP:"))
			{
				String dateString = licensee.substring(5, 12);
				expiryDate = MoasLicenseValidator.DATE_FORMAT.parse(dateString);
			}
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public String getCode()
	{
		return key;
	}

	@Override
	public String getMessage()
	{
		return settings;
	}

	@Override
	public String toString()
	{
		return "{License " + key + " (" + systemId + "|" + expiryDate + "" + licensee + "}";
	}
}
