package com.milerio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QueueInputStreamTest {

  @Test
  public void readPassesOverAnEmptyArray() {
    QueueInputStream in = new QueueInputStream();
    in.enqueueBytes(new byte[0], 0, 0);
    in.enqueueBytes(new byte[] {7}, 0, 1);
    assertEquals(7, in.read());
  }

  @Test(timeout = 10000)
  public void interruptedReadEndsTheStreamAndKeepsTheInterrupt() {
    Thread.currentThread().interrupt();
    assertEquals(-1, new QueueInputStream().read());
    assertTrue(Thread.interrupted());
  }
}
