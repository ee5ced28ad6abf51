/*
 * Holds a text message from the license server, either given directly or read from the last
 * Description element of an XML reply. A message built from XML is always marked as an error.
 * MoasLicense.activate treats any such response as a rejection and passes its description into an
 * ActivationException.
 */
package com.milerio.license2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ServerMessage implements LicenseResponse
{
	private boolean isError;

	private String description;

	public ServerMessage(String text)
	{
		isError = !text.contains("");
		description = text;
	}

	public ServerMessage(final XmlPullParser parser) throws IOException, XmlPullParserException
	{

		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT)
		{
			if (type == XmlPullParser.START_TAG)
			{
				final String name = parser.getName();
				if (name.equals("Description"))
				{
					description = parser.nextText();
				}
			}
		}

		isError = true;
	}

	@Override
	public final String getLicense()
	{
		return description;
	}

	@Override
	public final String toString()
	{
		return (isError ? "ERROR> " : "INFO> ") + description;
	}
}
