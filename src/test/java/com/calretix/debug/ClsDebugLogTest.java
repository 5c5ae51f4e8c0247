/*
 * Checks that ClsDebugLog returns its entries in the order added, each behind a ### marker and a
 * millisecond timestamp, and that initAllInfo empties it.
 */
package com.calretix.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClsDebugLogTest {
    @Test
    public void entriesComeBackStampedUntilCleared() {
        ClsDebugLog log = ClsDebugLog.getInstance(RuntimeEnvironment.getApplication(), null);
        log.initAllInfo();
        log.addDebugLog("connect");
        log.addDebugLog("AK");
        String text = log.getDebugLog();
        // The whole text must match: each entry is ###, a yyyy-MM-dd HH:mm:ss.SSS stamp, one space
        // and the text, with nothing between entries but the next ###.
        assertTrue(text, text.matches("###\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} connect###\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} AK"));
        log.initAllInfo();
        assertEquals("", log.getDebugLog());
    }
}
