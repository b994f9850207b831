package me.zaltalin.incident;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import me.zaltalin.model.IncidentStatus;

/**
 * Central incident registry — handles lookup, status tracking, and persistence coordination.
 */
public class IncidentManager {

    private final IncidentStorage storage;
    /**
     * Concurrent map so incidents can be registered and looked up from different threads. Entries
     * stay until evict is called.
     */
    private final Map<String, GriefIncident> activeIncidents = new ConcurrentHashMap<>();

    public IncidentManager(IncidentStorage storage) {
        this.storage = storage;
    }

    /**
     * Register a newly detected incident and persist it.
     *
     * @return the same incident, with its assigned ID set
     */
    public GriefIncident register(GriefIncident incident) {
        // The ID must be set before save, because storage.save silently skips incidents with a
        // null ID.
        String id = storage.generateId();
        incident.setIncidentId(id);
        activeIncidents.put(id, incident);
        storage.save(incident);
        return incident;
    }

    /**
     * Look up an active incident by its ID.
     * Returns empty if not in memory (it may be persisted — use getStoredMeta for that).
     */
    public Optional<GriefIncident> getById(String id) {
        return Optional.ofNullable(activeIncidents.get(id));
    }

    /**
     * Find active incidents for a player, highest risk first.
     */
    public List<GriefIncident> getByPlayer(String playerName) {
        List<GriefIncident> result = new ArrayList<>();
        for (GriefIncident i : activeIncidents.values()) {
            // Matches only the primary player, ignoring case. Other players in an incident are not
            // matched.
            if (i.getPrimaryPlayer().equalsIgnoreCase(playerName)) {
                result.add(i);
            }
        }
        // Sorted by risk, highest first. Ties keep the map's iteration order, which is arbitrary.
        result.sort((a, b) -> Integer.compare(b.getRiskScore(), a.getRiskScore()));
        return result;
    }

    /**
     * Update incident status and persist.
     */
    public void updateStatus(String id, IncidentStatus status) {
        GriefIncident incident = activeIncidents.get(id);
        if (incident != null) {
            incident.setStatus(status);
            // Rewrites the whole file from the in-memory incident, including the new status.
            storage.save(incident);
        } else {
            // Incident may have been evicted — update file directly
            storage.updateStatus(id, status);
        }
    }

    /**
     * Load recent incident history (last N, from storage).
     */
    public List<IncidentStorage.StoredIncidentMeta> getHistory(int limit) {
        List<IncidentStorage.StoredIncidentMeta> all = storage.loadAll();
        // Newest first, because loadAll sorts by start time. Returns a view of a freshly loaded
        // list, and limit must not be negative.
        return all.subList(0, Math.min(limit, all.size()));
    }

    /**
     * Load a specific stored incident by ID.
     */
    public IncidentStorage.StoredIncidentMeta getStoredMeta(String id) {
        return storage.loadById(id);
    }

    /**
     * Validate incident ID format.
     */
    public boolean isValidId(String id) {
        return storage.isValidId(id);
    }

    /**
     * Evict an incident from the active cache.
     */
    public void evict(String id) {
        activeIncidents.remove(id);
    }

    /**
     * All current active incidents (in-memory).
     */
    public Collection<GriefIncident> getAllActive() {
        // Read-only live view that reflects later registrations and evictions.
        return Collections.unmodifiableCollection(activeIncidents.values());
    }

    /**
     * Returns the most recent N incident IDs.
     */
    public List<String> getRecentIncidentIds(int limit) {
        // Reads every incident file from disk on each call.
        List<IncidentStorage.StoredIncidentMeta> history = getHistory(limit);
        List<String> ids = new ArrayList<>();
        for (IncidentStorage.StoredIncidentMeta m : history) {
            ids.add(m.id());
        }
        return ids;
    }
}
