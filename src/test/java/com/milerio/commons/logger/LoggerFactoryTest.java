package com.milerio.commons.logger;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggerFactoryTest {

  @Test
  public void androidLoggerWritesAtOrAboveTheLevelSet() {
    Logger logger = LoggerFactory.getLogger("scanner");
    logger.setLevel((short) 3);
    logger.info("dropped %d", 1);
    logger.warn("kept %d%%", 50);
    logger.setLevel((short) 0);

    assertEquals(1, ShadowLog.getLogsForTag("scanner").size());
    assertEquals(Log.WARN, ShadowLog.getLogsForTag("scanner").get(0).type);
    assertEquals("kept 50%", ShadowLog.getLogsForTag("scanner").get(0).msg);
  }
}
