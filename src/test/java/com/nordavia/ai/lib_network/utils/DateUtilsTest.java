package com.nordavia.ai.lib_network.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The duration texts of the home carousel, move details and reports. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void durationsFormatAsTheScreensShowThem() {
        // move cards and reports
        assertEquals("45秒", DateUtils.secondsToChineseFormat(45));
        assertEquals("2分钟", DateUtils.secondsToChineseFormat(120));
        assertEquals("4分02秒", DateUtils.secondsToChineseFormat(242));
        assertEquals("", DateUtils.secondsToChineseFormat(-1));
        // move detail: seconds -> "mm:ss" -> milliseconds of the practice video
        assertEquals("04:42", DateUtils.secondsToMMSS(282));
        assertEquals("00:00", DateUtils.secondsToMMSS(-5));
        assertEquals(282000L, DateUtils.convertDurationToMilliseconds(DateUtils.secondsToMMSS(282)));
        assertEquals(0L, DateUtils.convertDurationToMilliseconds("4分钟"));
        // quick start's custom duration
        assertEquals("4分钟42秒", DateUtils.formatTime("04:42"));
        assertEquals("1小时0分钟5秒", DateUtils.formatTime("1:00:05"));
        assertEquals("0秒", DateUtils.formatTime("00:00"));
        assertEquals("90", DateUtils.formatTime("90"));
        assertEquals("1.5分钟", DateUtils.formatTime(90));
    }
}
