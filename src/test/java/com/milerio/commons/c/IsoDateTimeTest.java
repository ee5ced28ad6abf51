package com.milerio.commons.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IsoDateTimeTest {

  @Test
  public void fractionIsReadAndWrittenAsMilliseconds() throws Exception {
    assertEquals(500, IsoDateTime.parse("2024-05-17T10:00:00.5Z").getTimeInMillis() % 1000);
    assertTrue(IsoDateTime.parse("2024-05-17T10:00:00.005Z").toString().contains(":00.005"));
  }
}
