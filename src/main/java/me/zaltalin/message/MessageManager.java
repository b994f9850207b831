/*
 * Formats every chat line the plugin sends to a command sender, using Minecraft section-sign
 * formatting codes. Short status messages share one prefix followed by a single color: red for
 * errors, white for info, green for success and yellow for warnings. The scan, risk and help
 * methods print multi-line blocks framed by strikethrough divider lines. Scan output is split
 * across methods: sendScanHeader ends with a divider, sendScanStats ends with a blank line, and
 * sendRiskLine closes with a divider, so calling them in that order gives one framed block. The
 * class holds only constant strings.
 */
package me.zaltalin.message;

import me.zaltalin.model.RiskBreakdown;
import me.zaltalin.model.RiskLevel;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Centralized message formatting for consistent plugin output.
 */
public class MessageManager {

    /**
     * Dark gray brackets surround a gold tag, then §r resets formatting so the color code each
     * send method appends starts from a clean state.
     */
    private static final String PREFIX       = "§8[§6SR§8] §r";
    /**
     * §m renders the dashes struck through, so they show as a solid gray bar rather than hyphens;
     * HEADER does the same with '=' and a shorter run.
     */
    private static final String DIVIDER      = "§8§m----------------------------------------";
    private static final String HEADER       = "§8§m====================================";

    /**
     * Every single-line status method has the same shape: prefix, one color code, then the raw
     * message; '&' codes inside the message are not translated here, only by colorize.
     */
    public void sendError(CommandSender sender, String message) {
        sender.sendMessage(PREFIX + "§c" + message);
    }

    public void sendInfo(CommandSender sender, String message) {
        sender.sendMessage(PREFIX + "§f" + message);
    }

    public void sendSuccess(CommandSender sender, String message) {
        sender.sendMessage(PREFIX + "§a" + message);
    }

    public void sendWarning(CommandSender sender, String message) {
        sender.sendMessage(PREFIX + "§e" + message);
    }

    public void sendDivider(CommandSender sender) {
        sender.sendMessage(DIVIDER);
    }

    /**
     * The title is printed in bold gold between two header bars, giving three lines in total.
     */
    public void sendHeader(CommandSender sender, String title) {
        sender.sendMessage(HEADER);
        sender.sendMessage("§6§l" + title);
        sender.sendMessage(HEADER);
    }

    public void sendScanHeader(CommandSender sender, String player, String period) {
        sender.sendMessage(DIVIDER);
        sender.sendMessage("§6§lZALTALIN SCAN");
        sender.sendMessage(DIVIDER);
        sender.sendMessage("§fPlayer: §e" + player);
        sender.sendMessage("§fPeriod: §e" + period);
        sender.sendMessage(DIVIDER);
    }

    /**
     * Each count is printed exactly as given, with no totals or scaling; the trailing empty line
     * separates the stats from whatever is sent next.
     */
    public void sendScanStats(CommandSender sender, int blocksBroken, int blocksPlaced,
                               int containers, int explosions, int interactions) {
        sender.sendMessage("§f🧱 Blocks Broken:       §e" + blocksBroken);
        sender.sendMessage("§f🧱 Blocks Placed:       §e" + blocksPlaced);
        sender.sendMessage("§f📦 Containers Accessed: §e" + containers);
        sender.sendMessage("§f💥 Explosions:          §e" + explosions);
        sender.sendMessage("§f🚪 Interactions:        §e" + interactions);
        sender.sendMessage("");
    }

    /**
     * The color comes from the level itself, so CRITICAL prints in red. The score is always shown
     * out of 100, so 73 prints as 'Score: 73/100'; nothing here clamps the value.
     */
    public void sendRiskLine(CommandSender sender, RiskLevel level, int score) {
        sender.sendMessage("§fRisk:  " + level.getColor() + level.getDisplay());
        sender.sendMessage("§fScore: §e" + score + "/100");
        sender.sendMessage(DIVIDER);
    }

    /**
     * Each component is shown with a leading '+', so a zero prints as '+0'. The total line reads
     * the stored total, which matches the components only after recalculateTotal or setTotalScore
     * has set it.
     */
    public void sendRiskBreakdown(CommandSender sender, RiskBreakdown breakdown) {
        sender.sendMessage(DIVIDER);
        sender.sendMessage("§6§lRisk Breakdown");
        sender.sendMessage(DIVIDER);
        sender.sendMessage("§fBlocks Broken:   §e+" + breakdown.getBlocksBrokenScore());
        sender.sendMessage("§fBlocks Placed:   §e+" + breakdown.getBlocksPlacedScore());
        sender.sendMessage("§fContainers:      §e+" + breakdown.getContainersScore());
        sender.sendMessage("§fExplosions:      §e+" + breakdown.getExplosionsScore());
        sender.sendMessage("§fRapid Activity:  §e+" + breakdown.getRapidActivityScore());
        sender.sendMessage("§fValuable Blocks: §e+" + breakdown.getValuableBlocksScore());
        sender.sendMessage(DIVIDER);
        sender.sendMessage("§fTotal: §e" + breakdown.getTotalScore() + "/100");
        sender.sendMessage(DIVIDER);
    }

    /**
     * The player and period appear in white inside yellow surrounding text.
     */
    public void sendNoActivity(CommandSender sender, String player, String period) {
        sender.sendMessage(PREFIX + "§eNo suspicious activity found for §f" + player
            + " §ein the last §f" + period + "§e.");
    }

    public void sendCoreProtectMissing(CommandSender sender) {
        sender.sendMessage(PREFIX + "§cCoreProtect is not available. ZaltaLin requires CoreProtect.");
    }

    public void sendNoPermission(CommandSender sender) {
        sender.sendMessage(PREFIX + "§cYou do not have permission to use this command.");
    }

    /**
     * The subcommand list is fixed text and does not consult permissions, so every sender sees
     * every entry.
     */
    public void sendHelp(CommandSender sender) {
        sender.sendMessage(DIVIDER);
        sender.sendMessage("§6§lZALTALIN §7v1.0.0");
        sender.sendMessage(DIVIDER);
        sender.sendMessage("§e/griefscan <player> [time]  §f- Scan a player");
        sender.sendMessage("§e/griefscan inspect <id>     §f- Inspect an incident");
        sender.sendMessage("§e/griefscan timeline <id>    §f- View incident timeline");
        sender.sendMessage("§e/griefscan location <id>    §f- View incident locations");
        sender.sendMessage("§e/griefscan rollback <id>    §f- Rollback an incident");
        sender.sendMessage("§e/griefscan rollback <id> preview  §f- Preview rollback");
        sender.sendMessage("§e/griefscan rollback <id> confirm  §f- Confirm rollback");
        sender.sendMessage("§e/griefscan cancel           §f- Cancel pending rollback");
        sender.sendMessage("§e/griefscan history          §f- View incident history");
        sender.sendMessage("§e/griefscan reload           §f- Reload configuration");
        sender.sendMessage("§e/griefscan version          §f- Show version");
        sender.sendMessage("§e/griefscan help             §f- Show this help");
        sender.sendMessage(DIVIDER);
    }

    // Parses color codes
    public String colorize(String message) {
        // Only an '&' followed by a recognized code character becomes '§', so '&aHi' turns green
        // while 'A & B' stays unchanged.
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
