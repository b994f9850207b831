/*
 * Fetches CoreProtect history, either for one player or for everyone within a radius of a point,
 * and turns each raw row into an ActivityRecord. Both lookups take the API from the hook on every
 * call, pass each row through parseRow, and drop rows that fail to parse. parseRow in turn asks
 * the ActivityClassifier to choose the ActionType. Failures never propagate: an unavailable API, a
 * null result or an exception all end in a possibly empty list.
 */
package me.zaltalin.coreprotect;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import me.zaltalin.analysis.ActivityClassifier;
import me.zaltalin.model.ActionType;
import me.zaltalin.model.ActivityRecord;

import net.coreprotect.CoreProtectAPI;

import org.bukkit.Location;

public class CoreProtectLookup {

    private final CoreProtectHook hook;
    private final ActivityClassifier classifier;
    private final Logger logger;

    public CoreProtectLookup(CoreProtectHook hook, ActivityClassifier classifier, Logger logger) {
        this.hook = hook;
        this.classifier = classifier;
        this.logger = logger;
    }

    /**
     * Performs a CoreProtect lookup by player name for the given time window.
     * @param playerName Player name
     * @param timeSeconds Time window in seconds
     * @return List of ActivityRecord objects
     */
    public List<ActivityRecord> lookupPlayer(String playerName, int timeSeconds) {
        // Created before any check so that every exit path returns a list, never null.
        List<ActivityRecord> results = new ArrayList<>();
        CoreProtectAPI api = hook.getAPI();
        if (api == null) {
            logger.warning("[ZaltaLin] CoreProtect API unavailable during lookup.");
            return results;
        }

        try {
            List<String> users = new ArrayList<>();
            users.add(playerName);

            // Lookup all changes by this player within the time window
            List<String[]> rawData = api.performLookup(
                    timeSeconds,
                    users,
                    null,
                    null,
                    null,
                    null,
                    0,
                    null
            );

            // A null result from CoreProtect is treated the same as no matches.
            if (rawData == null) return results;

            for (String[] row : rawData) {
                ActivityRecord record = parseRow(api, row);
                if (record != null) {
                    results.add(record);
                }
            }
        } catch (Exception e) {
            // Only the message is logged; records collected before the exception stay in the
            // returned list.
            logger.warning("[ZaltaLin] Error during CoreProtect lookup for " + playerName + ": " + e.getMessage());
        }

        return results;
    }

    /**
     * Performs a lookup near a location for all players.
     */
    public List<ActivityRecord> lookupRadius(Location center, int radius, int timeSeconds) {
        List<ActivityRecord> results = new ArrayList<>();
        CoreProtectAPI api = hook.getAPI();
        // Unlike lookupPlayer, an unavailable API here returns the empty list without logging
        // anything.
        if (api == null) return results;

        try {
            // Null users leave the players unrestricted, while radius and center limit the area;
            // timeSeconds still reaches back from now.
            List<String[]> rawData = api.performLookup(
                    timeSeconds,
                    null,
                    null,
                    null,
                    null,
                    null,
                    radius,
                    center
            );

            if (rawData == null) return results;

            for (String[] row : rawData) {
                ActivityRecord record = parseRow(api, row);
                if (record != null) {
                    results.add(record);
                }
            }
        } catch (Exception e) {
            logger.warning("[ZaltaLin] Error during radius lookup: " + e.getMessage());
        }

        return results;
    }

    /**
     * Returns null for any row that cannot become a record, including when parsing throws.
     */
    private ActivityRecord parseRow(CoreProtectAPI api, String[] row) {
        // Rows with fewer than eight fields are dropped before CoreProtect is asked to parse them.
        if (row == null || row.length < 8) return null;

        try {
            CoreProtectAPI.ParseResult result = api.parseResult(row);
            if (result == null) return null;

            long timestamp = result.getTime();
            String player = result.getPlayer();
            int action = result.getActionId();

            // The material's enum name is upper-cased, and a row with no type becomes "UNKNOWN"; a
            // missing world likewise becomes "unknown" below.
            String blockType = result.getType() != null ? result.getType().name().toUpperCase() : "UNKNOWN";

            int x = result.getX();
            int y = result.getY();
            int z = result.getZ();
            String worldName = result.worldName() != null ? result.worldName() : "unknown";

            boolean isRemoval = (action == 0); // 0 = removed

            // The classifier gets the raw row as well as the parsed block type and action id.
            ActionType actionType = classifier.classify(blockType, action, row);

            return new ActivityRecord(player, timestamp, actionType,
                    blockType, worldName, x, y, z, isRemoval);

        } catch (Exception e) {
            return null;
        }
    }
}
