package com.milerio.getblue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Enumeration;

import org.junit.Test;

public class LineSplitterTest {

    @Test
    public void splitsTheBytesFromTheOffset() {
        Enumeration lines = new LineSplitter().split("xxab\ncd".getBytes(), 2, 5);
        assertEquals("ab", new String(((Segment) lines.nextElement()).getToken()));
        assertEquals("cd", new String(((Segment) lines.nextElement()).getToken()));
        assertFalse(lines.hasMoreElements());
    }
}
