package com.milerio.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milerio.android.TApplication;
import com.milerio.commons.logger.LoggerFactory;
import com.milerio.license2.LicenseFile;

import java.io.File;
import java.io.FileWriter;

import com.milerio.android.FreshApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence file read through the XML base. */
@RunWith(RobolectricTestRunner.class)
public class XmlFileBaseTest extends FreshApp {

    private static LicenseFile licenseFile(String xml) throws Exception {
        File file = File.createTempFile("license", ".xml");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        out.write(xml);
        out.close();
        TApplication app = (TApplication) RuntimeEnvironment.getApplication();
        return new LicenseFile(app, file.getPath(), LoggerFactory.getLogger("test")) {
        };
    }

    private static String list(int product, String licensee, String hash) {
        return "<milerio_license_list product=\"" + product + "\" kind=\"1\"><other/><license device_id=\"none\" licensee_id=\""
                + licensee + "\" hash=\"" + hash + "\"/></milerio_license_list>";
    }

    @Test
    public void productEntryIsFoundAndOtherProductsSkipped() throws Exception {
        int version = ((TApplication) RuntimeEnvironment.getApplication()).getVersion();
        LicenseFile file = licenseFile("<?xml version='1.0' encoding='UTF-8' ?><license_file version=\"1.0\">"
                + list(version + 1, "L0", "OTHER") + list(version, "L1", "KEY1") + "</license_file>");
        assertEquals("KEY1", file.readLicense());
        assertEquals("L1", file.getLicensee());
        assertFalse(file.isSystemMatch());
        assertTrue(file.hasProduct(file.getPath()));

        LicenseFile other = licenseFile("<license_file version=\"1.0\">" + list(version + 1, "L0", "OTHER") + "</license_file>");
        assertNull(other.readLicense());
        assertFalse(other.hasProduct(other.getPath()));
    }

    @Test
    public void badFilesGiveNoLicense() throws Exception {
        int version = ((TApplication) RuntimeEnvironment.getApplication()).getVersion();
        // a root version below 1, a broken document, a missing file
        assertNull(licenseFile("<license_file version=\"0.5\">" + list(version, "L1", "KEY1") + "</license_file>").readLicense());
        assertNull(licenseFile("<license_file version=\"1.0\">" + list(version, "L1", "KEY1") + "</wrong>").readLicense());
        LicenseFile missing = licenseFile("");
        missing.setPath(missing.getPath() + ".missing");
        assertNull(missing.readLicense());
        assertFalse(missing.hasProduct(missing.getPath()));
    }
}
