/*
 * Turns activity records into display rows and splits them into pages. buildTimeline sorts a copy
 * of the records by timestamp and merges each run of records that share an action type and block
 * type, where each record lies at most 5 timestamp units after the one before it. Each run becomes
 * a TimelineEntry through buildEntry and describeAction. getPage and getTotalPages then cut that
 * list into 1-based pages, with PAGE_SIZE rows unless a size is given. detectActivityGaps works on
 * the raw records on its own, and the class keeps no state between calls.
 */
package me.zaltalin.analysis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.zaltalin.model.ActionType;
import me.zaltalin.model.ActivityRecord;
import me.zaltalin.util.TimeUtil;

/**
 * Converts activity records into a human-readable timeline.
 */
public class TimelineAnalyzer {

    private static final int PAGE_SIZE = 10;

    /**
     * timestamp and actionType come from the last record of a merged run, because a run is only
     * emitted once the following record fails to join it.
     */
    public record TimelineEntry(long timestamp, String timeStr, String description, ActionType actionType) {}

    /**
     * Build and condense a timeline from activity records.
     */
    public List<TimelineEntry> buildTimeline(List<ActivityRecord> records) {
        if (records.isEmpty()) return Collections.emptyList();

        // Sort by timestamp
        List<ActivityRecord> sorted = new ArrayList<>(records);
        sorted.sort(Comparator.comparingLong(ActivityRecord::getTimestamp));

        // Condense identical events within 5 seconds
        List<TimelineEntry> entries = new ArrayList<>();
        // prev is the record just before current, not the first record of the run. Each step is
        // measured from its neighbour, so a run can span far more than 5 units as long as no
        // single step exceeds it.
        ActivityRecord prev = null;
        int groupCount = 1;

        for (int i = 0; i < sorted.size(); i++) {
            ActivityRecord current = sorted.get(i);
            ActivityRecord next = i + 1 < sorted.size() ? sorted.get(i + 1) : null;

            if (prev != null
                    && current.getActionType() == prev.getActionType()
                    && current.getBlockType().equals(prev.getBlockType())
                    && (current.getTimestamp() - prev.getTimestamp()) <= 5) {
                groupCount++;
            } else {
                if (prev != null) {
                    // Example: stone breaks at 100, 102 and 104, then a dirt placement at 200.
                    // When 200 arrives, groupCount is 3, and the stone run is emitted here from
                    // the record at 104 as "Broke 3 blocks (stone)". The dirt record is then
                    // emitted below as a run of 1.
                    entries.add(buildEntry(prev, groupCount));
                }
                groupCount = 1;
            }

            // Last entry — always add
            if (next == null) {
                // The final record closes its run here, with groupCount already including it if it
                // joined the previous run.
                entries.add(buildEntry(current, groupCount));
            }

            prev = current;
        }

        return entries;
    }

    private TimelineEntry buildEntry(ActivityRecord record, int count) {
        String timeStr = TimeUtil.formatTime(record.getTimestamp());
        String description = describeAction(record, count);
        return new TimelineEntry(record.getTimestamp(), timeStr, description, record.getActionType());
    }

    private String describeAction(ActivityRecord record, int count) {
        String block = record.getBlockType();
        // The count is only shown for breaks and placements. A merged run of any other type reads
        // as a single action, so four container records collapse into one "Accessed" line.
        return switch (record.getActionType()) {
            case BLOCK_BREAK -> count > 1
                    ? "Broke " + count + " blocks (" + block + ")"
                    : "Broke " + block;
            case BLOCK_PLACE -> count > 1
                    ? "Placed " + count + " blocks (" + block + ")"
                    : "Placed " + block;
            case CONTAINER -> "Accessed " + block;
            case EXPLOSION -> "Explosion (" + block + ")";
            case DOOR -> (record.isRemoval() ? "Opened " : "Closed ") + block;
            case TRAPDOOR -> (record.isRemoval() ? "Opened " : "Closed ") + block;
            case BUTTON -> "Pressed " + block;
            case LEVER -> "Toggled " + block;
            case SIGN -> "Modified " + block;
            default -> (record.isRemoval() ? "Removed " : "Placed ") + block;
        };
    }

    /**
     * Get a specific page of timeline entries.
     */
    public List<TimelineEntry> getPage(List<TimelineEntry> entries, int page) {
        return getPage(entries, page, PAGE_SIZE);
    }

    /**
     * Get a specific page of timeline entries, pageSize entries a page.
     */
    public List<TimelineEntry> getPage(List<TimelineEntry> entries, int page, int pageSize) {
        // Pages are 1-based. With 25 entries and size 10, page 3 gives start 20 and end 25, and
        // page 4 gives start 30 and returns an empty list.
        int start = (page - 1) * pageSize;
        if (start >= entries.size()) return Collections.emptyList();
        int end = Math.min(start + pageSize, entries.size());
        return entries.subList(start, end);
    }

    public int getTotalPages(List<TimelineEntry> entries) {
        return getTotalPages(entries, PAGE_SIZE);
    }

    public int getTotalPages(List<TimelineEntry> entries, int pageSize) {
        // Rounds up, so 25 entries make 3 pages. An empty list gives 0 pages.
        return (int) Math.ceil((double) entries.size() / pageSize);
    }

    /**
     * Detect significant gaps in player activity.
     * Returns the timestamps of the records after which no activity followed for at least the threshold seconds.
     */
    public List<Long> detectActivityGaps(List<ActivityRecord> records, long gapThresholdSeconds) {
        List<Long> gaps = new ArrayList<>();
        List<ActivityRecord> sorted = new ArrayList<>(records);
        sorted.sort(Comparator.comparingLong(ActivityRecord::getTimestamp));

        // Starts at 1 because each step compares a record with its predecessor, so fewer than two
        // records give an empty result. Example: timestamps 100, 130 and 500 with threshold 300
        // report only 130, because 500 - 130 = 370.
        for (int i = 1; i < sorted.size(); i++) {
            long gap = sorted.get(i).getTimestamp() - sorted.get(i - 1).getTimestamp();
            if (gap >= gapThresholdSeconds) {
                gaps.add(sorted.get(i - 1).getTimestamp());
            }
        }
        return gaps;
    }
}
