package com.milerio.license2;

import com.milerio.commons.a.CertificateInfo;
import com.milerio.commons.logger.Logger;
import com.milerio.license.LicenseListener;

/**
 * MOAS license that is either validated locally or requested from the
 * activation server.
 */
public final class MoasLicense implements LicenseStore
{
    private Logger logger = null;

    /* Dynamic license configuration information. */
    private long expirationDate;
    private String settings;
    private String licenseKey;
    private String fileKey;

    /* Services */
    private MoasLicenseValidator validator;
    private ActivationClient client;

    private int statusCode;
    private CertificateInfo context;

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.license.License#setValue(java.lang.Object)
     */
    @Override
    public void setValue(final Object value)
    {
        setUser((String) value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.license.License#getValue()
     */
    @Override
    public Object getValue()
    {
        return licenseKey;
    }

    /**
     * Creates uninitialized MOAS license.
     * 
     * @param context the current settings object.
     * @param logger the logger or <code>null</code> if none.
     */
    public MoasLicense(CertificateInfo context, Logger logger)
    {
        logInfo("");
        this.context = context;
        this.logger = logger;
        expirationDate = -2L;
        settings = null;
        licenseKey = null;
        fileKey = null;
        client = null;
        validator = null;
        statusCode = 77;
    }

    /**
     * Initializes MOAS license. If the specified key is <code>null</code> then
     * the license is
     * marked as not read.
     * 
     * @param licenseKey the license key or <code>null</code> if none.
     */
    @Override
    public void setUser(final String licenseKey)
    {
        /* Store the new license key. */
        this.licenseKey = licenseKey;

        /*
         * Set the status to -2 if there is no license key or to -1 (not
         * verified) otherwise.
         */
        expirationDate = (licenseKey == null 
                        ? -2L : -1L);

        /* Log call to this method. */
        logFormatted("LIC: MOASLicense.set: licenseKey='%s'", this.licenseKey);
        logFormatted("LIC: MOASLicense.set: expirationDate='%d'", expirationDate);
    }

    @Override
    public String getUser()
    {
        return licenseKey;
    }

    @Override
    public void setKey(final String key)
    {
        fileKey = key;
    }

    @Override
    public String getKey()
    {
        return fileKey;
    }

    /**
     * Returns the current settings of the licensor.
     * 
     * @return current settings of the licensor.
     */
    @Override
    public final CertificateInfo getSettings()
    {
        return context;
    }

    @Override
    public boolean validate(final LicenseListener controller)
    {
        boolean result = true;

        if (expirationDate > 0)
        {
            /* Do not re-validate the key if already valid. */
            controller.report(this, "Cached license", null);
        }
        else
        {
            if (licenseKey == null)
            {
                /* No valid license key. */
                expirationDate = -3L;

                logInfo("LIC: MOASLicense.validate: licenseKey='null'");
                logFormatted("LIC: MOASLicense.validate: expirationDate='%d'", expirationDate);
                controller.report(this, "No license key", null);

                result = false;
            }
            else
            {
                try
                {
                    configureValidator(fileKey, 
                                    (fileKey == null || fileKey.length() == 0));

                    expirationDate = validator.validate(licenseKey);

                    logFormatted("LIC: MOASLicense.validate: licenseKey='%s'", licenseKey);
                    logFormatted("LIC: MOASLicense.validate: expirationDate='%d'", expirationDate);

                    /* Report the new status. */
                    String status = (expirationDate < 0 
                                    ? "Invalid MOAS license key" 
                                    : (settings == null ? "Valid MOAS license key" : settings));
                    controller.report(this, status, null);
                }
                catch (Throwable t)
                {
                    expirationDate = -2L;
                    logFormatted("LIC: MOASLicense.validate(Throwable): expirationDate='%d'", expirationDate);
                    controller.report(this, "Error while validating the license key", t);
                }
            }
        }

        return result;
    }

    /**
     * Requests a new license key from the activation server.
     * 
     * @return the new license key
     */
    @Override
    public String activate(String serverUrl, String hash, String email, String company, String country, String city, String zip) throws ActivationException
    {
        statusCode = 77;

        if (client == null)
        {
            client = new ActivationClient(context);
        }

        ServerRequest command = client.getCache().buildRequest(hash, email, company, country, city, zip);
        ServerResponse response = client.request(serverUrl + "/" + command);

        if (response instanceof LicenseResponse)
        {
            LicenseResponse rejection = (LicenseResponse) response;
            throw new ActivationException("Request rejected by server", rejection.getLicense());
        }

        ErrorResponse license = (ErrorResponse) response;
        settings = license.getMessage();
        setUser(license.getCode());
        return licenseKey;
    }

    /**
     * Loads the license key from a license file.
     * 
     * @return the license key or <code>null</code> if the license file is empty
     *         or some error occurs
     */
    @Override
    public String loadFile(final LicenseFile file)
    {
        statusCode = 70;
        final String result = file.readLicense();

        /* Log call to this method. */
        logFormatted("LIC: MOASLicense.loadLicenseKeyFromFile: license key ='%s'", result);
        if (result == null)
            logFormatted("LIC: MOASLicense.loadLicenseKeyFromFile: Error='%s'", file.getError());

        /*
         * Validate the license key using the built-in key if the file matches
         * the system or using the licensee of the file otherwise.
         */

        /* Extract licensee */
        fileKey = file.getLicensee();
        configureValidator(fileKey, file.isSystemMatch());
        setUser(result);

        /* Return the result. */
        return result;
    }

    /**
     * Ensures that the validator is defined and configured. If necessary, a new
     * validator
     * instance is created.
     * 
     * @param licensee the customer key or <code>null</code> if none
     * @param builtIn if <code>true</code> use the built-in validation key. Use
     *            the customer key
     *            otherwise
     */
    private void configureValidator(String licensee, boolean builtIn)
    {
        if (validator == null)
        {
            validator = new MoasLicenseValidator(context, logger);
        }
        validator.setLicensee(licensee);
        validator.setUseBuiltIn(builtIn);
    }

    /**
     * Returns the type of license (70 if the key was loaded from a file, 77
     * otherwise).
     * 
     * @return the type of license.
     */
    @Override
    public int getType()
    {
        return statusCode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.license.License#getExpiration()
     */
    @Override
    public long getExpiration()
    {
        return expirationDate;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.milerio.license.License#reset()
     */
    @Override
    public void reset()
    {
        /* Close server connection */
        if (client != null)
        {
            client.close();
            client = null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "MOAS{" + expirationDate + licenseKey + "}";
    }

    /**
     * Log details of license validation.
     * 
     * @param s information to be logged.
     */
    private void logInfo(final String s)
    {
        if (logger != null)
        {
            logger.trace(s);
        }
    }

    /**
     * Log details of license validation.
     * 
     * @param format information to be logged.
     * @param args values for the format arguments.
     */
    private void logFormatted(final String format, final Object... args)
    {
        if (logger != null)
        {
            logger.trace(format, args);
        }
    }
}
