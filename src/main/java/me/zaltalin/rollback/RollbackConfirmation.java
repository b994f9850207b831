package me.zaltalin.rollback;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages rollback confirmation tokens per player.
 * Ensures players explicitly confirm before any rollback executes.
 */
public class RollbackConfirmation {

    /**
     * One slot per UUID. A new register replaces the earlier incident and restarts its clock.
     */
    private final Map<UUID, PendingConfirmation> pending = new ConcurrentHashMap<>();
    private final int timeoutSeconds;

    public RollbackConfirmation(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }


    // Registers a pending rollback confirmation for a player, of the given CoreProtect action ids
    // (null for all)
    public void register(UUID playerId, String incidentId, List<Integer> actions) {
        pending.put(playerId, new PendingConfirmation(incidentId, System.currentTimeMillis(), actions));
    }

    // The action ids of the pending confirmation, or null for all
    public List<Integer> getActions(UUID playerId) {
        PendingConfirmation conf = pending.get(playerId);
        return conf == null ? null : conf.actions();
    }


    // Returns the pending incident ID if confirmation is still valid, else null
    public String getPending(UUID playerId) {
        PendingConfirmation conf = pending.get(playerId);
        if (conf == null) return null;

        // Expired entries are only dropped when looked up here or consumed; nothing else sweeps
        // them.
        if (isExpired(conf)) {
            pending.remove(playerId);
            return null;
        }

        return conf.incidentId();
    }


    // Consumes (removes) the pending confirmation for a player
    public String consume(UUID playerId) {
        // Removed before the expiry check, so the entry is gone whether it was valid, expired, or
        // rejected by the caller afterwards.
        PendingConfirmation conf = pending.remove(playerId);
        if (conf == null) return null;

        if (isExpired(conf)) {
            return null;
        }

        return conf.incidentId();
    }


    // Cancels any pending confirmation for a player
    public void cancel(UUID playerId) {
        pending.remove(playerId);
    }


    // Checks whether a player has a pending rollback confirmation
    public boolean hasPending(UUID playerId) {
        return getPending(playerId) != null;
    }


    private boolean isExpired(PendingConfirmation conf) {
        long elapsed = System.currentTimeMillis() - conf.registeredAt();
        // Strictly greater, so an entry is still valid at exactly timeoutSeconds. The long literal
        // keeps the product from overflowing int.
        return elapsed > (timeoutSeconds * 1000L);
    }

    public int getRemainingSeconds(UUID playerId) {
        PendingConfirmation conf = pending.get(playerId);
        if (conf == null || isExpired(conf)) return 0;
        // Whole seconds, floored: with a 30s timeout and 12.7s elapsed this gives 18. Right after
        // register it gives the full timeout.
        long elapsed = (System.currentTimeMillis() - conf.registeredAt()) / 1000;
        return (int) Math.max(0, timeoutSeconds - elapsed);
    }

    private record PendingConfirmation(String incidentId, long registeredAt, List<Integer> actions) {}
}
