/*
 * Assembles the activation request: a ServerRequest for the relative endpoint toas-01.ashx, filled
 * with the caller's code and customer data plus product values from the shared CertificateInfo.
 * MoasLicense.activate obtains it through the client and puts the server URL in front of it.
 */
package com.milerio.license2;

import java.security.MessageDigest;
import java.util.Locale;

import com.milerio.commons.a.CertificateInfo;

public final class LicenseRequestFactory
{
	private static final char[] EMPTY_CHARS = {};

	protected CertificateInfo context;
	private MessageDigest digest;

	protected LicenseRequestFactory(final CertificateInfo context, final MessageDigest digest)
	{
		this.context = context;
		this.digest = digest;
	}

	/**
	 * Builds the activation request from the code and the customer data.
	 * 
	 * @return ServerRequest
	 */
	public final ServerRequest buildRequest(final String code, final String email,
			final String company, final String country, final String city, final String zip)
	{
		final ServerRequest request = new ServerRequest(this, "toas-01.ashx");

		// addParam drops null values, so a missing email, company or location field is left out of
		// the query rather than sent empty.
		request.addParam("code", code);
		request.addParam("email", email);
		request.addParam("company", company);
		request.addParam("products", context.getVersion() + ";"
				+ context.getSubjectName());
		request.addParam("systemid", context.getIssuerName());
		request.addParam("licensekinds", context.getVersion() + ";1" + ";"
				+ "Unknown");
		request.addParam("", Locale.getDefault().getLanguage().toUpperCase());
		request.addParam("country", country);
		request.addParam("city", city);
		request.addParam("zip", zip);
		// The current time makes each request URL unique.
		request.addParam("NoCache", System.currentTimeMillis());

		return request;
	}
}
