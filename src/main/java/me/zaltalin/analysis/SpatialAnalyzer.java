package me.zaltalin.analysis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.zaltalin.model.ActivityRecord;
import me.zaltalin.model.IncidentLocation;
import me.zaltalin.util.LocationUtil;

/**
 * Groups block activity records into spatial clusters to detect
 * where on the map a player caused the most damage.
 *
 * Algorithm: simple seed-based clustering — each cluster takes the first
 * remaining record and gathers all records within a fixed 2D radius of it.
 */
public class SpatialAnalyzer {

    /** Distance in blocks from the seed within which an action joins its cluster. */
    private static final double CLUSTER_RADIUS = 64.0;

    /** Minimum actions in a cluster to qualify as a meaningful hotspot. */
    private static final int MIN_CLUSTER_SIZE = 5;

    /**
     * Partitions activity records into spatial clusters.
     * Each cluster represents an area where the player acted with concentration.
     *
     * @param records list of activity records (can span multiple worlds)
     * @return list of IncidentLocation objects, one per cluster, sorted by action count desc
     */
    public List<IncidentLocation> cluster(List<ActivityRecord> records) {
        if (records.isEmpty()) return Collections.emptyList();

        // Group records by world
        Map<String, List<ActivityRecord>> byWorld = new LinkedHashMap<>();
        for (ActivityRecord r : records) {
            // Records with a null world are grouped under "unknown". Clusters never span two
            // worlds.
            String world = (r.getWorldName() != null) ? r.getWorldName() : "unknown";
            byWorld.computeIfAbsent(world, k -> new ArrayList<>()).add(r);
        }

        List<IncidentLocation> clusters = new ArrayList<>();
        for (Map.Entry<String, List<ActivityRecord>> entry : byWorld.entrySet()) {
            clusters.addAll(clusterWorld(entry.getKey(), entry.getValue()));
        }

        // Sort largest clusters first
        clusters.sort((a, b) -> Integer.compare(b.getActionCount(), a.getActionCount()));
        return clusters;
    }

    private List<IncidentLocation> clusterWorld(String world, List<ActivityRecord> records) {
        List<IncidentLocation> result = new ArrayList<>();
        List<ActivityRecord> remaining = new ArrayList<>(records);

        while (!remaining.isEmpty()) {
            // Seed cluster from first remaining record
            ActivityRecord seed = remaining.remove(0);
            List<ActivityRecord> clusterRecords = new ArrayList<>();
            clusterRecords.add(seed);

            // Gather all records within CLUSTER_RADIUS of the seed
            Iterator<ActivityRecord> it = remaining.iterator();
            while (it.hasNext()) {
                ActivityRecord candidate = it.next();
                double dist = LocationUtil.distance2D(
                        seed.getBlockX(), seed.getBlockZ(),
                        candidate.getBlockX(), candidate.getBlockZ()
                );
                // The radius is inclusive, and the Y coordinate is ignored.
                if (dist <= CLUSTER_RADIUS) {
                    clusterRecords.add(candidate);
                    it.remove();
                }
            }

            // Discard tiny clusters (stray actions)
            if (clusterRecords.size() < MIN_CLUSTER_SIZE) {
                continue;
            }

            double[] centroid = LocationUtil.centroid(clusterRecords);
            if (centroid == null) continue;

            // The horizontal radius uses centroid elements 0 and 2, the same pair of axes used for
            // gathering. It is floored at 5 blocks below.
            double radius = LocationUtil.maxRadius(clusterRecords, centroid[0], centroid[2]);

            result.add(new IncidentLocation(
                    world,
                    centroid[0], centroid[1], centroid[2],
                    Math.max(radius, 5.0), // floor radius at 5 blocks
                    clusterRecords
            ));
        }

        return result;
    }

    /**
     * Returns a concentration score for the records.
     * High score = most actions in one tight area (concentrated grief).
     * Low score = actions spread across the map.
     *
     * Returns a normalized value 0.0-1.0 where 1.0 is fully concentrated.
     */
    public double concentrationScore(List<ActivityRecord> records) {
        // The denominator counts every record, including those in discarded small clusters. For
        // example, 100 records whose largest cluster holds 60 score 0.6. If no cluster reaches 5
        // records, the score is 0.
        if (records.size() < 2) return 0.0;
        List<IncidentLocation> clusters = cluster(records);
        if (clusters.isEmpty()) return 0.0;

        int maxClusterSize = clusters.stream().mapToInt(IncidentLocation::getActionCount).max().orElse(0);
        return (double) maxClusterSize / records.size();
    }
}
