/*
 * Checks duration formatting from milliseconds.
 */
package stats.app.usage.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UsageFormatterTest {

    @Test
    public void formatsHoursMinutesAndSecondsLeavingOutLeadingZeroUnits() {
        assertEquals("0s", UsageFormatter.formatDuration(0));
        // 59,999 ms gives 59s: partial seconds are dropped, not rounded.
        assertEquals("59s", UsageFormatter.formatDuration(59_999));
        assertEquals("1m 0s", UsageFormatter.formatDuration(60_000));
        assertEquals("1h 0m 0s", UsageFormatter.formatDuration(3_600_000));
        assertEquals("1h 2m 3s", UsageFormatter.formatDuration(3_723_000));
        // 90,001,000 ms is 25 h and 1 s; hours do not roll into days.
        assertEquals("25h 0m 1s", UsageFormatter.formatDuration(90_001_000));
    }
}
