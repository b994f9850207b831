/*
 * Offers /griefscan completions by argument position: subcommand names for the first word,
 * incident ids from the incident manager for the second word after an id-taking subcommand, and
 * preview or confirm for the third word after rollback. Each list is filtered by a
 * case-insensitive prefix of what has been typed, and any other position gets no suggestions.
 */
package me.zaltalin.command;

import java.util.ArrayList;
import java.util.List;

import me.zaltalin.incident.IncidentManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Tab completion for /griefscan: subcommands, then incident ids, then the rollback mode.
 */
public class GriefScanTabCompleter implements TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of(
            "help", "version", "reload", "history", "cancel", "inspect", "timeline", "location", "rollback");
    /**
     * Subcommands whose second argument is an incident id.
     */
    private static final List<String> ID_SUBCOMMANDS = List.of("inspect", "timeline", "location", "rollback");

    private final IncidentManager incidentManager;

    public GriefScanTabCompleter(IncidentManager incidentManager) {
        this.incidentManager = incidentManager;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Lowercased once, so the later checks match however the subcommand was typed.
        String sub = args[0].toLowerCase();
        if (args.length == 1) return matching(SUBCOMMANDS, args[0]);
        if (args.length == 2 && ID_SUBCOMMANDS.contains(sub)) {
            // Ids come from the incident manager, asked here for 50; typing inspect SR lists
            // today's ids.
            return matching(incidentManager.getRecentIncidentIds(50), args[1]);
        }
        if (args.length == 3 && sub.equals("rollback")) return matching(List.of("preview", "confirm"), args[2]);
        // An empty list offers nothing for other positions.
        return List.of();
    }

    private List<String> matching(List<String> options, String prefix) {
        List<String> result = new ArrayList<>();
        for (String option : options) {
            // Each option keeps its own spelling and the order of options, and an empty prefix
            // keeps every option.
            if (option.toLowerCase().startsWith(prefix.toLowerCase())) result.add(option);
        }
        return result;
    }
}
