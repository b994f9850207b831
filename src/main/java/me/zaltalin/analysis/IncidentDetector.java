package me.zaltalin.analysis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.zaltalin.config.ConfigManager;
import me.zaltalin.model.ActionType;
import me.zaltalin.model.ActivityRecord;

/**
 * Detects discrete incidents in a player's activity timeline.
 *
 * Algorithm:
 *  1. Sort records by timestamp.
 *  2. Walk through records; start a new window when a gap > ACTIVITY_GAP_SECONDS is found.
 *  3. Each window is a candidate incident block.
 *  4. Windows reaching the minimum size are returned, sorted by suspicion score.
 */
public class IncidentDetector {

    /** A gap between consecutive actions longer than this (seconds) starts a new window. */
    private static final long ACTIVITY_GAP_SECONDS = 600L; // 10-minute gap = new incident

    /** Minimum number of records in a window to count as an incident. */
    private static final int MIN_INCIDENT_ACTIONS = 10;

    private final ConfigManager config;

    public IncidentDetector(ConfigManager config) {
        this.config = config;
    }

    /**
     * Partitions a list of activity records into temporal windows.
     * Each window represents one candidate incident.
     *
     * @param records full activity history for a player (any order)
     * @return list of windows sorted by suspicion score descending
     */
    public List<ActivityWindow> detectWindows(List<ActivityRecord> records) {
        if (records.isEmpty()) return Collections.emptyList();

        List<ActivityRecord> sorted = new ArrayList<>(records);
        // Sorts a copy so the caller's list keeps its order. Timestamps are compared against a gap
        // in seconds.
        sorted.sort(Comparator.comparingLong(ActivityRecord::getTimestamp));

        List<ActivityWindow> windows = new ArrayList<>();
        List<ActivityRecord> current = new ArrayList<>();
        current.add(sorted.get(0));

        for (int i = 1; i < sorted.size(); i++) {
            long gap = sorted.get(i).getTimestamp() - sorted.get(i - 1).getTimestamp();
            // The test is strict, so actions exactly 600 s apart stay in one window. For example,
            // times 0, 300 and 901 split before 901, because 901 - 300 = 601.
            if (gap > ACTIVITY_GAP_SECONDS) {
                // A short window is discarded, not merged into its neighbour, so its actions
                // appear in no incident.
                if (current.size() >= MIN_INCIDENT_ACTIONS) {
                    // Copied because current is cleared and reused for the next window.
                    windows.add(new ActivityWindow(new ArrayList<>(current)));
                }
                current.clear();
            }
            current.add(sorted.get(i));
        }

        // Flush last window
        if (current.size() >= MIN_INCIDENT_ACTIONS) {
            windows.add(new ActivityWindow(new ArrayList<>(current)));
        }

        // Sort by total suspicion descending so the worst incident surfaces first
        windows.sort((a, b) -> Double.compare(b.getSuspicionScore(), a.getSuspicionScore()));

        return windows;
    }

    /**
     * Returns the single most suspicious window from the records,
     * or null if there is none.
     */
    public ActivityWindow detectPrimaryIncident(List<ActivityRecord> records) {
        List<ActivityWindow> windows = detectWindows(records);
        // Returns null when no window reaches MIN_INCIDENT_ACTIONS records.
        return windows.isEmpty() ? null : windows.get(0);
    }

    // ─── Inner type ──────────────────────────────────────────────────────────

    public static class ActivityWindow {
        private final List<ActivityRecord> records;
        private final long startTime;
        private final long endTime;
        private final double suspicionScore;

        public ActivityWindow(List<ActivityRecord> records) {
            this.records = records;
            // orElse(0) applies only to an empty list. The detector never builds an empty window.
            this.startTime = records.stream().mapToLong(ActivityRecord::getTimestamp).min().orElse(0);
            this.endTime = records.stream().mapToLong(ActivityRecord::getTimestamp).max().orElse(0);
            this.suspicionScore = calculateSuspicion(records);
        }

        /**
         * Suspicion formula:
         *   (broken_count * 0.3) + (container_count * 1.5) + (explosion_count * 5.0)
         *   + (acts_per_minute * 0.5)
         */
        private double calculateSuspicion(List<ActivityRecord> recs) {
            // Relies on startTime and endTime being assigned before this is called from the
            // constructor. The floor of 1 s avoids dividing by zero when all actions share one
            // second. For example, 20 records over 120 s give 10 apm, which adds 5.0.
            long duration = Math.max(1, endTime - startTime);
            double apm = (double) recs.size() / duration * 60.0;
            long breaks = recs.stream()
                    .filter(r -> r.getActionType() == ActionType.BLOCK_BREAK).count();
            long containers = recs.stream()
                    .filter(r -> r.getActionType() == ActionType.CONTAINER).count();
            long explosions = recs.stream()
                    .filter(r -> r.getActionType() == ActionType.EXPLOSION).count();
            return breaks * 0.3 + containers * 1.5 + explosions * 5.0 + apm * 0.5;
        }

        public List<ActivityRecord> getRecords() { return records; }
        public long getStartTime() { return startTime; }
        public long getEndTime() { return endTime; }
        public double getSuspicionScore() { return suspicionScore; }
        public int size() { return records.size(); }
    }
}
