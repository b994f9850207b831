package me.zaltalin.analysis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import me.zaltalin.config.ConfigManager;
import me.zaltalin.coreprotect.CoreProtectLookup;
import me.zaltalin.incident.GriefIncident;
import me.zaltalin.model.ActivityRecord;
import me.zaltalin.model.IncidentLocation;
import me.zaltalin.model.IncidentStatus;
import me.zaltalin.model.RiskBreakdown;
import me.zaltalin.model.RiskLevel;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Central analysis engine. Queries CoreProtect for a player's activity,
 * splits it into incidents, calculates risk scores, and returns
 * GriefIncident objects.
 *
 * Performance notes:
 * - Built incidents are cached in memory per player and lookback when caching is enabled.
 * - Risk calculations work purely on the record list (no DB calls).
 * - DB I/O is isolated to the CoreProtectLookup layer.
 */
public class GriefAnalyzer {

    private final CoreProtectLookup lookup;
    private final ActivityClassifier classifier;
    private final RiskCalculator riskCalculator;
    private final IncidentDetector incidentDetector;
    private final SpatialAnalyzer spatialAnalyzer;
    private final TimelineAnalyzer timelineAnalyzer;
    private final ConfigManager config;
    private final Logger logger;

    // In-memory scan cache: lower-cased playerName -> (cached results, creation time, lookbackSeconds)
    private final Map<String, CacheEntry> cache = new ConcurrentHashMap<>();

    public GriefAnalyzer(CoreProtectLookup lookup, ActivityClassifier classifier,
                         RiskCalculator riskCalculator, IncidentDetector incidentDetector,
                         SpatialAnalyzer spatialAnalyzer, TimelineAnalyzer timelineAnalyzer,
                         ConfigManager config, Logger logger) {
        this.lookup = lookup;
        this.classifier = classifier;
        this.riskCalculator = riskCalculator;
        this.incidentDetector = incidentDetector;
        this.spatialAnalyzer = spatialAnalyzer;
        this.timelineAnalyzer = timelineAnalyzer;
        this.config = config;
        this.logger = logger;
    }

    /**
     * Performs a full analysis for the given player over the specified lookback period.
     * Results may be cached for performance.
     *
     * @param playerName      target player to scan
     * @param lookbackSeconds how many seconds of history to examine
     * @return list of detected GriefIncidents (may be empty)
     */
    public List<GriefIncident> analyze(String playerName, int lookbackSeconds) {
        // Check cache
        if (config.isCacheEnabled()) {
            // The key holds only the player name; a fresh hit counts only for the lookbackSeconds
            // it was built with.
            CacheEntry cached = cache.get(playerName.toLowerCase());
            // The cache duration is in minutes. Multiplying by 60L turns it into seconds as a
            // long, and isExpired then turns seconds into milliseconds. For example, 5 minutes
            // becomes 300 s, which is 300000 ms.
            if (cached != null && cached.lookbackSeconds == lookbackSeconds
                    && !cached.isExpired(config.getCacheDuration() * 60L)) {
                // This is the same list instance stored in the cache, shared by every caller until
                // it expires.
                return cached.incidents;
            }
        }

        // Query CoreProtect
        List<ActivityRecord> records = lookup.lookupPlayer(playerName, lookbackSeconds);
        // An empty lookup is not cached, so repeated scans of an inactive player query CoreProtect
        // each time.
        if (records.isEmpty()) {
            return Collections.emptyList();
        }

        // Build incidents
        List<GriefIncident> incidents = buildIncidents(playerName, records, lookbackSeconds);

        // Cache results
        if (config.isCacheEnabled()) {
            cache.put(playerName.toLowerCase(), new CacheEntry(incidents, lookbackSeconds));
        }

        return incidents;
    }

    private List<GriefIncident> buildIncidents(String playerName,
                                                List<ActivityRecord> allRecords,
                                                int lookbackSeconds) {
        // Windows below the detector's minimum size are dropped. Records can therefore still yield
        // an empty incident list, and that empty list does get cached.
        List<IncidentDetector.ActivityWindow> windows = incidentDetector.detectWindows(allRecords);
        List<GriefIncident> incidents = new ArrayList<>();

        for (IncidentDetector.ActivityWindow window : windows) {
            List<ActivityRecord> records = window.getRecords();
            // Risk is scored per window, not over the whole lookup, so each incident has its own
            // breakdown.
            RiskBreakdown breakdown = riskCalculator.calculate(records);
            int score = breakdown.getTotalScore();
            RiskLevel level = riskCalculator.getRiskLevel(score);

            List<IncidentLocation> clusters = spatialAnalyzer.cluster(records);

            GriefIncident incident = new GriefIncident(
                    playerName,
                    window.getStartTime(),
                    window.getEndTime(),
                    score,
                    level,
                    IncidentStatus.OPEN,
                    records,
                    clusters,
                    breakdown
            );
            if (config.isMultiPlayerEnabled()) {
                addOtherPlayers(incident, lookbackSeconds);
            }
            incidents.add(incident);
        }

        // Sort by risk score descending
        incidents.sort((a, b) -> Integer.compare(b.getRiskScore(), a.getRiskScore()));
        return incidents;
    }

    /**
     * Adds every other player who acted within max-distance blocks of one of the incident's
     * clusters, in its world, and within max-time-gap seconds of the incident's window.
     */
    private void addOtherPlayers(GriefIncident incident, int lookbackSeconds) {
        int gap = config.getMultiPlayerMaxTimeGap();
        for (IncidentLocation cluster : incident.getLocationClusters()) {
            World world = Bukkit.getWorld(cluster.getWorld());
            if (world == null) continue;
            Location center = new Location(world, cluster.getCenterX(), cluster.getCenterY(), cluster.getCenterZ());
            for (ActivityRecord r : lookup.lookupRadius(center, config.getMultiPlayerMaxDistance(), lookbackSeconds)) {
                String other = r.getPlayer();
                if (other == null || other.equalsIgnoreCase(incident.getPrimaryPlayer())
                        || r.getTimestamp() < incident.getStartTime() - gap
                        || r.getTimestamp() > incident.getEndTime() + gap
                        || incident.getOtherPlayers().stream().anyMatch(other::equalsIgnoreCase)) {
                    continue;
                }
                incident.getOtherPlayers().add(other);
            }
        }
    }

    // ─── Quick Analysis ──────────────────────────────────────────────────────

    /**
     * Counts the actions in the given records by type, without the full
     * GriefIncident construction.
     */
    public ActivitySummary summarize(List<ActivityRecord> records) {
        // Counts by type only. DOOR, BUTTON, LEVER and TRAPDOOR count as interactions, and any
        // other type is counted nowhere. blockBreakCounts keeps the order in which block types
        // first appear.
        int broken = 0;
        int placed = 0;
        int containers = 0;
        int explosions = 0;
        int interactions = 0;
        Map<String, Integer> blockBreakCounts = new LinkedHashMap<>();

        for (ActivityRecord r : records) {
            switch (r.getActionType()) {
                case BLOCK_BREAK -> {
                    broken++;
                    blockBreakCounts.merge(r.getBlockType(), 1, Integer::sum);
                }
                case BLOCK_PLACE -> placed++;
                case CONTAINER -> containers++;
                case EXPLOSION -> explosions++;
                case INTERACTION, DOOR, BUTTON, LEVER, TRAPDOOR -> interactions++;
                default -> {}
            }
        }

        return new ActivitySummary(broken, placed, containers, explosions, interactions, blockBreakCounts);
    }

    /** Invalidates the cache entry for the specified player. */
    public void invalidateCache(String playerName) {
        // Uses the same lower-cased key as analyze, so any capitalisation of the name clears the
        // entry.
        cache.remove(playerName.toLowerCase());
    }

    /** Clears the entire analysis cache. */
    public void clearCache() {
        cache.clear();
    }

    // ─── Inner types ─────────────────────────────────────────────────────────

    public record ActivitySummary(
            int blocksBroken,
            int blocksPlaced,
            int containers,
            int explosions,
            int interactions,
            Map<String, Integer> blockBreakCounts
    ) {}

    /**
     * Holds one player's scan result together with the wall-clock time it was built.
     */
    private static class CacheEntry {
        final List<GriefIncident> incidents;
        final long createdAt;
        final int lookbackSeconds;

        CacheEntry(List<GriefIncident> incidents, int lookbackSeconds) {
            this.incidents = incidents;
            this.lookbackSeconds = lookbackSeconds;
            this.createdAt = System.currentTimeMillis();
        }

        boolean isExpired(long maxAgeSeconds) {
            // The comparison is strict, so an entry exactly at maximum age is still valid. A zero
            // duration expires an entry once a millisecond has passed.
            return (System.currentTimeMillis() - createdAt) > (maxAgeSeconds * 1000);
        }
    }
}
