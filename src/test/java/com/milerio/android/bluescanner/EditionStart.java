/*
 * launch and follow are also used by EditionStartTest and EndToEndTest, which call them after
 * their own preference setup. start is this class's only test and only prints and draws what
 * launch returns. follow depends on Robolectric's queue of started intents: every intent it drains
 * is added to the caller's list, so one list passed across several calls collects every start.
 */
package com.milerio.android.bluescanner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milerio.android.R;
import com.milerio.android.getblue.device.GetBlueDeviceApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.activation.ActivationServer;

/**
 * Starts one edition of the app on Robolectric from its manifest (the system property "edition":
 * full, office or demo, see pom.xml): Robolectric creates the Application named there, the real
 * data-reader service is handed to bindService, the manifest's normal permissions are granted, the
 * activation stand-in runs at the address of the string licensePublicKey, the launcher activity starts,
 * and what the screen shows is printed and saved as target/screens/EDITION.png.
 * Run: mvn -B test -Dedition=demo -DskipEditions -Dtest=EditionStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditionStart {

  /**
   * Does the host's part (the real service for bindService, the permissions an install grants, the
   * activation stand-in), then starts the launcher activity as {@link #follow} does.
   */
  static Activity launch(List<Intent> started) throws ClassNotFoundException, IOException {
    // The cast requires the manifest's Application to be a GetBlueDeviceApplication; any other
    // throws ClassCastException here.
    GetBlueDeviceApplication app = (GetBlueDeviceApplication) RuntimeEnvironment.getApplication();
    // Only these three permissions are granted. Any other permission the code checks stays denied.
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.BLUETOOTH,
        Manifest.permission.BLUETOOTH_ADMIN);
    // The port comes from the URI held in the licensePublicKey string. URI.getPort gives -1 when
    // that URI names no port.
    ActivationServer.at(URI.create(app.getString(R.string.licensePublicKey)).getPort());
    // the device's own id, which a real device always has and Robolectric leaves unset
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a3f1c0e9b7d2468");
    // The service class is read from the app's own service intent and loaded by name, so each
    // edition binds whatever service it declares.
    Intent serviceIntent = app.getServiceIntent();
    Class<? extends Service> serviceClass =
        (Class<? extends Service>) Class.forName(serviceIntent.getComponent().getClassName());
    // create() runs onCreate before onBind. The binder is then registered so that a bindService to
    // this component receives it.
    Service service = Robolectric.buildService(serviceClass, serviceIntent).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(
        serviceIntent.getComponent(), service.onBind(serviceIntent));
    // Follows the manifest's launcher intent; follow reads its component, so the edition must
    // declare a launcher activity.
    return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), started);
  }

  /**
   * Starts the intent's activity. When it hands on to other screens (the welcome pages, the setup
   * wizard, the demo notice) and finishes, the last one it started shows; all it started are added
   * to {@code started}.
   */
  @SuppressWarnings("unchecked")
  static Activity follow(Intent intent, List<Intent> started) throws ClassNotFoundException {
    Activity activity;
    // Each pass starts one screen; the loop goes on only while a screen hands on and finishes.
    do {
      activity = Robolectric.buildActivity(
          (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
          .setup().get();
      // Runs work posted to the main looper, such as a start posted from onCreate, before the
      // started queue is read.
      ShadowLooper.idleMainLooper();
      // Robolectric hands out the most recent first: that one is on top
      intent = shadowOf(activity).getNextStartedActivity();
      // The first intent has already been taken off the queue, so the loop begins with it and then
      // drains the rest. None is lost, and the next pass starts from the queue's first intent.
      for (Intent next = intent; next != null; next = shadowOf(activity).getNextStartedActivity()) {
        started.add(next);
      }
      // A screen that has not finished stays on top and is returned. For example, WelcomeActivity
      // on a fresh install starts nothing and keeps running, so it is returned even when an
      // earlier screen handed on to it.
      intent = activity.isFinishing() ? intent : null;
    } while (intent != null);
    return activity;
  }

  /** The texts of the views that show, depth first. */
  static StringBuilder texts(View view, StringBuilder out) {
    // A view that is not VISIBLE hides its whole subtree, so its children are never visited.
    if (view.getVisibility() != View.VISIBLE) {
      return out;
    }
    // Empty texts are skipped so the output has no blank lines.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        texts(group.getChildAt(i), out);
      }
    }
    return out;
  }

  @Test
  public void start() throws Exception {
    Activity activity = launch(new ArrayList<Intent>());
    View root = activity.getWindow().getDecorView();
    System.out.println("== " + System.getProperty("edition") + ": " + activity.getClass().getName()
        + " of " + activity.getApplication().getClass().getName());
    System.out.print(texts(root, new StringBuilder()));
    // Without the edition property, string concatenation names the file "null.png".
    File png = new File("target/screens/" + System.getProperty("edition") + ".png");
    png.getParentFile().mkdirs();
    // A view that has not been laid out can report zero size, and createBitmap rejects a zero
    // width or height, hence the minimum of 1.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
        Bitmap.Config.ARGB_8888);
    root.draw(new android.graphics.Canvas(bitmap));
    // A write failure is only printed and does not fail the test.
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (IOException e) {
      System.out.println("no screen shot: " + e);
    }
    System.out.println("screen: " + png.getAbsolutePath());
  }
}
