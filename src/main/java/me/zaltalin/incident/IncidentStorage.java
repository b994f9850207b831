/*
 * Persists incidents as one flat YAML file each, named after the incident ID, and reads them back
 * as lightweight metadata. IDs combine today's date with a per-day counter. The counters are
 * seeded at construction from the existing filenames, so numbering continues after a restart. save
 * writes summary counts instead of the activity records. loadAll and loadById both parse files
 * through loadMeta, which rejects entries without a valid ID or player and falls back to defaults
 * for bad fields. updateStatus rewrites only the status key of an existing file.
 */
package me.zaltalin.incident;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import me.zaltalin.ZaltaLin;
import me.zaltalin.model.IncidentStatus;
import me.zaltalin.model.RiskLevel;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Persists grief incidents to YAML files in {plugin}/incidents/.
 * Filename: {incidentId}.yml
 */
public class IncidentStorage {

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final File incidentsDir;
    private final Logger logger;

    // Per-day counters for ID generation, keyed by date
    private final Map<String, Integer> dailyCounters = new ConcurrentHashMap<>();

    public IncidentStorage(ZaltaLin plugin) {
        this.incidentsDir = new File(plugin.getDataFolder(), "incidents");
        this.logger = plugin.getLogger();
        // The folder is created before loadDailyCounters lists it.
        if (!incidentsDir.exists()) incidentsDir.mkdirs();
        // Seeds the counters from the files on disk, so if today's highest stored number is 7, the
        // next generated ID ends in 008.
        loadDailyCounters();
    }

    /**
     * Generate the next incident ID for today.
     * Format: SR-YYYYMMDD-NNN
     */
    public synchronized String generateId() {
        // Uses the local date in the system default time zone.
        String date = LocalDate.now().format(DATE_FORMAT);
        // synchronized keeps two callers from reading the same counter and receiving the same ID.
        int counter = dailyCounters.getOrDefault(date, 0) + 1;
        dailyCounters.put(date, counter);
        return String.format("SR-%s-%03d", date, counter);
    }

    /**
     * Save an incident to disk.
     */
    public void save(GriefIncident incident) {
        // An incident that was never registered has no ID and is skipped silently, with nothing
        // written.
        if (incident.getIncidentId() == null) return;

        File file = getFile(incident.getIncidentId());
        YamlConfiguration yaml = new YamlConfiguration();

        yaml.set("id", incident.getIncidentId());
        yaml.set("player", incident.getPrimaryPlayer());
        // Activity records themselves are not stored; only the derived counts and total are.
        // loadMeta reads back just part of these keys.
        yaml.set("other-players", incident.getOtherPlayers());
        yaml.set("start-time", incident.getStartTime());
        yaml.set("end-time", incident.getEndTime());
        yaml.set("risk-score", incident.getRiskScore());
        yaml.set("risk-level", incident.getRiskLevel().name());
        yaml.set("status", incident.getStatus().name());
        yaml.set("rolled-back-by", incident.getRolledBackBy());
        yaml.set("rolled-back-at", incident.getRolledBackAt());
        yaml.set("blocks-broken", incident.getBlocksBroken());
        yaml.set("blocks-placed", incident.getBlocksPlaced());
        yaml.set("containers", incident.getContainersAccessed());
        yaml.set("explosions", incident.getExplosions());
        yaml.set("total-actions", incident.getActivityRecords().size());

        try {
            // Overwrites the whole file. A failure is only logged, so the caller is not told that
            // the save did not happen.
            yaml.save(file);
        } catch (IOException e) {
            logger.warning("[ZaltaLin] Failed to save incident " + incident.getIncidentId() + ": " + e.getMessage());
        }
    }

    /**
     * Load all stored incidents (for /griefscan history).
     * Returns a list of lightweight metadata records (not full activity lists).
     */
    public List<StoredIncidentMeta> loadAll() {
        List<StoredIncidentMeta> result = new ArrayList<>();
        // listFiles returns null if the folder is missing or cannot be read; that case yields an
        // empty list.
        File[] files = incidentsDir.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return result;

        for (File file : files) {
            try {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
                StoredIncidentMeta meta = loadMeta(yaml);
                // A file that fails validation or throws is skipped, so one bad file does not stop
                // the rest from loading.
                if (meta != null) result.add(meta);
            } catch (Exception e) {
                logger.warning("[ZaltaLin] Failed to load incident file " + file.getName() + ": " + e.getMessage());
            }
        }

        // Sort by start time descending (most recent first)
        result.sort((a, b) -> Long.compare(b.startTime(), a.startTime()));
        // Every call reads and parses every file in the folder; there is no cache.
        return result;
    }

    /**
     * Load a specific incident by ID (lightweight metadata).
     */
    public StoredIncidentMeta loadById(String id) {
        // Checking the ID pattern first means only names of the form SR-digits-digits are turned
        // into file paths.
        if (!isValidId(id)) return null;
        File file = getFile(id);
        if (!file.exists()) return null;
        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            return loadMeta(yaml);
        } catch (Exception e) {
            logger.warning("[ZaltaLin] Failed to load incident " + id + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Update only the status field of an incident file.
     */
    public void updateStatus(String id, IncidentStatus status) {
        if (!isValidId(id)) return;
        File file = getFile(id);
        // A missing file is a no-op, so a status update for an unknown ID is lost without any
        // message.
        if (!file.exists()) return;
        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            // The other keys are saved back exactly as they were loaded.
            yaml.set("status", status.name());
            yaml.save(file);
        } catch (IOException e) {
            logger.warning("[ZaltaLin] Failed to update status for " + id + ": " + e.getMessage());
        }
    }

    public boolean isValidId(String id) {
        // Requires exactly eight digits and then exactly three, so an ID whose counter reached
        // four digits would not match.
        return id != null && id.matches("SR-\\d{8}-\\d{3}");
    }

    // ── Private helpers ──────────────────────────────────────────────────────

    private StoredIncidentMeta loadMeta(YamlConfiguration yaml) {
        try {
            String id = yaml.getString("id");
            String player = yaml.getString("player");
            // A missing or blank id or player marks the file as corrupt, and it is skipped.
            if (id == null || id.isBlank() || player == null || player.isBlank()) {
                // Invalid / corrupt entry
                return null;
            }
            if (!isValidId(id)) return null;

            long startTime = yaml.getLong("start-time");
            long endTime = yaml.getLong("end-time");
            // Clamped into 0..100: a stored 150 becomes 100 and -5 becomes 0.
            int riskScore = Math.max(0, Math.min(100, yaml.getInt("risk-score")));

            RiskLevel riskLevel;
            try {
                // Both a missing key and an unrecognised name end up as LOW.
                riskLevel = RiskLevel.valueOf(yaml.getString("risk-level", "LOW"));
            } catch (IllegalArgumentException e) {
                riskLevel = RiskLevel.LOW;
            }

            IncidentStatus status;
            try {
                // Both a missing key and an unrecognised name end up as OPEN.
                status = IncidentStatus.valueOf(yaml.getString("status", "OPEN"));
            } catch (IllegalArgumentException e) {
                status = IncidentStatus.OPEN;
            }

            String rolledBackBy = yaml.getString("rolled-back-by");
            // A missing key gives 0, the same value save writes for an incident that was never
            // rolled back.
            long rolledBackAt = yaml.getLong("rolled-back-at");
            int totalActions = Math.max(0, yaml.getInt("total-actions"));

            return new StoredIncidentMeta(id, player, startTime, endTime, riskScore,
                    riskLevel, status, rolledBackBy, rolledBackAt, totalActions);
        } catch (Exception e) {
            // Any other parse failure is treated like a corrupt entry and reported as null,
            // without logging.
            return null;
        }
    }

    private File getFile(String id) {
        return new File(incidentsDir, id + ".yml");
    }

    private void loadDailyCounters() {
        File[] files = incidentsDir.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return;

        for (File file : files) {
            String name = file.getName().replace(".yml", "");
            if (name.matches("SR-\\d{8}-\\d{3}")) {
                // Splitting on "-" gives SR, the date and the counter, in that order.
                String[] parts = name.split("-");
                String date = parts[1];
                int counter = Integer.parseInt(parts[2]);
                // Keeps the highest counter found for each date, whatever order the files are
                // listed in.
                dailyCounters.merge(date, counter, Math::max);
            }
        }
    }

    /**
     * Lightweight record for stored incident metadata — no full activity list.
     */
    public record StoredIncidentMeta(
            String id,
            String player,
            long startTime,
            long endTime,
            int riskScore,
            RiskLevel riskLevel,
            IncidentStatus status,
            String rolledBackBy,
            long rolledBackAt,
            int totalActions
    ) {}
}
