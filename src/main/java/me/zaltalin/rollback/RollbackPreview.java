/*
 * Prints a summary of an incident to a sender before a rollback. It covers the incident's
 * identity, risk level and activity counts, then gives one line per location cluster and ends with
 * the confirm and cancel commands. It only reads from the incident and sends text, so neither the
 * world nor the incident changes.
 */
package me.zaltalin.rollback;

import me.zaltalin.incident.GriefIncident;
import me.zaltalin.message.MessageManager;
import me.zaltalin.model.IncidentLocation;

import org.bukkit.command.CommandSender;

/**
 * Displays rollback preview information to the sender before execution.
 */
public class RollbackPreview {

    private final MessageManager messages;

    public RollbackPreview(MessageManager messages) {
        this.messages = messages;
    }


    // Shows a detailed preview of what a rollback would do
    public void showPreview(CommandSender sender, GriefIncident incident) {
        sender.sendMessage("§8§m========================================");
        sender.sendMessage("§e§l⚠ ROLLBACK PREVIEW");
        sender.sendMessage("§8§m========================================");
        sender.sendMessage("§fIncident:  §e" + incident.getIncidentId());
        sender.sendMessage("§fPlayer:    §e" + incident.getPrimaryPlayer());
        // The level's color code comes before its label, so the whole label is tinted, for example
        // red for CRITICAL.
        sender.sendMessage("§fRisk:      " + incident.getRiskLevel().getColor() + incident.getRiskLevel().getDisplay());
        sender.sendMessage("");
        // This is the size of the incident's whole activity list; the category lines below come
        // from separate incident getters.
        sender.sendMessage("§fAffected actions: §e" + incident.getActivityRecords().size());
        sender.sendMessage("§fBlocks broken:    §e" + incident.getBlocksBroken());
        sender.sendMessage("§fBlocks placed:    §e" + incident.getBlocksPlaced());
        sender.sendMessage("§fContainers:       §e" + incident.getContainersAccessed());
        sender.sendMessage("§fExplosions:       §e" + incident.getExplosions());
        sender.sendMessage("");

        // The areas section is skipped entirely when the incident has no clusters.
        if (!incident.getLocationClusters().isEmpty()) {
            sender.sendMessage("§fAffected areas:");
            // Areas are numbered from 1 in the order the incident returns them.
            int i = 1;
            for (IncidentLocation cluster : incident.getLocationClusters()) {
                // The radius is cast to int, which truncates, so 4.9 shows as 4.
                sender.sendMessage("  §7Area #" + i + ": §e" + cluster.getActionCount()
                    + " §7actions, radius §e" + (int) cluster.getRadius() + " §7in §e" + cluster.getWorld());
                i++;
            }
        }

        sender.sendMessage("");
        // Nothing is changed until the confirm command runs through RollbackManager.
        sender.sendMessage("§a§lNo changes have been made.");
        sender.sendMessage("§8§m========================================");
        sender.sendMessage("§7To confirm: §e/griefscan rollback " + incident.getIncidentId() + " confirm");
        sender.sendMessage("§7To cancel:  §e/griefscan cancel");
        sender.sendMessage("§8§m========================================");
    }
}
