/*
 * Drives an incident rollback in two steps. A preview or initiate call shows what would be undone
 * and records a per-sender confirmation. A confirm call then checks permission, consumes that
 * confirmation and runs the CoreProtect rollback. Confirmations are keyed by the player's UUID,
 * with one shared key for every non-player sender, and hold the incident id plus an optional list
 * of action ids. The rollback runs as a Bukkit task; its result sets the incident status, informs
 * the sender and appends an entry to audit.log.
 */
package me.zaltalin.rollback;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Logger;

import me.zaltalin.analysis.GriefAnalyzer;
import me.zaltalin.coreprotect.CoreProtectRollback;
import me.zaltalin.incident.GriefIncident;
import me.zaltalin.incident.IncidentManager;
import me.zaltalin.message.MessageManager;
import me.zaltalin.model.IncidentStatus;
import me.zaltalin.util.PermissionUtil;
import me.zaltalin.util.TimeUtil;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Orchestrates the full rollback flow:
 * detect → summarize → preview → confirm → rollback → audit log.
 */
public class RollbackManager {

    private final IncidentManager incidentManager;
    private final CoreProtectRollback coreProtectRollback;
    private final RollbackConfirmation confirmation;
    private final RollbackPreview preview;
    private final MessageManager messages;
    private final GriefAnalyzer analyzer;
    private final Plugin plugin;
    private final File auditLogFile;
    private final Logger logger;

    public RollbackManager(IncidentManager incidentManager,
                           CoreProtectRollback coreProtectRollback,
                           RollbackConfirmation confirmation,
                           RollbackPreview preview,
                           MessageManager messages,
                           GriefAnalyzer analyzer,
                           Plugin plugin,
                           Logger logger) {
        this.incidentManager = incidentManager;
        this.coreProtectRollback = coreProtectRollback;
        this.confirmation = confirmation;
        this.preview = preview;
        this.messages = messages;
        this.analyzer = analyzer;
        this.plugin = plugin;
        this.logger = logger;
        // The file is only named here; FileWriter creates it on the first audit write, and if the
        // data folder does not exist that write fails and is only logged.
        this.auditLogFile = new File(plugin.getDataFolder(), "audit.log");
    }


    // Initiates a rollback preview and registers confirmation
    public void initiatePreview(CommandSender sender, String incidentId) {
        Optional<GriefIncident> opt = incidentManager.getById(incidentId);
        if (opt.isEmpty()) {
            messages.sendError(sender, "Incident not found: " + incidentId
                + ". Use /griefscan <player> to scan first.");
            return;
        }

        GriefIncident incident = opt.get();

        if (incident.isAlreadyRolledBack()) {
            messages.sendError(sender, "This incident has already been rolled back.");
            return;
        }

        // The status becomes PREVIEW before anything is shown; the preview itself only sends text.
        incidentManager.updateStatus(incidentId, IncidentStatus.PREVIEW);
        preview.showPreview(sender, incident);

        // Each player gets a separate confirmation slot, but every other sender shares the console
        // key, so two non-player senders overwrite each other's pending entry.
        UUID confirmId = (sender instanceof Player p) ? p.getUniqueId() : CONSOLE_UUID;
        // A null action list means the later confirm rolls back all of the incident's actions.
        // Registering replaces any earlier pending entry for this sender, even one for a different
        // incident.
        confirmation.register(confirmId, incidentId, null);
        // This is read right after registering, so it is normally the full configured timeout.
        int remaining = confirmation.getRemainingSeconds(confirmId);
        messages.sendInfo(sender, "Confirmation expires in " + remaining + " seconds.");
    }


    // Initiates a rollback of the given CoreProtect action ids, null for all (shows preview and
    // registers confirmation)
    public void initiateRollback(CommandSender sender, String incidentId, List<Integer> actions) {
        Optional<GriefIncident> opt = incidentManager.getById(incidentId);
        if (opt.isEmpty()) {
            messages.sendError(sender, "Incident not found: " + incidentId);
            return;
        }

        GriefIncident incident = opt.get();

        if (incident.isAlreadyRolledBack()) {
            messages.sendError(sender, "This incident has already been rolled back.");
            return;
        }

        // Unlike initiatePreview, this path leaves the incident status unchanged; it only produces
        // the preview text and the confirmation entry.
        preview.showPreview(sender, incident);

        UUID confirmId = (sender instanceof Player p) ? p.getUniqueId() : CONSOLE_UUID;
        // The given action ids are stored with the confirmation and read back on confirm; null
        // means all actions.
        confirmation.register(confirmId, incidentId, actions);
        int remaining = confirmation.getRemainingSeconds(confirmId);
        messages.sendWarning(sender, "Type §e/griefscan rollback " + incidentId
            + " confirm §eto execute. Expires in " + remaining + "s.");
    }


    // Executes the rollback after confirmation
    public void executeConfirmedRollback(CommandSender sender, String incidentId) {
        // Permission is checked before the confirmation is consumed, so a refused sender keeps the
        // pending entry until it expires or is replaced.
        if (!PermissionUtil.canRollback(sender)) {
            messages.sendNoPermission(sender);
            return;
        }

        String pendingId;
        // The action ids must be read before consume, because consume removes the entry; reading
        // them afterwards would always yield null and roll back everything.
        List<Integer> actions = confirmation.getActions(
                (sender instanceof Player p) ? p.getUniqueId() : CONSOLE_UUID);
        if (sender instanceof Player player) {
            pendingId = confirmation.consume(player.getUniqueId());
        } else {
            pendingId = confirmation.consume(CONSOLE_UUID);
        }

        // Null covers both a missing entry and an expired one; either way the entry is already
        // gone, so the sender must start again.
        if (pendingId == null) {
            messages.sendError(sender, "No pending confirmation found or it has expired. "
                + "Use /griefscan rollback " + incidentId + " preview first.");
            return;
        }

        // A confirmation applies only to the incident it was registered for. A mismatch still uses
        // up the entry, since consume has already removed it.
        if (!pendingId.equals(incidentId)) {
            messages.sendError(sender, "Confirmation mismatch. Pending: " + pendingId
                + ", requested: " + incidentId);
            return;
        }

        Optional<GriefIncident> opt = incidentManager.getById(incidentId);
        if (opt.isEmpty()) {
            messages.sendError(sender, "Incident not found: " + incidentId);
            return;
        }

        GriefIncident incident = opt.get();

        // Checked again because the incident's state may have changed after the confirmation was
        // registered.
        if (incident.isAlreadyRolledBack()) {
            messages.sendError(sender, "This incident has already been rolled back.");
            return;
        }

        // REVIEWING stays in place while the task is queued, until handleRollbackResult replaces
        // it.
        incidentManager.updateStatus(incidentId, IncidentStatus.REVIEWING);
        messages.sendInfo(sender, "Executing rollback for " + incidentId + "...");

        // The name is captured now and passed into the task for the incident fields and the audit
        // entry.
        String executorName = (sender instanceof Player p) ? p.getName() : "CONSOLE";

        // runTask schedules this on the server's main thread for a later tick, so the command
        // returns before the rollback runs; the stored action list is passed on as read.
        new BukkitRunnable() {
            @Override
            public void run() {
                CoreProtectRollback.RollbackResult result =
                        coreProtectRollback.executeRollback(incident, false, actions);

                handleRollbackResult(sender, incident, result, executorName);
            }
        }.runTask(plugin);
    }


    /**
     * There are three outcomes. Full success sets ROLLED_BACK, partial sets ROLLBACK_PARTIAL, and
     * anything else returns the incident to OPEN so it can be previewed again. The status is set
     * both on the incident object and through the manager. Only the first two outcomes record who
     * rolled back and when, and clear the analyzer's cache for the primary player.
     */
    private void handleRollbackResult(CommandSender sender, GriefIncident incident,
                                       CoreProtectRollback.RollbackResult result,
                                       String executorName) {
        String id = incident.getIncidentId();

        if (result.isSuccess()) {
            incident.setStatus(IncidentStatus.ROLLED_BACK);
            incident.setRolledBackBy(executorName);
            incident.setRolledBackAt(TimeUtil.nowSeconds());
            incidentManager.updateStatus(id, IncidentStatus.ROLLED_BACK);

            analyzer.invalidateCache(incident.getPrimaryPlayer());
            messages.sendSuccess(sender, "Rollback complete for " + id
                + ". " + result.getSuccessCount() + " actions processed.");
        } else if (result.isPartial()) {
            incident.setStatus(IncidentStatus.ROLLBACK_PARTIAL);
            incident.setRolledBackBy(executorName);
            incident.setRolledBackAt(TimeUtil.nowSeconds());
            incidentManager.updateStatus(id, IncidentStatus.ROLLBACK_PARTIAL);

            analyzer.invalidateCache(incident.getPrimaryPlayer());
            messages.sendWarning(sender, "⚠ Rollback partially completed.");
            sender.sendMessage("§fSuccessful: §e" + result.getSuccessCount());
            sender.sendMessage("§fFailed:     §c" + result.getFailedCount());
        } else {
            incidentManager.updateStatus(id, IncidentStatus.OPEN);
            messages.sendError(sender, "Rollback failed: " + result.getDetails());
        }

        // Every outcome, including failure, gets an audit entry.
        writeAuditLog(incident, executorName, result);
    }


    // Cancels any pending rollback confirmation
    public void cancelPending(CommandSender sender) {
        // This uses the same sender key as registration, so the console cancels only the shared
        // console entry.
        UUID confirmId = (sender instanceof Player p) ? p.getUniqueId() : CONSOLE_UUID;
        // hasPending also removes an expired entry, so an expired confirmation is reported as
        // nothing to cancel.
        if (confirmation.hasPending(confirmId)) {
            confirmation.cancel(confirmId);
            messages.sendInfo(sender, "Pending rollback cancelled.");
        } else {
            messages.sendInfo(sender, "No pending rollback to cancel.");
        }
    }


    private void writeAuditLog(GriefIncident incident, String executor,
                                CoreProtectRollback.RollbackResult result) {
        // The file opens in append mode so entries accumulate; try-with-resources closes it even
        // if a write throws.
        try (PrintWriter pw = new PrintWriter(new FileWriter(auditLogFile, true))) {
            pw.println("================================");
            pw.println("ZaltaLin Audit");
            pw.println("================================");
            pw.println("Incident:      " + incident.getIncidentId());
            pw.println("Player:        " + incident.getPrimaryPlayer());
            pw.println("Administrator: " + executor);
            pw.println("Risk:          " + incident.getRiskScore() + "/100");
            // This counts all of the incident's activity records, regardless of any action-id
            // subset passed to the rollback.
            pw.println("Actions:       " + incident.getActivityRecords().size());
            // The outcome label follows the same precedence as handleRollbackResult: success
            // first, then partial, otherwise FAILED.
            pw.println("Rollback:      " + (result.isSuccess() ? "COMPLETE"
                    : result.isPartial() ? "PARTIAL" : "FAILED"));
            pw.println("Time:          " + TimeUtil.formatDateTime(
                TimeUtil.nowSeconds()));
            pw.println("================================");
            pw.println();
        } catch (IOException e) {
            logger.warning("[ZaltaLin] Failed to write audit log: " + e.getMessage());
        }
    }

    // Confirmation key used for non-player senders
    private static final UUID CONSOLE_UUID = new UUID(0, 0);
}
