/*
 * Wraps the plugin's Bukkit configuration as typed getters for scanning, risk scoring, incidents,
 * rollback, multi-player detection, caching, exclusions and the GUI. The constructor loads the
 * file once through reload. Each getter then reads the current in-memory configuration on every
 * call, so a later reload takes effect without rebuilding this object. Every scalar getter
 * supplies its own default for a missing key.
 */
package me.zaltalin.config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.zaltalin.ZaltaLin;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final ZaltaLin plugin;
    /**
     * Replaced as a whole on each reload rather than changed in place; no getter keeps a value
     * read from it.
     */
    private FileConfiguration config;

    public ConfigManager(ZaltaLin plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * The default file is written first so that reloadConfig finds a file on disk on a first run.
     * The field is then refetched, because the object held before reloadConfig no longer reflects
     * the file.
     */
    public void reload() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    // ===== Settings =====
    public boolean isDebug() { return config.getBoolean("settings.debug", false); }

    // ===== Scan Settings =====
    public String getDefaultScanTime() { return config.getString("scan.default-time", "30m"); }
    /**
     * Both durations come back as raw text, such as the default "30m"; nothing here parses or
     * compares them.
     */
    public String getMaxScanTime() { return config.getString("scan.max-time", "24h"); }

    // ===== Risk Thresholds =====
    public int getRiskThresholdLow() { return config.getInt("risk.thresholds.low", 25); }
    /**
     * No check keeps low below medium and medium below high; with the defaults the bounds are 25,
     * 50 and 75.
     */
    public int getRiskThresholdMedium() { return config.getInt("risk.thresholds.medium", 50); }
    public int getRiskThresholdHigh() { return config.getInt("risk.thresholds.high", 75); }

    // ===== Risk Weights =====
    public double getWeightBlocksBroken() { return config.getDouble("risk.weights.blocks-broken", 0.15); }
    /**
     * The six default weights add to 1.00 (0.15 + 0.05 + 0.20 + 0.30 + 0.15 + 0.15), but values
     * taken from the file are neither normalised nor checked.
     */
    public double getWeightBlocksPlaced() { return config.getDouble("risk.weights.blocks-placed", 0.05); }
    public double getWeightContainers() { return config.getDouble("risk.weights.containers", 0.20); }
    public double getWeightExplosions() { return config.getDouble("risk.weights.explosions", 0.30); }
    public double getWeightRapidActivity() { return config.getDouble("risk.weights.rapid-activity", 0.15); }
    public double getWeightValuableBlocks() { return config.getDouble("risk.weights.valuable-blocks", 0.15); }

    /**
     * Builds a new set on each call, so duplicate entries collapse and callers may change the
     * result freely; a missing key gives an empty set.
     */
    public Set<String> getValuableBlocks() {
        return new HashSet<>(config.getStringList("risk.valuable-blocks"));
    }

    // ===== Incident Settings =====
    public boolean isAutoCreateIncident() { return config.getBoolean("incident.auto-create", true); }
    public int getAutoCreateThreshold() { return config.getInt("incident.auto-create-threshold", 75); }

    // ===== Rollback Settings =====
    public boolean isRollbackOnlyIncidentPlayer() { return config.getBoolean("rollback.only-incident-player", true); }
    public int getConfirmationTimeout() { return config.getInt("rollback.confirmation-timeout", 30); }

    // ===== Multi-Player Detection =====
    public boolean isMultiPlayerEnabled() { return config.getBoolean("multi-player.enabled", true); }
    public int getMultiPlayerMaxTimeGap() { return config.getInt("multi-player.max-time-gap", 30); }
    public int getMultiPlayerMaxDistance() { return config.getInt("multi-player.max-distance", 64); }

    // ===== Cache =====
    public boolean isCacheEnabled() { return config.getBoolean("cache.enabled", true); }
    public int getCacheDuration() { return config.getInt("cache.duration", 30); }

    // ===== Exclusions =====
    public List<String> getExcludedPlayers() { return config.getStringList("exclusions.players"); }
    public List<String> getExcludedPermissions() { return config.getStringList("exclusions.permissions"); }

    // ===== GUI =====
    public boolean isGuiEnabled() { return config.getBoolean("gui.enabled", true); }
}
