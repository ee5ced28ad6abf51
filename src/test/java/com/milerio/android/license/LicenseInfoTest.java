/*
 * Robolectric tests of the licence layer: which manager each edition gets and what it answers
 * first, how expiry times map to states, and when a licence file placed in Download is copied into
 * the app's files. DemoPackage appends ".demo" to the package name through a ContextWrapper, so
 * the demo application runs under that name. activationKeyNeeded writes a licence file for a given
 * product number and asks an AcquisitionMoasLicense whether an activation key is still needed.
 */
package com.milerio.android.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.demo.ApplicationDemo;
import com.milerio.android.getblue.license.ConnectionFactory;
import com.milerio.android.util.ResString;
import com.milerio.license2.MoasLicense;

import java.io.File;
import java.io.FileWriter;

import com.milerio.android.FreshApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LicenseInfoTest extends FreshApp {

    /** The demo edition, run under a package name ending in ".demo". */
    public static final class DemoPackage extends ApplicationDemo {
        @Override
        protected void attachBaseContext(final Context base) {
            // Wrapping the base context here makes every later getPackageName() of the application
            // return the suffixed name.
            super.attachBaseContext(new ContextWrapper(base) {
                @Override
                public String getPackageName() {
                    return base.getPackageName() + ".demo";
                }
            });
        }
    }

    @Test
    public void fullEditionIsRefusedByPlayLicensing() {
        TApplication app = (TApplication) RuntimeEnvironment.getApplication();
        LicenseInfo manager = app.getLicenseManager();

        // The full edition gets a ConnectionFactory manager that answers -2 with type 'O' and
        // state ERROR, and -2 counts as not usable.
        assertTrue(manager instanceof ConnectionFactory);
        assertEquals(-2, manager.getExpiration());
        assertEquals('O', manager.getLicenseType());
        assertEquals(LicenseState.ERROR, manager.getState());
        assertFalse(LicenseInfo.isUsable(manager.getExpiration()));
    }

    @Test
    @Config(application = DemoPackage.class)
    public void demoEditionGetsTheDemoLicense() {
        LicenseInfo manager = ((TApplication) RuntimeEnvironment.getApplication()).getLicenseManager();

        // The demo edition also answers -2 but with type 'D' and UNLICENSED, so the state is not
        // read from the expiration alone.
        assertEquals(-2, manager.getExpiration());
        assertEquals('D', manager.getLicenseType());
        assertEquals(LicenseState.UNLICENSED, manager.getState());
    }

    @Test
    public void expiryStates() {
        long now = System.currentTimeMillis();
        // -3 maps to ERROR, 0 to PENDING, a future time to ACTIVE and a past time to EXPIRED. An
        // expired time still counts as usable.
        assertEquals(LicenseState.ERROR, LicenseInfo.getStateFor(-3));
        assertEquals(LicenseState.PENDING, LicenseInfo.getStateFor(0));
        assertEquals(LicenseState.ACTIVE, LicenseInfo.getStateFor(now + 60000));
        assertEquals(LicenseState.EXPIRED, LicenseInfo.getStateFor(now - 60000));
        assertTrue(LicenseInfo.isUsable(now - 60000));
    }

    @Test
    public void licenseFileOfThisProductIsCopiedIn() throws Exception {
        TApplication app = (TApplication) RuntimeEnvironment.getApplication();
        String name = app.getString(ResString.licenseFile);

        try {
            // A file for product version + 1 does not match, so a key is still needed and nothing
            // is copied. A file for the app's own version is copied into the files folder.
            assertTrue(activationKeyNeeded(app, name, app.getVersion() + 1));
            assertFalse(new File(app.getFilesDir(), name).exists());

            assertFalse(activationKeyNeeded(app, name, app.getVersion()));
            assertTrue(new File(app.getFilesDir(), name).exists());
        } finally {
            // the Download folder outlives the test
            downloadFile(name).delete();
        }
    }

    /** Writes a licence file for the product into Download and lets the MOAS licence look at it. */
    private static boolean activationKeyNeeded(TApplication app, String name, int product) throws Exception {
        FileLicense file = FileLicense.create(app, app, name);
        File external = downloadFile(name);
        // The licence file is written into Download with the product number in its list element.
        try (FileWriter out = new FileWriter(external)) {
            out.write("<license_file version=\"1.0\"><milerio_license_list product=\"" + product
                    + "\" kind=\"1\"><license device_id=\"\" licensee_id=\"someone\" hash=\"QUJDREVGR0hJSktM\"/>"
                    + "</milerio_license_list></license_file>");
        }
        external.setLastModified(System.currentTimeMillis() + product);
        return new AcquisitionMoasLicense(app, null, file, new MoasLicense(app, null)).checkActivationKeyNeeded();
    }

    private static File downloadFile(String name) {
        File file = com.milerio.android.f.FileUtils.getDownloadFile(name);
        // The Download folder may not exist under Robolectric, so it is created before the file is
        // used.
        file.getParentFile().mkdirs();
        return file;
    }
}
