/*
 * Runs a CoreProtect rollback, or a lookup-only preview, for a GriefIncident, with one call per
 * location cluster. All calls share one time window reaching back past the incident start, the
 * incident's full player list and the optional action filter. Each cluster supplies its own world,
 * center and padded radius. The outcomes for each cluster are tallied into a RollbackResult, whose
 * status depends on how many clusters failed and how many actions came back.
 */
package me.zaltalin.coreprotect;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import me.zaltalin.incident.GriefIncident;
import me.zaltalin.model.IncidentLocation;
import me.zaltalin.util.TimeUtil;

import net.coreprotect.CoreProtectAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class CoreProtectRollback {

    private final CoreProtectHook hook;
    private final Logger logger;

    public CoreProtectRollback(CoreProtectHook hook, Logger logger) {
        this.hook = hook;
        this.logger = logger;
    }

    /**
     * Executes a CoreProtect rollback (or preview) for the given incident.
     * Iterates through all location clusters.
     * @param incident The incident to rollback
     * @param preview If true, only preview (lookup) without executing
     * @param actions The CoreProtect action ids to take (0 removed, 1 placed, 2 interacted), or null for all
     * @return RollbackResult summary
     */
    public RollbackResult executeRollback(GriefIncident incident, boolean preview, List<Integer> actions) {
        CoreProtectAPI api = hook.getAPI();
        if (api == null) {
            return RollbackResult.failure("CoreProtect API is unavailable.");
        }

        // An incident with no clusters fails at once, since there is no location to give
        // CoreProtect.
        if (incident.getLocationClusters().isEmpty()) {
            return RollbackResult.failure("No location clusters found in incident.");
        }

        int totalSuccess = 0;
        int totalFailed = 0;
        StringBuilder details = new StringBuilder();

        // For each location cluster, perform a CoreProtect rollback. CoreProtect's time reaches
        // back from now, so it must cover from now to a minute before the incident's start.
        long durationSeconds = TimeUtil.nowSeconds() - incident.getStartTime() + 60; // +60s buffer
        // For example, with now at 10000 and a start of 9000 the window is 1000 + 60 = 1060
        // seconds. A start more than a minute after now gives a negative value, which the floor
        // raises to 60.
        int timeWindow = (int) Math.max(durationSeconds, 60);

        // The same list of player names restricts every cluster's call.
        List<String> players = new ArrayList<>(incident.getAllPlayers());

        for (IncidentLocation cluster : incident.getLocationClusters()) {
            World world = Bukkit.getWorld(cluster.getWorld());
            // A world that is not loaded counts as one failed cluster, and the loop moves on to
            // the next cluster.
            if (world == null) {
                details.append("World not found: ").append(cluster.getWorld()).append("\n");
                totalFailed++;
                continue;
            }

            Location center = new Location(world, cluster.getCenterX(), cluster.getCenterY(), cluster.getCenterZ());
            // For example, a cluster radius of 12.3 is rounded up to 13 and padded to 18 blocks.
            int radius = (int) Math.ceil(cluster.getRadius()) + 5; // add buffer

            try {
                List<String[]> result;
                if (preview) {
                    // Preview = lookup only
                    result = api.performLookup(
                            timeWindow,
                            players,
                            null,
                            null,
                            null,
                            actions,
                            radius,
                            center
                    );
                } else {
                    // Actual rollback
                    result = api.performRollback(
                            timeWindow,
                            players,
                            null,
                            null,
                            null,
                            actions,
                            radius,
                            center
                    );
                }

                // totalSuccess sums the rows returned across clusters, while totalFailed counts
                // clusters, so the two totals use different units. A null result adds to neither.
                if (result != null) {
                    totalSuccess += result.size();
                    details.append(preview ? "Preview" : "Rollback").append(" in ")
                            .append(cluster.getWorld()).append(": ")
                            .append(result.size()).append(" actions.\n");
                } else {
                    details.append("No result returned for ").append(cluster.getWorld()).append("\n");
                }

            } catch (Exception e) {
                logger.warning("[ZaltaLin] Rollback error for cluster in " + cluster.getWorld() + ": " + e.getMessage());
                totalFailed++;
                details.append("Error in ").append(cluster.getWorld()).append(": ").append(e.getMessage()).append("\n");
            }
        }

        // No failed cluster means SUCCESS, even when zero actions came back. Failures with at
        // least one returned action give PARTIAL, and failures with none give FAILURE.
        if (totalFailed == 0) {
            return RollbackResult.success(totalSuccess, details.toString(), preview);
        } else if (totalSuccess > 0) {
            return RollbackResult.partial(totalSuccess, totalFailed, details.toString(), preview);
        } else {
            // The failure message carries the details gathered for every cluster, including each
            // error text.
            return RollbackResult.failure("All rollback operations failed. " + details);
        }
    }

    /**
     * Represents the result of a rollback operation.
     */
    public static class RollbackResult {
        public enum Status {
            SUCCESS, PARTIAL, FAILURE
        }

        /**
         * All fields are final, and the only way to build a result is through the three factories
         * below.
         */
        private final Status status;
        private final int successCount;
        private final int failedCount;
        private final String details;
        private final boolean wasPreview;

        private RollbackResult(Status status, int successCount, int failedCount, String details, boolean wasPreview) {
            this.status = status;
            this.successCount = successCount;
            this.failedCount = failedCount;
            this.details = details;
            this.wasPreview = wasPreview;
        }

        public static RollbackResult success(int count, String details, boolean preview) {
            return new RollbackResult(Status.SUCCESS, count, 0, details, preview);
        }

        public static RollbackResult partial(int success, int failed, String details, boolean preview) {
            return new RollbackResult(Status.PARTIAL, success, failed, details, preview);
        }

        public static RollbackResult failure(String details) {
            // A failure always reports zero counts and wasPreview false, even when it comes from a
            // preview run.
            return new RollbackResult(Status.FAILURE, 0, 0, details, false);
        }

        public Status getStatus() { return status; }
        public int getSuccessCount() { return successCount; }
        public int getFailedCount() { return failedCount; }
        public String getDetails() { return details; }
        public boolean wasPreview() { return wasPreview; }
        public boolean isSuccess() { return status == Status.SUCCESS; }
        public boolean isPartial() { return status == Status.PARTIAL; }
        public boolean isFailure() { return status == Status.FAILURE; }
    }
}
