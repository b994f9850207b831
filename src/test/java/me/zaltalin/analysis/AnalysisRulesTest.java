/*
 * Checks the analysis rules directly on hand-built ActivityRecord lists: the classifier's mapping,
 * the risk calculator's part scores and level bounds, the detector's window split and size floor,
 * spatial clusters per world, and the timeline's merging of repeats. Only the risk test starts a
 * console session, because the calculator is built from the plugin's config manager.
 */
package me.zaltalin.analysis;

import static me.zaltalin.model.ActionType.BLOCK_BREAK;
import static me.zaltalin.model.ActionType.BLOCK_PLACE;
import static me.zaltalin.model.ActionType.BUTTON;
import static me.zaltalin.model.ActionType.CONTAINER;
import static me.zaltalin.model.ActionType.DOOR;
import static me.zaltalin.model.ActionType.EXPLOSION;
import static me.zaltalin.model.ActionType.INTERACTION;
import static me.zaltalin.model.ActionType.LEVER;
import static me.zaltalin.model.ActionType.SIGN;
import static me.zaltalin.model.ActionType.TRAPDOOR;
import static me.zaltalin.model.ActionType.UNKNOWN;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.zaltalin.ConsoleSession;
import me.zaltalin.model.ActionType;
import me.zaltalin.model.ActivityRecord;
import me.zaltalin.model.IncidentLocation;
import me.zaltalin.model.RiskBreakdown;
import me.zaltalin.model.RiskLevel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that scans rest on: classification, risk, incident windows, clusters and the timeline. */
class AnalysisRulesTest {

    private static ActivityRecord record(long time, ActionType type, String block, String world, int x, int z) {
        return new ActivityRecord("P", time, type, block, world, x, 64, z, type == BLOCK_BREAK);
    }

    /**
     * Builds count records of one type and block at world 0,0, the first at start and each next
     * one step seconds later; a step of 0 puts them all at one instant.
     */
    private static List<ActivityRecord> run(int count, long start, long step, ActionType type, String block) {
        List<ActivityRecord> records = new ArrayList<>();
        for (int i = 0; i < count; i++) records.add(record(start + i * step, type, block, "world", 0, 0));
        return records;
    }

    @Test
    void classifierMapsActionsAndBlocks() {
        ActivityClassifier classifier = new ActivityClassifier();
        // Each case is block, action id and expected type; TNT is an explosion when placed or
        // interacted with but a break when removed, and action 3 is outside the known ids.
        Object[][] cases = {
                {"STONE", 0, BLOCK_BREAK}, {"TNT", 0, BLOCK_BREAK}, {"STONE", 1, BLOCK_PLACE}, {"TNT", 1, EXPLOSION},
                {"TNT", 2, EXPLOSION}, {"CHEST", 2, CONTAINER}, {"BARREL", 2, CONTAINER},
                {"RED_SHULKER_BOX", 2, CONTAINER}, {"OAK_DOOR", 2, DOOR}, {"OAK_TRAPDOOR", 2, TRAPDOOR},
                {"STONE_BUTTON", 2, BUTTON}, {"LEVER", 2, LEVER}, {"OAK_WALL_SIGN", 2, SIGN},
                {"CRAFTING_TABLE", 2, INTERACTION}, {"CHEST", 3, UNKNOWN},
        };
        for (Object[] c : cases) {
            // The row is an empty array of eight, and the message names the case that failed.
            assertEquals(c[2], classifier.classify((String) c[0], (int) c[1], new String[8]), c[0] + " " + c[1]);
        }
    }

    @Test
    void riskWeightsAndLevels(@TempDir Path dir) throws IOException {
        ConsoleSession session = new ConsoleSession(dir).start();
        RiskCalculator calculator = new RiskCalculator(session.plugin().getConfigManager());

        List<ActivityRecord> records = new ArrayList<>(run(5, 0, 120, EXPLOSION, "TNT"));
        records.addAll(run(10, 0, 48, CONTAINER, "CHEST"));
        records.addAll(run(10, 0, 48, BLOCK_BREAK, "DIAMOND_BLOCK"));
        RiskBreakdown slow = calculator.calculate(records);
        // The parts add up: 10 for containers, 30 for explosions and 15 for the diamond blocks
        // give 55, and the spread-out times earn no rapid score.
        assertEquals(List.of(0, 0, 10, 30, 0, 15, 55), List.of(slow.getBlocksBrokenScore(), slow.getBlocksPlacedScore(),
                slow.getContainersScore(), slow.getExplosionsScore(), slow.getRapidActivityScore(),
                slow.getValuableBlocksScore(), slow.getTotalScore()));

        // 500 breaks within one second: full broken and rapid parts.
        RiskBreakdown rapid = calculator.calculate(run(500, 0, 0, BLOCK_BREAK, "STONE"));
        // 500 breaks at one instant score 15 for breaks and 15 for rapid activity, 30 in all.
        assertEquals(List.of(15, 15, 30), List.of(rapid.getBlocksBrokenScore(), rapid.getRapidActivityScore(),
                rapid.getTotalScore()));

        // Below 25 is LOW, 25 is MEDIUM, 50 through 74 is HIGH and 75 is CRITICAL.
        assertEquals(List.of(RiskLevel.LOW, RiskLevel.MEDIUM, RiskLevel.HIGH, RiskLevel.HIGH, RiskLevel.CRITICAL),
                List.of(calculator.getRiskLevel(24), calculator.getRiskLevel(25), calculator.getRiskLevel(50),
                        calculator.getRiskLevel(74), calculator.getRiskLevel(75)));
        session.stop();
    }

    @Test
    void detectorSplitsAfterTenQuietMinutesAndDropsShortWindows() {
        List<ActivityRecord> records = new ArrayList<>(run(10, 0, 1, BLOCK_BREAK, "STONE"));
        records.addAll(run(10, 609, 1, BLOCK_BREAK, "STONE"));   // exactly 600 s later: same window
        records.addAll(run(10, 1219, 1, BLOCK_BREAK, "STONE"));  // 601 s later: a new window
        records.addAll(run(9, 1829, 1, BLOCK_BREAK, "STONE"));   // a new window of 9: dropped
        // Sorting the sizes makes the assertion independent of window order.
        List<Integer> sizes = new IncidentDetector(null).detectWindows(records).stream()
                .map(IncidentDetector.ActivityWindow::size).sorted().toList();
        // Trace: the first two runs join into 20, the third stands alone at 10, and the fourth's 9
        // fall under the minimum.
        assertEquals(List.of(10, 20), sizes);
    }

    @Test
    void clustersByRadiusMinimumSizeAndWorld() {
        // Five points sit at the origin and 64 blocks out along each axis; the sixth, 65 out,
        // stays outside the cluster.
        List<ActivityRecord> records = new ArrayList<>(List.of(
                record(0, BLOCK_BREAK, "STONE", "world", 0, 0), record(0, BLOCK_BREAK, "STONE", "world", 64, 0),
                record(0, BLOCK_BREAK, "STONE", "world", 0, 64), record(0, BLOCK_BREAK, "STONE", "world", -64, 0),
                record(0, BLOCK_BREAK, "STONE", "world", 0, -64), record(0, BLOCK_BREAK, "STONE", "world", 65, 0)));
        // Five nether points in a row form a cluster centred on their middle, x 1002; four end
        // points are too few for any cluster.
        for (int i = 0; i < 5; i++) records.add(record(0, BLOCK_BREAK, "STONE", "world_nether", 1000 + i, 0));
        for (int i = 0; i < 4; i++) records.add(record(0, BLOCK_BREAK, "STONE", "world_the_end", i, 0));

        Map<String, IncidentLocation> clusters = new SpatialAnalyzer().cluster(records).stream()
                .collect(Collectors.toMap(IncidentLocation::getWorld, c -> c));
        assertEquals(2, clusters.size());
        assertEquals(5, clusters.get("world").getActionCount());
        assertEquals(64.0, clusters.get("world").getRadius());
        assertEquals(5, clusters.get("world_nether").getActionCount());
        assertEquals(5.0, clusters.get("world_nether").getRadius());
        assertEquals(1002.0, clusters.get("world_nether").getCenterX());
    }

    @Test
    void timelineCondensesRunsOfTheSameActionWithinFiveSeconds() {
        // Breaks at 0, 4 and 8 s lie within 5 s of each other and merge; the one at 14 is 6 s
        // later and stands alone, and a new block or type starts a new entry.
        List<ActivityRecord> records = new ArrayList<>(run(3, 0, 4, BLOCK_BREAK, "STONE"));
        records.add(record(14, BLOCK_BREAK, "STONE", "world", 0, 0));
        records.add(record(15, BLOCK_BREAK, "DIRT", "world", 0, 0));
        records.add(record(16, CONTAINER, "CHEST", "world", 0, 0));
        List<String> descriptions = new TimelineAnalyzer().buildTimeline(records).stream()
                .map(TimelineAnalyzer.TimelineEntry::description).toList();
        assertEquals(List.of("Broke 3 blocks (STONE)", "Broke STONE", "Broke DIRT", "Accessed CHEST"), descriptions);
    }
}
