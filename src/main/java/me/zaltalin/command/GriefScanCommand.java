/*
 * Handles the /griefscan command. onCommand checks the base permission and opens the main GUI or
 * help when no arguments are given. Otherwise it routes the lowercased first argument to a
 * handler, and any word that matches no subcommand is treated as a player name to scan. Each
 * handler checks its own permission and arguments before acting. A scan runs the analyzer off the
 * main thread, then returns to the main thread to register new incidents and print a summary.
 * Inspect, timeline and location read incidents from IncidentManager and show them in a GUI for
 * players when the GUI is enabled, or as chat lines otherwise.
 */
package me.zaltalin.command;

import java.util.List;
import java.util.Optional;

import me.zaltalin.ZaltaLin;
import me.zaltalin.analysis.GriefAnalyzer;
import me.zaltalin.analysis.TimelineAnalyzer;
import me.zaltalin.config.ConfigManager;
import me.zaltalin.coreprotect.CoreProtectHook;
import me.zaltalin.gui.IncidentGUI;
import me.zaltalin.gui.MainGUI;
import me.zaltalin.gui.TimelineGUI;
import me.zaltalin.incident.GriefIncident;
import me.zaltalin.incident.IncidentHistory;
import me.zaltalin.incident.IncidentManager;
import me.zaltalin.incident.IncidentStorage;
import me.zaltalin.message.MessageManager;
import me.zaltalin.model.ActionType;
import me.zaltalin.model.IncidentLocation;
import me.zaltalin.rollback.RollbackManager;
import me.zaltalin.util.PermissionUtil;
import me.zaltalin.util.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Main /griefscan command executor.
 */
public class GriefScanCommand implements CommandExecutor {

    private final ZaltaLin plugin;
    private final CoreProtectHook cpHook;
    private final GriefAnalyzer analyzer;
    private final IncidentManager incidentManager;
    private final IncidentHistory incidentHistory;
    private final RollbackManager rollbackManager;
    private final MessageManager messages;
    private final ConfigManager config;
    private final MainGUI mainGUI;
    private final IncidentGUI incidentGUI;
    private final TimelineGUI timelineGUI;
    private final TimelineAnalyzer timelineAnalyzer;

    /**
     * All collaborators are passed in and kept for the command's lifetime; the command creates
     * none of them itself.
     */
    public GriefScanCommand(ZaltaLin plugin, CoreProtectHook cpHook,
                             GriefAnalyzer analyzer, IncidentManager incidentManager,
                             IncidentHistory incidentHistory, RollbackManager rollbackManager,
                             MessageManager messages, ConfigManager config,
                             MainGUI mainGUI, IncidentGUI incidentGUI,
                             TimelineGUI timelineGUI, TimelineAnalyzer timelineAnalyzer) {
        this.plugin = plugin;
        this.cpHook = cpHook;
        this.analyzer = analyzer;
        this.incidentManager = incidentManager;
        this.incidentHistory = incidentHistory;
        this.rollbackManager = rollbackManager;
        this.messages = messages;
        this.config = config;
        this.mainGUI = mainGUI;
        this.incidentGUI = incidentGUI;
        this.timelineGUI = timelineGUI;
        this.timelineAnalyzer = timelineAnalyzer;
    }

    /**
     * Always returns true, so Bukkit never falls back to printing the command's usage text. Every
     * failure is reported through MessageManager instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission gate
        if (!sender.hasPermission(PermissionUtil.USE)) {
            messages.sendNoPermission(sender);
            return true;
        }

        // No args — open main GUI or show help
        if (args.length == 0) {
            if (sender instanceof Player player && config.isGuiEnabled()) {
                mainGUI.open(player);
            } else {
                messages.sendHelp(sender);
            }
            return true;
        }

        String sub = args[0].toLowerCase();

        // The subcommand words are matched first, so a player whose name is one of them, such as
        // "help", cannot be scanned through this command.
        switch (sub) {
            case "help" -> messages.sendHelp(sender);
            case "version" -> messages.sendInfo(sender, "ZaltaLin v1.0.0 by ZaltaLin");
            case "reload" -> handleReload(sender);
            case "history" -> handleHistory(sender, args);
            case "cancel" -> rollbackManager.cancelPending(sender);
            case "inspect" -> handleInspect(sender, args);
            case "timeline" -> handleTimeline(sender, args);
            case "location" -> handleLocation(sender, args);
            case "rollback" -> handleRollback(sender, args);
            default -> handleScan(sender, args);
        }

        return true;
    }

    // ─────────────────────────────── RELOAD ──────────────────────────────────

    private void handleReload(CommandSender sender) {
        if (!PermissionUtil.canReload(sender)) {
            messages.sendNoPermission(sender);
            return;
        }
        config.reload();
        analyzer.clearCache();
        messages.sendSuccess(sender, "Configuration reloaded.");
    }

    // ─────────────────────────────── HISTORY ─────────────────────────────────

    private void handleHistory(CommandSender sender, String[] args) {
        if (!PermissionUtil.canHistory(sender)) {
            messages.sendNoPermission(sender);
            return;
        }

        // A non-numeric page leaves the default of 1. Unlike the timeline handler, numbers below 1
        // are passed to showHistory unchanged.
        int page = 1;
        if (args.length >= 2) {
            try {
                page = Integer.parseInt(args[1]);
            } catch (NumberFormatException ignored) {}
        }

        incidentHistory.showHistory(sender, page);
    }

    // ─────────────────────────────── INSPECT ─────────────────────────────────

    private void handleInspect(CommandSender sender, String[] args) {
        if (!PermissionUtil.canInspect(sender)) {
            messages.sendNoPermission(sender);
            return;
        }

        if (args.length < 2) {
            messages.sendError(sender, "Usage: /griefscan inspect <incident-id>");
            return;
        }

        // The ID is uppercased before the format check, so an ID typed in lowercase is still
        // accepted.
        String id = args[1].toUpperCase();
        if (!incidentManager.isValidId(id)) {
            messages.sendError(sender, "Invalid incident ID format. Expected: SR-YYYYMMDD-NNN");
            return;
        }

        // The in-memory incident is tried first. Only inspect falls back to stored metadata, and
        // that path shows just the summary fields printed by showStoredMetaInChat.
        Optional<GriefIncident> opt = incidentManager.getById(id);
        if (opt.isPresent()) {
            GriefIncident incident = opt.get();
            if (sender instanceof Player player && config.isGuiEnabled()) {
                incidentGUI.open(player, incident);
            } else {
                showIncidentInChat(sender, incident);
            }
        } else {
            // Try from persistent storage meta
            IncidentStorage.StoredIncidentMeta meta = incidentManager.getStoredMeta(id);
            if (meta != null) {
                showStoredMetaInChat(sender, meta);
            } else {
                messages.sendError(sender, "Incident not found: " + id
                    + ". Scan the player first to load it into memory.");
            }
        }
    }

    // ─────────────────────────────── TIMELINE ────────────────────────────────

    private void handleTimeline(CommandSender sender, String[] args) {
        if (!PermissionUtil.canInspect(sender)) {
            messages.sendNoPermission(sender);
            return;
        }

        if (args.length < 2) {
            messages.sendError(sender, "Usage: /griefscan timeline <incident-id>");
            return;
        }

        // Unlike inspect and rollback, this handler skips the ID format check. A malformed ID
        // simply fails the lookup and gets the not-active message.
        String id = args[1].toUpperCase();
        Optional<GriefIncident> opt = incidentManager.getById(id);
        if (opt.isEmpty()) {
            messages.sendError(sender, "Incident not active in memory: " + id);
            return;
        }

        // A missing or non-numeric page falls back to 1, as in history; one below 1 shows page 1.
        int page = 1;
        if (args.length >= 3) {
            try {
                page = Math.max(1, Integer.parseInt(args[2]));
            } catch (NumberFormatException ignored) {}
        }

        GriefIncident incident = opt.get();
        // The page value goes to the GUI and the chat view alike. A page past the last one gives
        // an empty chat page, as described in showTimelineInChat.
        if (sender instanceof Player player && config.isGuiEnabled()) {
            timelineGUI.open(player, incident, page);
        } else {
            showTimelineInChat(sender, incident, page);
        }
    }

    // ─────────────────────────────── LOCATION ────────────────────────────────

    private void handleLocation(CommandSender sender, String[] args) {
        if (!PermissionUtil.canInspect(sender)) {
            messages.sendNoPermission(sender);
            return;
        }

        if (args.length < 2) {
            messages.sendError(sender, "Usage: /griefscan location <incident-id>");
            return;
        }

        // Like timeline, this handler needs the incident loaded in memory and does not consult
        // stored metadata.
        String id = args[1].toUpperCase();
        Optional<GriefIncident> opt = incidentManager.getById(id);
        if (opt.isEmpty()) {
            messages.sendError(sender, "Incident not active in memory: " + id);
            return;
        }

        showLocationsInChat(sender, opt.get());
    }

    // ─────────────────────────────── ROLLBACK ────────────────────────────────

    private void handleRollback(CommandSender sender, String[] args) {
        if (!PermissionUtil.canRollback(sender)) {
            messages.sendNoPermission(sender);
            return;
        }

        if (args.length < 2) {
            messages.sendError(sender, "Usage: /griefscan rollback <incident-id> [preview|confirm]");
            return;
        }

        String id = args[1].toUpperCase();
        if (!incidentManager.isValidId(id)) {
            messages.sendError(sender, "Invalid incident ID: " + id);
            return;
        }

        // A missing mode becomes an empty string, which, like any unrecognised word, falls to the
        // default branch below.
        String mode = args.length >= 3 ? args[2].toLowerCase() : "";

        switch (mode) {
            case "preview" -> rollbackManager.initiatePreview(sender, id);
            case "confirm" -> rollbackManager.executeConfirmedRollback(sender, id);
            default -> rollbackManager.initiateRollback(sender, id, null);
        }
    }

    // ─────────────────────────────── SCAN ────────────────────────────────────

    private void handleScan(CommandSender sender, String[] args) {
        if (!PermissionUtil.canScan(sender)) {
            messages.sendNoPermission(sender);
            return;
        }

        // The hook is checked only after the scan permission, so a caller without that permission
        // gets the permission message even when CoreProtect is unavailable.
        if (!cpHook.isAvailable()) {
            messages.sendCoreProtectMissing(sender);
            return;
        }

        String playerName = args[0];

        // Permission exemption check for the target
        Player target = Bukkit.getPlayerExact(playerName);
        // getPlayerExact finds only online players, so for an offline target the exemption and
        // excluded-permission checks are skipped. Only the name list further down still applies,
        // and it matches names case-insensitively.
        if (target != null && PermissionUtil.isExempt(target)) {
            messages.sendWarning(sender, playerName + " is exempt from ZaltaLin scanning.");
            return;
        }

        // Config excluded permissions, enforced, like the exemption, only while the target is online
        if (target != null && config.getExcludedPermissions().stream().anyMatch(target::hasPermission)) {
            messages.sendWarning(sender, playerName + " holds a permission excluded from scanning.");
            return;
        }

        // Config excluded players
        if (config.getExcludedPlayers().stream()
                .anyMatch(p -> p.equalsIgnoreCase(playerName))) {
            messages.sendWarning(sender, playerName + " is on the exclusion list.");
            return;
        }

        // When no duration is given, the configured default goes through the same parsing and both
        // limits below.
        String timeStr = args.length >= 2 ? args[1] : config.getDefaultScanTime();

        // Validate time limit
        long maxSeconds = TimeUtil.parseDurationSeconds(config.getMaxScanTime());
        long timeSeconds = TimeUtil.parseDurationSeconds(timeStr);

        // Any input that parses to zero or less is rejected with the example formats.
        if (timeSeconds <= 0) {
            messages.sendError(sender, "Invalid time format: " + timeStr
                + ". Examples: 10m, 1h, 2h, 24h");
            return;
        }

        // Both values are compared in seconds after parsing, so the maximum applies whatever unit
        // the caller wrote.
        if (timeSeconds > maxSeconds) {
            messages.sendError(sender, "Time exceeds maximum allowed: " + config.getMaxScanTime());
            return;
        }

        String periodDisplay = TimeUtil.formatPeriodDisplay(timeStr);
        messages.sendInfo(sender, "Scanning §e" + playerName + " §ffor the " + periodDisplay + "...");

        // Narrowed to int for the asynchronous task. At this point the value is above zero and no
        // larger than maxSeconds.
        final int finalTimeSeconds = (int) timeSeconds;

        // Run analysis async, respond on main thread
        new BukkitRunnable() {
            @Override
            public void run() {
                // The analysis runs on an asynchronous thread, and this task neither messages the
                // sender nor registers anything. The results are handed to a second task instead.
                List<GriefIncident> incidents = analyzer.analyze(playerName, finalTimeSeconds);

                // Switch back to main thread to message the sender
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // runTask runs this on the main server thread on a later tick, where the
                        // Bukkit API calls for messaging and GUI work belong.
                        displayScanResults(sender, playerName, periodDisplay, incidents);
                    }
                }.runTask(plugin);
            }
        }.runTaskAsynchronously(plugin);
    }

    private void displayScanResults(CommandSender sender, String playerName,
                                     String period, List<GriefIncident> incidents) {
        // With no incidents, only the no-activity message is sent and nothing is registered.
        if (incidents.isEmpty()) {
            messages.sendNoActivity(sender, playerName, period);
            return;
        }

        // Take the highest-risk incident to display as the primary result
        GriefIncident primary = incidents.get(0);

        // Register all incidents that don't have an ID yet
        for (GriefIncident incident : incidents) {
            // Incidents that already carry an ID are left alone, so they are not registered a
            // second time.
            if (incident.getIncidentId() == null) {
                incidentManager.register(incident);
            }
        }

        // Send text summary to sender
        messages.sendScanHeader(sender, playerName, period);
        // The statistics and the risk line describe the primary incident only, not totals across
        // all incidents.
        messages.sendScanStats(sender,
            primary.getBlocksBroken(),
            primary.getBlocksPlaced(),
            primary.getContainersAccessed(),
            primary.getExplosions(),
            countInteractions(primary)
        );
        messages.sendRiskLine(sender, primary.getRiskLevel(), primary.getRiskScore());

        // The count includes the primary incident. For example, 3 incidents print "3 incident(s)
        // detected".
        if (incidents.size() > 1) {
            messages.sendInfo(sender,
                incidents.size() + " incident(s) detected. Showing highest risk.");
        }

        // Registration runs in the loop above, before these lines read primary.getIncidentId().
        sender.sendMessage("§7Incident ID: §e" + primary.getIncidentId());
        sender.sendMessage("§7Use §e/griefscan inspect " + primary.getIncidentId() + " §7for details.");
        sender.sendMessage("§7Use §e/griefscan rollback " + primary.getIncidentId() + " preview §7to preview rollback.");
    }

    private int countInteractions(GriefIncident incident) {
        // Counts INTERACTION, DOOR, BUTTON and LEVER records; TRAPDOOR, CONTAINER and SIGN records
        // are not counted. Example: 2 doors, 1 lever and 3 trapdoors give 3.
        return (int) incident.getActivityRecords().stream()
            .filter(r -> r.getActionType() == ActionType.INTERACTION
                || r.getActionType() == ActionType.DOOR
                || r.getActionType() == ActionType.BUTTON
                || r.getActionType() == ActionType.LEVER)
            .count();
    }

    // ─────────────────────────────── CHAT DISPLAYS ───────────────────────────

    private void showIncidentInChat(CommandSender sender, GriefIncident incident) {
        // The lines use legacy section-sign colour codes: §6 gold, §l bold, §e yellow, §f white
        // and §7 gray.
        messages.sendDivider(sender);
        sender.sendMessage("§6§lZALTALIN INCIDENT");
        messages.sendDivider(sender);
        sender.sendMessage("§fID:        §e" + incident.getIncidentId());
        sender.sendMessage("§fPlayer:    §e" + incident.getPrimaryPlayer());
        sender.sendMessage("§fRisk:      " + incident.getRiskLevel().getColor()
            + incident.getRiskLevel().getDisplay());
        sender.sendMessage("§fScore:     §e" + incident.getRiskScore() + "/100");
        sender.sendMessage("§fStatus:    §e" + incident.getStatus().name());
        // Start and end use formatTime, while the stored-metadata view uses formatDateTime for its
        // single time line.
        sender.sendMessage("§fStart:     §e" + TimeUtil.formatTime(incident.getStartTime()));
        sender.sendMessage("§fEnd:       §e" + TimeUtil.formatTime(incident.getEndTime()));
        sender.sendMessage("§fDuration:  §e" + incident.getFormattedDuration());
        sender.sendMessage("§fBroken:    §e" + incident.getBlocksBroken());
        sender.sendMessage("§fPlaced:    §e" + incident.getBlocksPlaced());
        sender.sendMessage("§fContainers:§e" + incident.getContainersAccessed());
        sender.sendMessage("§fExplosions:§e" + incident.getExplosions());
        messages.sendDivider(sender);
        sender.sendMessage("§6§lEvidence:");
        // Each evidence string is printed as its own indented line, in the order getEvidence
        // returns them.
        for (String e : incident.getEvidence()) {
            sender.sendMessage("§f  " + e);
        }
        messages.sendDivider(sender);
        messages.sendRiskBreakdown(sender, incident.getRiskBreakdown());
    }

    private void showStoredMetaInChat(CommandSender sender, IncidentStorage.StoredIncidentMeta meta) {
        // Only summary fields are shown here, so the view ends by telling the sender to rescan for
        // full details.
        messages.sendDivider(sender);
        sender.sendMessage("§6§lINCIDENT (Stored)");
        messages.sendDivider(sender);
        sender.sendMessage("§fID:     §e" + meta.id());
        sender.sendMessage("§fPlayer: §e" + meta.player());
        sender.sendMessage("§fRisk:   " + meta.riskLevel().getColor() + meta.riskLevel().getDisplay());
        sender.sendMessage("§fScore:  §e" + meta.riskScore() + "/100");
        sender.sendMessage("§fStatus: §e" + meta.status().name());
        sender.sendMessage("§fTime:   §e" + TimeUtil.formatDateTime(meta.startTime()));
        messages.sendDivider(sender);
        messages.sendInfo(sender, "Scan the player again to load full incident details.");
    }

    private void showTimelineInChat(CommandSender sender, GriefIncident incident, int page) {
        List<TimelineAnalyzer.TimelineEntry> entries = timelineAnalyzer.buildTimeline(incident.getActivityRecords());
        // getTotalPages returns 0 for an empty timeline. Clamping to 1 makes the header read "Page
        // 1/1" instead of "Page 1/0".
        int totalPages = Math.max(1, timelineAnalyzer.getTotalPages(entries));
        // handleTimeline has already raised the page to at least 1. A page beyond the last returns
        // an empty list, so the header can show, for example, "Page 5/3" with no rows.
        List<TimelineAnalyzer.TimelineEntry> pageEntries = timelineAnalyzer.getPage(entries, page);

        messages.sendDivider(sender);
        sender.sendMessage("§6§lTimeline: §e" + incident.getIncidentId() + " §7(Page " + page + "/" + totalPages + ")");
        messages.sendDivider(sender);

        for (TimelineAnalyzer.TimelineEntry entry : pageEntries) {
            sender.sendMessage("§e" + entry.timeStr() + "  §f" + entry.description());
        }

        messages.sendDivider(sender);
        // The next-page hint appears only before the last page, so a single page or an
        // out-of-range page shows none.
        if (page < totalPages) {
            sender.sendMessage("§7Next page: §e/griefscan timeline " + incident.getIncidentId() + " " + (page + 1));
        }
    }

    private void showLocationsInChat(CommandSender sender, GriefIncident incident) {
        messages.sendDivider(sender);
        sender.sendMessage("§6§lLocations: §e" + incident.getIncidentId());
        messages.sendDivider(sender);

        int i = 1;
        // Areas are numbered from 1 in the order getLocationClusters returns them.
        for (IncidentLocation cluster : incident.getLocationClusters()) {
            sender.sendMessage("§6Area #" + i);
            sender.sendMessage("§fWorld:   §e" + cluster.getWorld());
            // The int casts truncate toward zero, so a centre X of -3.7 prints as -3 and a radius
            // of 4.9 prints as 4.
            sender.sendMessage("§fCenter:  §eX:" + (int) cluster.getCenterX()
                + " Y:" + (int) cluster.getCenterY()
                + " Z:" + (int) cluster.getCenterZ());
            sender.sendMessage("§fRadius:  §e" + (int) cluster.getRadius() + " blocks");
            sender.sendMessage("§fActions: §e" + cluster.getActionCount());
            // An empty line separates consecutive areas before the closing divider.
            sender.sendMessage("");
            i++;
        }

        messages.sendDivider(sender);
    }
}
