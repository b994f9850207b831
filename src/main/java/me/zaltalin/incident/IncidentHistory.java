/*
 * Prints one page of stored incident history to a command sender. Each call pulls up to 200 of the
 * newest stored metadata records through IncidentManager, which reads storage afresh, and clamps
 * the requested page into range. It prints one coloured line per incident and, when a later page
 * exists, a hint naming the next page number.
 */
package me.zaltalin.incident;

import java.util.List;

import me.zaltalin.message.MessageManager;
import me.zaltalin.util.TimeUtil;

import org.bukkit.command.CommandSender;

/**
 * Renders paginated incident history for the /griefscan history command.
 */
public class IncidentHistory {

    private static final int PAGE_SIZE = 10;

    private final IncidentManager manager;
    private final MessageManager messages;

    public IncidentHistory(IncidentManager manager, MessageManager messages) {
        this.manager = manager;
        this.messages = messages;
    }

    public void showHistory(CommandSender sender, int page) {
        // The 200 cap allows at most 20 pages of 10; anything older cannot be reached here.
        List<IncidentStorage.StoredIncidentMeta> all = manager.getHistory(200);
        if (all.isEmpty()) {
            messages.sendInfo(sender, "No incidents recorded yet.");
            return;
        }

        int totalPages = (int) Math.ceil(all.size() / (double) PAGE_SIZE);
        // Clamps the requested page into 1..totalPages. With 23 incidents there are 3 pages: page
        // 0 shows page 1, and page 9 shows page 3, which covers entries 20 to 22.
        int safePage = Math.max(1, Math.min(page, totalPages));
        int start = (safePage - 1) * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, all.size());

        messages.sendDivider(sender);
        sender.sendMessage("§6§lRecent Incidents §7(Page " + safePage + "/" + totalPages + ")");
        messages.sendDivider(sender);

        for (IncidentStorage.StoredIncidentMeta meta : all.subList(start, end)) {
            // Uses Minecraft colour codes for the status: green for rolled back, grey for
            // dismissed, yellow for partial, and white for any other status.
            String statusColor = switch (meta.status()) {
                case ROLLED_BACK        -> "§a";
                case DISMISSED          -> "§7";
                case ROLLBACK_PARTIAL   -> "§e";
                default                 -> "§f";
            };
            sender.sendMessage(
                "§e" + meta.id() +
                " §f| §b" + meta.player() +
                " §f| " + meta.riskLevel().getColor() + meta.riskLevel().getDisplay() +
                " §f| " + statusColor + meta.status().name() +
                " §f| §7" + TimeUtil.formatDateTime(meta.startTime())
            );
        }

        messages.sendDivider(sender);
        // The hint is omitted on the last page.
        if (safePage < totalPages) {
            sender.sendMessage("§7Use §e/griefscan history " + (safePage + 1) + " §7for next page.");
        }
    }
}
