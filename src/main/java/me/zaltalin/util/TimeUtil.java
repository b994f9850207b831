package me.zaltalin.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time parsing and formatting utilities.
 */
public class TimeUtil {

    /**
     * Accepts one whole number and one unit only. Inputs like "1h30m", "1.5h" or "-5m" do not
     * match.
     */
    private static final Pattern DURATION_PATTERN = Pattern.compile("^(\\d+)(s|m|h|d)$");
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private TimeUtil() {}

    /**
     * Parse a human-readable duration string like "5s", "30m", "2h", "1d".
     * @return duration in seconds, or -1 if invalid
     */
    public static long parseDurationSeconds(String input) {
        if (input == null || input.isBlank()) return -1;

        // Trimming and lowercasing let input like " 5M " parse as 300 seconds.
        Matcher m = DURATION_PATTERN.matcher(input.trim().toLowerCase());
        if (!m.matches()) return -1;

        // A digit run too long for a long makes parseLong throw NumberFormatException instead of
        // returning -1.
        long value = Long.parseLong(m.group(1));
        String unit = m.group(2);

        return switch (unit) {
            case "s" -> value;
            case "m" -> value * 60;
            case "h" -> value * 3600;
            case "d" -> value * 86400;
            // This branch is unreachable, because the pattern admits only s, m, h and d.
            default -> -1;
        };
    }

    /**
     * Format seconds to a human-readable duration string.
     */
    public static String formatDuration(long seconds) {
        // Negative input falls through here unchanged, for example "-5s".
        if (seconds < 60) return seconds + "s";
        long minutes = seconds / 60;
        long secs = seconds % 60;
        // For example, 125 gives "2m 5s". From one hour on, seconds are dropped: 3725 gives "1h
        // 2m".
        if (minutes < 60) return minutes + "m " + secs + "s";
        long hours = minutes / 60;
        long mins = minutes % 60;
        // There is no day unit, so 90000 gives "25h 0m".
        return hours + "h " + mins + "m";
    }

    /**
     * Format a Unix timestamp to HH:mm:ss.
     */
    public static String formatTime(long unixSeconds) {
        // Uses the server's default time zone, so the same timestamp can print differently on
        // different hosts.
        LocalDateTime dt = LocalDateTime.ofInstant(
                Instant.ofEpochSecond(unixSeconds), ZoneId.systemDefault());
        return dt.format(TIME_FORMATTER);
    }

    /**
     * Format a Unix timestamp to yyyy-MM-dd HH:mm:ss.
     */
    public static String formatDateTime(long unixSeconds) {
        LocalDateTime dt = LocalDateTime.ofInstant(
                Instant.ofEpochSecond(unixSeconds), ZoneId.systemDefault());
        return dt.format(DATETIME_FORMATTER);
    }

    /**
     * Get current time as Unix timestamp in seconds.
     */
    public static long nowSeconds() {
        // Integer division truncates the millisecond part.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Get a human-readable period string for display.
     * E.g., "5s" -> "Last 5 seconds", "30m" -> "Last 30 minutes", "2h" -> "Last 2 hours"
     */
    public static String formatPeriodDisplay(String durationStr) {
        if (durationStr == null) return "Unknown";

        Matcher m = DURATION_PATTERN.matcher(durationStr.trim().toLowerCase());
        // Unrecognised input is echoed back as given rather than turned into an error message.
        if (!m.matches()) return durationStr;

        long value = Long.parseLong(m.group(1));
        String unit = m.group(2);

        return switch (unit) {
            case "s" -> "Last " + value + " second" + (value == 1 ? "" : "s");
            case "m" -> "Last " + value + " minute" + (value == 1 ? "" : "s");
            case "h" -> "Last " + value + " hour" + (value == 1 ? "" : "s");
            case "d" -> "Last " + value + " day" + (value == 1 ? "" : "s");
            default -> durationStr;
        };
    }
}
