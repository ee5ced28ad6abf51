/*
 * Robolectric tests of the licence screens. A manually typed key is sent to the ActivationServer
 * and its refusal is shown in a dialog. Buying without a resolvable billing activity opens the
 * shop link, and buying with one opens GooglePlayBillingLicense, which toasts that no licence was
 * acquired and lists the test products.
 */
package com.milerio.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.milerio.android.R;
import com.milerio.android.TApplication;
import com.milerio.android.util.IdResources;

import java.net.URI;

import com.milerio.android.FreshApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.activation.ActivationServer;

@RunWith(RobolectricTestRunner.class)
public class LicenseScreensTest extends FreshApp {

    /** Runs the main looper until the condition holds or about 10 s have passed. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Returns on timeout without failing; the assertions that follow then fail instead.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void manualKeyIsRefusedByTheActivationServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // The server is found by the port of the URI in the licensePublicKey string, which is
        // where the app sends its activation request.
        ActivationServer server = ActivationServer.at(URI.create(app.getString(R.string.licensePublicKey)).getPort());
        // Requests from earlier tests may already be recorded, so only those from this index on
        // belong to this test.
        int before = server.getRequests().size();
        ManualLicense screen = Robolectric.buildActivity(ManualLicense.class).setup().get();
        EditText key = screen.findViewById(IdResources.license_key);
        Button submit = screen.findViewById(IdResources.license_submit);
        // Submit stays disabled until the key field holds text.
        assertFalse(submit.isEnabled());
        key.setText("ABCD-1234");
        assertTrue(submit.isEnabled());

        submit.performClick();
        // The reply is awaited by polling until an alert dialog appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // The first new request must be a GET whose code parameter is the typed key, followed by
        // more parameters.
        assertTrue(server.getRequests().get(before).startsWith("GET /toas-01.ashx?code=ABCD-1234&"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(ActivationServer.REFUSAL));
    }

    @Test
    public void buyWithoutBillingOpensTheShop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // No GooglePlayBillingLicense activity is resolvable here, so the listener views
        // buy_license_uri; the dialog argument is passed as null.
        new BuyLicenseClickListener(activity).onClick(null, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.buy_license_uri), intent.getDataString());
    }

    @Test
    public void billingReportsNoPurchase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the billing activity resolvable, which makes the listener start it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(app, GooglePlayBillingLicense.class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new BuyLicenseClickListener(activity).onClick(null, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GooglePlayBillingLicense.class.getName(), intent.getComponent().getClassName());

        GooglePlayBillingLicense billing = Robolectric.buildActivity(GooglePlayBillingLicense.class, intent)
                .setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("No license acquired", ShadowToast.getTextOfLatestToast());
        // The list has one row per test product id.
        assertEquals(TApplication.getTestProductIds().length, billing.licenseList.getAdapter().getCount());
    }
}
