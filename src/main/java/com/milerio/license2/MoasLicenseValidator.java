package com.milerio.license2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import com.milerio.commons.a.CertificateInfo;
import com.milerio.commons.logger.Logger;
import com.milerio.error.Base64Codec;
import com.milerio.license.util.DecodeException;

public class MoasLicenseValidator
{
	/** Default date format. */
	protected final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("", Locale.GERMANY);

	/** Used to log the validation. */
	protected Logger logger = null;

	/** current settings from licensor */
	private CertificateInfo settings;

	/** Licensee. */
	private String licensee;

	/** Use the built-in certificate public key. */
	private boolean useBuiltIn;

	/**
	 * Create a MOAS license validator that uses the built-in key.
	 * 
	 * @param settings
	 *            the current settings of the licensor.
	 * @param logger
	 *            the logger or <code>null</code> if none.
	 */
	public MoasLicenseValidator(final CertificateInfo settings, final Logger logger)
	{
		this.settings = settings;

		this.logger = logger;

		useBuiltIn = true;

		licensee = null;
	}

	/**
	 * Loads an X.509 certificate from the named resource.
	 */
	public static X509Certificate loadCertificate(final String certificateName)
	{
		try
		{
			final InputStream is = MoasLicenseValidator.class.getResourceAsStream(
					"" + certificateName);
			if (is == null)
			{
				throw new Exception("Unknown certificate file " + certificateName);
			}

			return readCertificate(is);
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}

	/** Reads the certificate from the specified stream. */
	private static X509Certificate readCertificate(final InputStream is) throws IOException, CertificateException
	{
		try
		{
			final CertificateFactory factory = CertificateFactory.getInstance("");
			final CertPath path = factory.generateCertPath(is, "PKCS7");
			final List<? extends Certificate> list = path.getCertificates();

			return (X509Certificate) list.get(0);
		}
		finally
		{
			is.close();
		}
	}

	/**
	 * If the key is found to be a valid license return the expiry date in
	 * milliseconds as parsed from the key; otherwise, i.e. for invalid
	 * licenses, return -2.
	 * 
	 * @param key
	 *            the license key (not <code>null</code> and at least 10
	 *            characters long)
	 * @return the license key expiry in milliseconds.
	 * @throws InvalidParameterException
	 *             if <code>key</code> is <code>null</code> or shorter than 10
	 *             characters.
	 */
	public final long validate(final String key)
	{
		/* Assume the signature is invalid. */
		boolean signatureIsValid = false;

		if (key == null || key.length() < 10)
		{
			/* The key is invalid or not a valid MOAS key at all. */
			throw new InvalidParameterException("Invalid key");
		}

		/* Decode the key; its first six bytes hold the expiration date. */
		String date = null;
		try
		{
			byte[] moasKey = Base64Codec.decode(key);
			date = new String(moasKey, 0, 6);

			String customer = licensee;

			if (useBuiltIn)
			{
				/* Verify the signature with the MOAS key. */
				signatureIsValid = verifyWithKey(moasKey, date, settings.getIssuerName());

				if (!signatureIsValid)
				{
					signatureIsValid = verifyWithKey(moasKey, date, settings.getSerialNumber());
				}

				if (!signatureIsValid)
				{
					signatureIsValid = verifyWithKey(moasKey, date, settings.getSignatureAlgorithm());
				}
			}
			else if (customer != null && !customer.equals(""))
			{
				/* Try to validate the file using the customer key. */
				signatureIsValid = verifyWithKey(moasKey, date, customer);
			}
		}
		catch (DecodeException ex)
		{
			date = null;
		}

		long expirationDate;

		if (signatureIsValid)
		{
			/* The license key is valid. */
			logInfo("LIC: MOASLicenseValidator.validate: license ok");

			/* Compute the expiry date. */
			expirationDate = parseExpiration(date);
		}
		else
		{
			/* The license key is not valid. */
			logInfo("LIC: MOASLicenseValidator.validate: license invalid");

			expirationDate = -2L;
		}

		return expirationDate;
	}

	/**
	 * Builds and returns the license data.
	 * 
	 * @param date
	 *            the expiration date of the license.
	 * @param uid
	 *            the system unique identifier.
	 * @return the license data.
	 */
	private byte[] buildSignedData(final String date, final String uid)
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("Android Key [")
				.append(settings.getVersion())
				.append("|").append(1)
				.append("|").append(date)
				.append("]").append(uid);

		/* Log the expiry date. */
		logFormatted("LIC: MOASLicenseValidator.validate: license data='%s'", builder.toString());
		logFormatted("LIC: MOASLicenseValidator.validate: product ID='%d'", settings.getVersion());
		logFormatted("LIC: MOASLicenseValidator.validate: product kind='%d'", 1);
		logFormatted("LIC: MOASLicenseValidator.validate: expiration date='%s'", date);
		logFormatted("LIC: MOASLicenseValidator.validate: system ID='%s'", settings.getIssuerName());
		logFormatted("LIC: MOASLicenseValidator.validate: licensee='%s'", licensee);

		byte[] result;
		try
		{
			result = builder.toString().getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException ex)
		{
			result = new byte[0];
		}
		return result;
	}

	/**
	 * Checks a signature (decoded from the Base64 license key) against the
	 * license data built from the date and the identifier.
	 * 
	 * @param signature
	 *            the key signature by the licensor.
	 * @param date
	 *            the date when the license expires.
	 * @param uid
	 *            the identifier included in the signed data.
	 * @return <code>true</code> if the signature matches the license data
	 *         or <code>false</code> otherwise.
	 */
	private boolean verifyWithKey(final byte[] signature, final String date, final String uid)
	{
		return verifySignature(signature, buildSignedData(date, uid));
	}

	/**
	 * Verifies the specified data signature.
	 * 
	 * @param signature
	 *            the digital signature.
	 * @param data
	 *            the signed data.
	 * @return <code>true</code> if the signature matches the signed data or
	 *         <code>false</code>
	 *         otherwise.
	 */
	private boolean verifySignature(final byte[] signature, final byte[] data)
	{
		boolean result = false;
		try
		{
			Signature verifier = Signature.getInstance("");
			verifier.initVerify(settings.getCertificate().getPublicKey());
			verifier.update(data, 0, data.length);

			result = verifier.verify(signature, 6, signature.length - 6);
		}
		catch (GeneralSecurityException ex)
		{
			/* Signature verification failed. */
		}
		return result;
	}

	private static long parseExpiration(final String string)
	{
		long time = -2;
		try
		{
			time = DATE_FORMAT.parse(string).getTime();
		}
		catch (ParseException e)
		{
		}
		return time;
	}

	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T
	{
		throw (T) t;
	}

	/**
	 * Log details of license validation.
	 * 
	 * @param s
	 *            information to be logged.
	 */
	private void logInfo(String s)
	{
		if (logger != null)
		{
			logger.trace(s);
		}
	}

	/**
	 * Log details of license validation.
	 * 
	 * @param format
	 *            information to be logged.
	 * @param args
	 *            values for the format arguments.
	 */
	private void logFormatted(String format, Object... args)
	{
		if (logger != null)
		{
			logger.trace(format, args);
		}
	}

	/**
	 * Set the licensee.
	 * 
	 * @param key
	 *            the new licensee
	 */
	public final void setLicensee(final String key)
	{
		licensee = key;
	}

	/**
	 * Set the Use Built-In attribute.
	 * 
	 * @param builtIn
	 *            <code>true</code> if the built-in key has to be used.
	 */
	public final void setUseBuiltIn(final boolean builtIn)
	{
		useBuiltIn = builtIn;
	}
}
