package com.milerio.android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.settings.BlueScannerSettings;
import com.milerio.zxing.client.android.settings.ScannerPreferences;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import com.milerio.android.FreshApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings export and import of the running application. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFileStoreTest extends FreshApp {

  @Test
  public void exportedSettingsComeBackOnImport() throws Exception {
    TApplication app = (TApplication) RuntimeEnvironment.getApplication();
    ConvertingPreferences prefs = new ConvertingPreferences(app);
    // the start registered both filters and stored their versions
    assertEquals("2", prefs.getString("ZXING_VERSION", null));
    assertEquals("3", prefs.getString("BLUESCANNER.VERSION", null));
    prefs.putValue(BlueScannerSettings.prefix, "P1");
    prefs.putBoolean(ScannerPreferences.BATCH_ENABLED, true);

    SettingsFileStore store = SettingsFileStore.getInstance();
    store.export();
    String text = new String(Files.readAllBytes(new File(store.getPath()).toPath()), "UTF-8");
    assertTrue(text.contains("<milerio_preferences product=\"" + app.getVersion() + "\">"));
    assertTrue(text.contains("<group name=\"BLUESCANNER\" index=\"2\">"));
    assertTrue(text.contains("<setting name=\"BLUESCANNER.PREFIX\">P1</setting>"));

    prefs.putValue(BlueScannerSettings.prefix, "P2");
    prefs.putBoolean(ScannerPreferences.BATCH_ENABLED, false);
    store.importFrom(store.getPath());
    assertEquals("P1", prefs.getString(BlueScannerSettings.prefix, null));
    assertTrue(prefs.getBoolean(ScannerPreferences.BATCH_ENABLED, false));
  }

  @Test
  public void fileOfAnotherProductOrNoFileChangesNothing() throws Exception {
    TApplication app = (TApplication) RuntimeEnvironment.getApplication();
    ConvertingPreferences prefs = new ConvertingPreferences(app);
    prefs.putValue(BlueScannerSettings.prefix, "P1");

    File file = File.createTempFile("settings", ".xml");
    file.deleteOnExit();
    FileWriter out = new FileWriter(file);
    out.write("<preference_file version=\"1.0\"><milerio_preferences product=\"" + (app.getVersion() + 1)
        + "\"><group name=\"BLUESCANNER\" index=\"1\"><setting name=\"BLUESCANNER.PREFIX\">X</setting>"
        + "</group></milerio_preferences></preference_file>");
    out.close();

    for (String path : new String[] {file.getPath(), file.getPath() + ".missing"}) {
      try {
        SettingsFileStore.getInstance().importFrom(path);
        fail(path);
      } catch (SettingsException e) {
        assertFalse(e.getMessage().isEmpty());
      }
    }
    assertEquals("P1", prefs.getString(BlueScannerSettings.prefix, null));
  }
}
