package stats.app.usage.util;

/**
 * Formats usage times for display.
 */
public class UsageFormatter {

    /**
     * A duration in milliseconds as hours, minutes and seconds, e.g. "1h 2m 3s"; leading zero
     * units are left out ("2m 5s", "0s").
     */
    public static String formatDuration(long millis) {
        // Integer division drops the sub-second part, e.g. 3,723,999 ms gives 1h 2m 3s.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        // Minutes within the hour. Hours are not capped, so 25 hours shows as "25h 0m 0s".
        long minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return hours + "h " + minutes + "m " + seconds + "s";
        }
        if (minutes > 0) {
            return minutes + "m " + seconds + "s";
        }
        return seconds + "s";
    }
}
