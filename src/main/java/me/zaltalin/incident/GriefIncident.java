/*
 * Holds one analysed grief incident: the primary player, its time window, the risk score and
 * level, and its own copies of the activity records and location clusters. The per-type counts are
 * derived by scanning the activity records on each call. getEvidence turns those counts, the first
 * location cluster and the duration into display lines. The incident ID, the status and the
 * rollback fields change through setters after construction. The co-player list is handed out
 * live, so callers add to it directly. IncidentStorage.save reads these getters when it writes the
 * incident to disk.
 */
package me.zaltalin.incident;

import java.util.ArrayList;
import java.util.List;

import me.zaltalin.model.ActionType;
import me.zaltalin.model.ActivityRecord;
import me.zaltalin.model.IncidentLocation;
import me.zaltalin.model.IncidentStatus;
import me.zaltalin.model.RiskBreakdown;
import me.zaltalin.model.RiskLevel;
import me.zaltalin.util.TimeUtil;

/**
 * Represents a fully analyzed grief incident.
 * Immutable after construction except for status, incidentId, other players and rollback metadata.
 */
public class GriefIncident {

    /**
     * Null until setIncidentId is called, and IncidentStorage.save ignores an incident whose ID is
     * still null, so the ID must be assigned before the incident can be persisted.
     */
    private String incidentId;          // format SR-YYYYMMDD-NNN
    private final String primaryPlayer;
    /**
     * Always empty after construction; getOtherPlayers returns this same list, so callers add
     * co-players through it.
     */
    private final List<String> otherPlayers;
    private final long startTime;       // epoch seconds
    private final long endTime;
    private final int riskScore;
    private final RiskLevel riskLevel;
    private IncidentStatus status;

    private final List<ActivityRecord> activityRecords;
    private final List<IncidentLocation> locationClusters;
    private final RiskBreakdown riskBreakdown;

    // Rollback metadata
    private String rolledBackBy;
    /**
     * Stays 0 until setRolledBackAt is called, and save writes that 0 as it is.
     */
    private long rolledBackAt;

    public GriefIncident(String primaryPlayer, long startTime, long endTime,
                         int riskScore, RiskLevel riskLevel,
                         IncidentStatus status,
                         List<ActivityRecord> activityRecords,
                         List<IncidentLocation> locationClusters,
                         RiskBreakdown riskBreakdown) {
        this.primaryPlayer    = primaryPlayer;
        this.otherPlayers     = new ArrayList<>();
        this.startTime        = startTime;
        this.endTime          = endTime;
        this.riskScore        = riskScore;
        this.riskLevel        = riskLevel;
        this.status           = status;
        // Both lists are copied, so later changes to the caller's lists do not reach this
        // incident; the getters return these copies, which remain modifiable.
        this.activityRecords  = new ArrayList<>(activityRecords);
        this.locationClusters = new ArrayList<>(locationClusters);
        this.riskBreakdown    = riskBreakdown;
    }

    // ── Getters ──────────────────────────────────────────────────────────────

    public String getIncidentId()              { return incidentId; }
    public void setIncidentId(String id)       { this.incidentId = id; }
    public String getPrimaryPlayer()           { return primaryPlayer; }
    public List<String> getOtherPlayers()      { return otherPlayers; }
    /**
     * Builds a new list on every call, with the primary player first and then the others in
     * insertion order; duplicates are kept.
     */
    public List<String> getAllPlayers() {
        List<String> all = new ArrayList<>();
        all.add(primaryPlayer);
        all.addAll(otherPlayers);
        return all;
    }
    public long getStartTime()                 { return startTime; }
    public long getEndTime()                   { return endTime; }
    /**
     * Clamped at zero, so an end before the start gives 0 rather than a negative length; for
     * example, start 1000 and end 940 gives 0.
     */
    public long getDurationSeconds()           { return Math.max(0, endTime - startTime); }
    public String getFormattedDuration()       { return TimeUtil.formatDuration(getDurationSeconds()); }
    public int getRiskScore()                  { return riskScore; }
    public RiskLevel getRiskLevel()            { return riskLevel; }
    public IncidentStatus getStatus()          { return status; }
    public void setStatus(IncidentStatus s)    { this.status = s; }
    public List<ActivityRecord> getActivityRecords()   { return activityRecords; }
    public List<IncidentLocation> getLocationClusters(){ return locationClusters; }
    public RiskBreakdown getRiskBreakdown()    { return riskBreakdown; }

    public String getRolledBackBy()            { return rolledBackBy; }
    public void setRolledBackBy(String name)   { this.rolledBackBy = name; }
    public long getRolledBackAt()              { return rolledBackAt; }
    public void setRolledBackAt(long time)     { this.rolledBackAt = time; }

    // ── Convenience stats ─────────────────────────────────────────────────────

    public int getBlocksBroken() {
        // Each counter does its own full pass over the records and narrows the long count to int;
        // getEvidence calls all four, so it scans the list four times.
        return (int) activityRecords.stream()
                .filter(r -> r.getActionType() == ActionType.BLOCK_BREAK).count();
    }

    public int getBlocksPlaced() {
        return (int) activityRecords.stream()
                .filter(r -> r.getActionType() == ActionType.BLOCK_PLACE).count();
    }

    public int getContainersAccessed() {
        return (int) activityRecords.stream()
                .filter(r -> r.getActionType() == ActionType.CONTAINER).count();
    }

    public int getExplosions() {
        return (int) activityRecords.stream()
                .filter(r -> r.getActionType() == ActionType.EXPLOSION).count();
    }

    /**
     * A partial rollback counts as already rolled back, just like a full one.
     */
    public boolean isAlreadyRolledBack() {
        return status == IncidentStatus.ROLLED_BACK || status == IncidentStatus.ROLLBACK_PARTIAL;
    }

    /** Formatted evidence list for display. */
    public List<String> getEvidence() {
        // A line is added only for a count above zero: 12 broken and 0 placed gives "✓ 12 blocks
        // broken" and no placed line. With no records, no clusters and zero duration, the list is
        // empty.
        List<String> evidence = new ArrayList<>();
        int broken = getBlocksBroken();
        int placed = getBlocksPlaced();
        int containers = getContainersAccessed();
        int explosions = getExplosions();

        if (broken > 0)    evidence.add("✓ " + broken + " blocks broken");
        if (placed > 0)    evidence.add("✓ " + placed + " blocks placed");
        if (containers > 0)evidence.add("✓ " + containers + " containers accessed");
        if (explosions > 0)evidence.add("✓ " + explosions + " explosions");

        if (!locationClusters.isEmpty()) {
            // Only the first cluster is reported, so which area is named depends on the order in
            // which the constructor received the clusters.
            IncidentLocation primary = locationClusters.get(0);
            evidence.add("✓ " + primary.getActionCount() + " actions concentrated in one area");
        }

        long duration = getDurationSeconds();
        // A zero-length incident (start equal to end, or end before start) gets no burst line.
        if (duration > 0) evidence.add("✓ " + TimeUtil.formatDuration(duration) + " activity burst");

        return evidence;
    }
}
