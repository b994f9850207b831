package me.zaltalin.analysis;

import java.util.List;
import java.util.Set;

import me.zaltalin.config.ConfigManager;
import me.zaltalin.model.ActivityRecord;
import me.zaltalin.model.RiskBreakdown;
import me.zaltalin.model.RiskLevel;

/**
 * Calculates a risk score (0-100) from a list of activity records.
 *
 * Scoring factors (each normalized to 0-1, then multiplied by its share of the
 * total weight and scaled to 100):
 *   blocks_broken   full at 500 blocks
 *   blocks_placed   full at 1000 blocks
 *   containers      full at 20 container accesses
 *   explosions      full at 5 explosions
 *   rapid_activity  full at 200 actions per minute
 *   valuable_blocks full at 10 valuable blocks broken
 */
public class RiskCalculator {

    private final ConfigManager config;

    public RiskCalculator(ConfigManager config) {
        this.config = config;
    }

    /**
     * Calculates a RiskBreakdown from the given list of activity records.
     * No DB calls.
     *
     * @param records filtered list of activity for one incident window
     * @return populated RiskBreakdown with total score computed
     */
    public RiskBreakdown calculate(List<ActivityRecord> records) {
        RiskBreakdown breakdown = new RiskBreakdown();

        // Empty input returns a new breakdown with its own default values and skips the config
        // reads.
        if (records.isEmpty()) {
            return breakdown;
        }

        Set<String> valuableBlocks = config.getValuableBlocks();
        int blocksBroken = 0;
        int blocksPlaced = 0;
        int containers = 0;
        int explosions = 0;
        int valuableCount = 0;

        // Count record types in a single pass
        for (ActivityRecord r : records) {
            switch (r.getActionType()) {
                case BLOCK_BREAK -> {
                    blocksBroken++;
                    // A valuable break is also counted in blocksBroken, so it raises two
                    // components.
                    if (valuableBlocks.contains(r.getBlockType())) valuableCount++;
                }
                case BLOCK_PLACE -> blocksPlaced++;
                case CONTAINER -> containers++;
                case EXPLOSION -> explosions++;
                default -> {}
            }
        }

        // Normalized rapid activity score (0-1)
        double rapidActivityScore = calculateRapidActivityScore(records);

        // Weighted component scores
        double wBroken = config.getWeightBlocksBroken();
        double wPlaced = config.getWeightBlocksPlaced();
        double wContainers = config.getWeightContainers();
        double wExplosions = config.getWeightExplosions();
        double wRapid = config.getWeightRapidActivity();
        double wValuable = config.getWeightValuableBlocks();

        // Total weight for normalization
        double totalWeight = wBroken + wPlaced + wContainers + wExplosions + wRapid + wValuable;
        // A zero or negative weight sum falls back to 1.0 to avoid dividing by zero.
        if (totalWeight <= 0) totalWeight = 1.0;

        // Individual component scores (each 0-1 before weighting, capped at 100 after)
        int brokenScore = (int) Math.min(100, normalizeBlocks(blocksBroken) * (wBroken / totalWeight) * 100);
        int placedScore = (int) Math.min(100, normalizePlaced(blocksPlaced) * (wPlaced / totalWeight) * 100);
        int containerScore = (int) Math.min(100, normalizeContainers(containers) * (wContainers / totalWeight) * 100);
        int explosionScore = (int) Math.min(100, normalizeExplosions(explosions) * (wExplosions / totalWeight) * 100);
        int rapidScore = (int) Math.min(100, rapidActivityScore * (wRapid / totalWeight) * 100);
        int valuableScore = (int) Math.min(100, normalizeValuable(valuableCount) * (wValuable / totalWeight) * 100);

        breakdown.setBlocksBrokenScore(brokenScore);
        breakdown.setBlocksPlacedScore(placedScore);
        breakdown.setContainersScore(containerScore);
        breakdown.setExplosionsScore(explosionScore);
        breakdown.setRapidActivityScore(rapidScore);
        breakdown.setValuableBlocksScore(valuableScore);
        breakdown.recalculateTotal();

        return breakdown;
    }

    /**
     * Maps a total risk score (0-100) to a RiskLevel using configured thresholds.
     */
    public RiskLevel getRiskLevel(int score) {
        return RiskLevel.fromScore(
                score,
                config.getRiskThresholdLow(),
                config.getRiskThresholdMedium(),
                config.getRiskThresholdHigh()
        );
    }

    // ─── Normalization helpers ────────────────────────────────────────────────

    /** 500+ block breaks = full score */
    private double normalizeBlocks(int count) {
        return Math.min(1.0, count / 500.0);
    }

    /** 1000+ block placements = full score */
    private double normalizePlaced(int count) {
        return Math.min(1.0, count / 1000.0);
    }

    /** 20+ container accesses = full score */
    private double normalizeContainers(int count) {
        return Math.min(1.0, count / 20.0);
    }

    /** 5+ explosions = full score */
    private double normalizeExplosions(int count) {
        return Math.min(1.0, count / 5.0);
    }

    /** 10+ valuable blocks broken = full score */
    private double normalizeValuable(int count) {
        return Math.min(1.0, count / 10.0);
    }

    /**
     * Calculates rapid activity score using actions-per-minute over the full record window.
     * 200 actions per minute = full score.
     */
    private double calculateRapidActivityScore(List<ActivityRecord> records) {
        // With fewer than two records there is no time span to measure, so the score is 0.
        if (records.size() < 2) return 0.0;

        long minTime = Long.MAX_VALUE;
        long maxTime = Long.MIN_VALUE;
        for (ActivityRecord r : records) {
            if (r.getTimestamp() < minTime) minTime = r.getTimestamp();
            if (r.getTimestamp() > maxTime) maxTime = r.getTimestamp();
        }

        long durationSeconds = maxTime - minTime;
        // Identical timestamps count as 1 s. Ten records in one second therefore give 600 apm,
        // which is a full score.
        if (durationSeconds <= 0) durationSeconds = 1;

        // For example, 100 records over 60 s give 100 apm, which scores 0.5.
        double actionsPerMinute = ((double) records.size() / durationSeconds) * 60.0;
        // 200 actions/min = full score
        return Math.min(1.0, actionsPerMinute / 200.0);
    }
}
