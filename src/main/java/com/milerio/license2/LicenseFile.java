/*
 * Reads an XML license file in one of two modes, chosen by setting state before parseFile.
 * LOAD_LICENSE looks for a license entry for this product and keeps its hash as the key;
 * FIND_PRODUCT only reports whether the product has a matching license list. parseRoot walks the
 * root's children and handles only milerio_license_list elements whose product attribute equals
 * the settings version and whose kind is 1. Inside those it reads license elements until one
 * qualifies. Results stay in fields that the getters read, and an XmlException is logged and
 * becomes a null key or false.
 */
package com.milerio.license2;

import java.io.File;
import java.io.IOException;

import com.milerio.commons.a.CertificateInfo;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.xml.XmlException;
import com.milerio.commons.xml.XmlParserBase;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LicenseFile extends XmlParserBase {
    /**
     * Set once a qualifying license with a non-empty hash is seen; later license elements and
     * lists are then skipped.
     */
    private boolean found;
    /**
     * True after resetState, so it reads true when nothing was found; it is false only for a
     * license accepted through its licensee rather than a device match.
     */
    private boolean systemMatch;
    private boolean productFound;
    private String key;
    private String licensee;
    /**
     * The mode flag read by parseRoot; any value other than FIND_PRODUCT is handled as a license
     * load.
     */
    private int state;
    private CertificateInfo settings;
    private String path;
    /**
     * Message of the last XmlException from loadLicense; hasProduct does not set it.
     */
    private String error;

    protected LicenseFile(final CertificateInfo settings, final String path, final Logger logger) {
        super(logger);
        this.settings = settings;
        this.path = path;
    }

    public final String readLicense() {
        return this.loadLicense(this.path);
    }

    /**
     * Parses the given path without storing it, so readLicense and getPath keep using the path
     * from the constructor or setPath.
     */
    public String loadLicense(final String path) {
        this.trace("LIC: MOASFile.loadLicense: IN");
        String response = null;

        try {
            // Must be set before parsing, because parseRoot chooses its branch from it.
            this.state = ParseState.LOAD_LICENSE;
            this.parseFile(path);
            // Returns null when parsing finishes without a qualifying license.
            if (this.found) {
                response = this.key;
                this.traceFormat("LIC: MOASFile.loadLicense: key='%s'", new Object[]{this.key});
            }
        } catch (XmlException ex) {
            this.logError("Error occurred: " + ex.getMessage() + "\n");
            // A parse failure after a license was found still returns null.
            this.error = ex.getMessage();
            response = null;
        }

        this.trace("LIC: MOASFile.loadLicense: OUT");
        return response;
    }

    public final boolean hasProduct(final String path) {
        this.trace("LIC: MOASFile.findProduct: IN");
        boolean flag = false;

        try {
            this.state = ParseState.FIND_PRODUCT;
            this.parseFile(path);
            // Only the FIND_PRODUCT branch sets productFound; key and licensee are not read in
            // this mode.
            flag = this.productFound;
            this.traceFormat("LIC: MOASFile.findProduct: bProductFound='%b'", new Object[]{this.productFound});
        } catch (XmlException ex) {
            this.logError("Error occurred: " + ex.getMessage() + "\n");
            flag = false;
        }

        this.trace("LIC: MOASFile.findProduct: OUT");
        return flag;
    }

    @Override
    protected final void resetState() {
        this.found = false;
        this.systemMatch = true;
        this.productFound = false;
        this.key = null;
        this.licensee = null;
        this.error = null;
        super.resetState();
    }

    @Override
    protected final void parseRoot(final XmlPullParser parser) throws XmlException {
        this.trace("LIC: MOASFile.parseRoot: IN");

        try {
            // Event codes are XmlPullParser constants: 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG. The
            // loop stops at the first END_TAG at this level, taken as the root's end, or at the
            // end of the document.
            int event = parser.getEventType();
            int flag = 0;
            while (flag == 0 && event != 1) {
                event = parser.next();
                switch (event) {
                    case 2:
                        final int tag = this.getTagId(parser);
                        final int oldState = this.state;
                        // Tag ids come from registerTags; only milerio_license_list (1) is
                        // examined, and every other element is skipped whole.
                        if (tag != 1) {
                            this.skipTag(parser);
                            this.trace("LIC: MOASFile.parseRoot: other tag found");
                        } else {
                            boolean stopFound = false;
                            switch (oldState) {
                                case ParseState.FIND_PRODUCT:
                                    stopFound = this.productFound;
                                    break;
                                case ParseState.LOAD_LICENSE:
                                    stopFound = this.found;
                                    break;
                                default:
                                    break;
                            }

                            // Once the mode's target is found, later lists are skipped, so the
                            // first matching list wins. In LOAD_LICENSE, a matching list with no
                            // qualifying license leaves found false, so later lists are still
                            // searched.
                            if (stopFound) {
                                this.skipTag(parser);
                                this.trace("LIC: MOASFile.parseRoot: other tag found");
                            } else {
                                switch (oldState) {
                                    case ParseState.FIND_PRODUCT:
                                        this.trace("LIC: MOASFile.parseLicensesForProduct: IN");
                                        int nProduct = 0;

                                        try {
                                            // A missing or unparsable product stays 0, so such a
                                            // list matches only a settings version of 0; kind
                                            // falls back to 1 in the same way.
                                            nProduct = Integer.parseInt(this.getAttribute(parser, "product", "0"));
                                        } catch (NumberFormatException ignored) {
                                        }

                                        this.traceFormat("LIC: MOASFile.parseLicensesForProduct: product=%d", new Object[]{nProduct});
                                        int nKind = 1;

                                        try {
                                            nKind = Integer.parseInt(this.getAttribute(parser, "kind", "1"));
                                        } catch (NumberFormatException ignored) {
                                        }

                                        this.traceFormat("LIC: MOASFile.parseLicenses: nKind=%d", new Object[]{nKind});
                                        // Example: a settings version of 3 matches product="3"
                                        // with kind absent or "1", but not kind="2".
                                        if (nProduct == this.settings.getVersion() && nKind == 1) {
                                            this.productFound = true;
                                            this.trace("LIC: MOASFile.parseLicensesForProduct: product found");
                                        }

                                        this.skipTag(parser);
                                        this.trace("LIC: MOASFile.parseLicensesForProduct: OUT");
                                        break;
                                    default:
                                        // LOAD_LICENSE and any other state value end up here.
                                        this.trace("LIC: MOASFile.parseLicenses: IN");
                                        nProduct = 0;

                                        try {
                                            nProduct = Integer.parseInt(this.getAttribute(parser, "product", "0"));
                                        } catch (NumberFormatException ignored) {
                                        }

                                        this.traceFormat("LIC: MOASFile.parseLicensesForProduct: product=%d", new Object[]{nProduct});
                                        nKind = 1;

                                        try {
                                            nKind = Integer.parseInt(this.getAttribute(parser, "kind", "1"));
                                        } catch (NumberFormatException ignored) {
                                        }

                                        this.traceFormat("LIC: MOASFile.parseLicenses: nKind=%d", new Object[]{nKind});
                                        if (nProduct == this.settings.getVersion() && nKind == 1) {
                                            int lics_event = parser.getEventType();
                                            int lics_flag = 0;

                                            // Walks the list's children, passing each child
                                            // element to skipTag; the first END_TAG seen at this
                                            // level ends the list and returns to the root loop.
                                            while (lics_flag == 0 && lics_event != 1) {
                                                lics_event = parser.next();
                                                switch (lics_event) {
                                                    case 2:
                                                        final int lics_tag = this.getTagId(parser);
                                                        if (lics_tag == 2 && !this.found) {
                                                            this.trace("LIC: MOASFile.parseLicense: IN");
                                                            String device = this.getAttribute(parser, "device_id", "");
                                                            this.traceFormat("LIC: MOASFile.parseLicense: device='%s'", new Object[]{device});
                                                            String systemId = this.settings.getIssuerName();
                                                            this.traceFormat("LIC: MOASFile.parseLicense: systemid='%s'", new Object[]{systemId});
                                                            String licensee = this.getAttribute(parser, "licensee_id", "");
                                                            this.traceFormat("LIC: MOASFile.parseLicense: licensee='%s'", new Object[]{licensee});
                                                            String kd = this.settings.getThumbprint();
                                                            String pk = this.settings.getSignatureAlgorithm();
                                                            String sn = this.settings.getSerialNumber();
                                                            // True when device_id equals the settings'
                                                            // thumbprint or, failing that, its signature
                                                            // algorithm string; the next line adds the serial
                                                            // number. A null settings value never matches.
                                                            boolean fromKDorPKorSN = kd == null || !kd.equals(device) ? pk != null && pk.equals(device) : true;
                                                            fromKDorPKorSN = fromKDorPKorSN || sn != null && sn.equals(device);
                                                            // An empty licensee_id does not count.
                                                            boolean fromLicensee = licensee != null && !licensee.equals("");
                                                            // Example: device_id="X" with thumbprint "X" is
                                                            // accepted with systemMatch true; a different
                                                            // device_id with licensee_id="u1" is accepted with
                                                            // systemMatch false. Either way, the hash must be
                                                            // non-empty.
                                                            if (fromKDorPKorSN || fromLicensee) {
                                                                String key = this.getAttribute(parser, "hash", "");
                                                                this.traceFormat("LIC: MOASFile.parseLicense: hash='%s'", new Object[]{key});
                                                                if (key.length() > 0) {
                                                                    this.trace("LIC: MOASFile.parseLicense: license found");
                                                                    this.found = true;
                                                                    this.key = key;
                                                                    this.systemMatch = fromKDorPKorSN;
                                                                    this.licensee = licensee;
                                                                }
                                                            }

                                                            this.skipTag(parser);
                                                            this.trace("LIC: MOASFile.parseLicense: OUT");
                                                            this.trace("LIC: MOASFile.parseLicenses: tag 'license' found");
                                                        } else {
                                                            this.skipTag(parser);
                                                            this.trace("LIC: MOASFile.parseLicenses: other tag found");
                                                        }
                                                        break;
                                                    case 3:
                                                        lics_flag = 1;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        } else {
                                            // A non-matching list is skipped without reading its
                                            // license entries.
                                            this.skipTag(parser);
                                        }

                                        this.trace("LIC: MOASFile.parseLicenses: OUT");
                                }
                                this.trace("LIC: MOASFile.parseRoot: tag 'licenses' found");
                            }
                        }
                        break;
                    case 3:
                        flag = 1;
                        break;
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException | IOException ex) {

            // Parser and I/O failures are rethrown as XmlException, which loadLicense and
            // hasProduct catch and log.
            throw new XmlException(ex.getMessage(), ex);
        }
        this.trace("LIC: MOASFile.parseRoot: OUT");
    }

    @Override
    protected final void registerTags() {
        // These numbers are the ids that getTagId returns and parseRoot compares against;
        // license_file (0) gets no special handling there.
        this.registerTag("license_file", 0);
        this.registerTag("milerio_license_list", 1);
        this.registerTag("license", 2);
    }

    public final String getLicensee() {
        return this.licensee;
    }

    public final boolean isSystemMatch() {
        return this.systemMatch;
    }

    public final String getError() {
        return this.error;
    }

    public final String getFileName() {
        return this.path;
    }

    public final String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * False for a null path; otherwise the file system is checked on each call.
     */
    public boolean fileExists(){
        return this.path != null && new File(this.path).exists();
    }
}
