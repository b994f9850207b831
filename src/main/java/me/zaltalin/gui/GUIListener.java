/*
 * Routes clicks in the plugin's chest menus to the matching action, using the inventory title as
 * the only key: the exact main title, or one of three prefixes followed by an incident id. Every
 * click in such a menu is cancelled, and then the clicked item's display name is matched by
 * substring against button keywords. The handlers look the incident up again through
 * IncidentManager on each click. They either reopen the next menu through the shared GUI
 * instances, or close the inventory and hand off to RollbackManager or a chat command. The
 * timeline handler reads the current page back from the label item that TimelineGUI draws in slot
 * 49.
 */
package me.zaltalin.gui;

import java.util.List;
import java.util.Optional;

import me.zaltalin.incident.GriefIncident;
import me.zaltalin.incident.IncidentManager;
import me.zaltalin.message.MessageManager;
import me.zaltalin.rollback.RollbackManager;
import me.zaltalin.util.PermissionUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Central listener for all ZaltaLin GUI interactions.
 *
 * All inventory click events are captured here and routed to the appropriate handler
 * based on the inventory title.
 */
public class GUIListener implements Listener {

    private final IncidentManager incidentManager;
    private final RollbackManager rollbackManager;
    private final MessageManager messages;
    /**
     * The four menu objects are the same ones that build the screens, so their title constants and
     * button names must stay in step with the keywords matched here.
     */
    private final MainGUI mainGUI;
    private final IncidentGUI incidentGUI;
    private final TimelineGUI timelineGUI;
    private final RollbackGUI rollbackGUI;

    public GUIListener(
            IncidentManager incidentManager,
            RollbackManager rollbackManager,
            MessageManager messages,
            MainGUI mainGUI,
            IncidentGUI incidentGUI,
            TimelineGUI timelineGUI,
            RollbackGUI rollbackGUI) {
        this.incidentManager = incidentManager;
        this.rollbackManager = rollbackManager;
        this.messages = messages;
        this.mainGUI = mainGUI;
        this.incidentGUI = incidentGUI;
        this.timelineGUI = timelineGUI;
        this.rollbackGUI = rollbackGUI;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks from a HumanEntity that is not a Player are left alone, because the handlers need
        // a Player to message and to reopen menus for.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String title = event.getView().getTitle();
        // This check comes before cancelling, so clicks in vanilla containers or other plugins'
        // inventories pass through untouched.
        if (!isZaltaLinGUI(title)) return;

        // Always cancel for ZaltaLin GUIs (protection against item extraction)
        event.setCancelled(true);

        // Cancelling has already happened, so clicks on empty slots and unnamed items are still
        // blocked. The gray filler panes are named "§r", which passes this check but matches no
        // keyword in any handler, so clicking them does nothing.
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;
        ItemMeta meta = clicked.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return;

        String displayName = meta.getDisplayName();

        // MainGUI has a fixed title, so it is compared exactly, while the other menus append an
        // id. For example, the title "§cRollback: abc" gives the id "abc".
        if (title.equals(MainGUI.TITLE)) {
            handleMainGUI(player, displayName);
        } else if (title.startsWith(IncidentGUI.TITLE_PREFIX)) {
            // The incident id is everything after the prefix.
            String incidentId = title.substring(IncidentGUI.TITLE_PREFIX.length());
            handleIncidentGUI(player, incidentId, displayName);
        } else if (title.startsWith(TimelineGUI.TITLE_PREFIX)) {
            String incidentId = title.substring(TimelineGUI.TITLE_PREFIX.length());
            // The raw slot is passed on because the timeline's arrows are recognised by position
            // as well as by name.
            handleTimelineGUI(player, incidentId, displayName, event.getSlot());
        } else if (title.startsWith(RollbackGUI.TITLE_PREFIX)) {
            String incidentId = title.substring(RollbackGUI.TITLE_PREFIX.length());
            handleRollbackGUI(player, incidentId, displayName);
        }
    }

    // ---- Handlers ----

    private void handleMainGUI(Player player, String displayName) {
        // Both buttons close the menu first and continue in chat: the incidents button runs the
        // history subcommand as the player, and the scan button only prints usage.
        if (displayName.contains("Incidents")) {
            player.closeInventory();
            player.performCommand("griefscan history");
        } else if (displayName.contains("Scan Player")) {
            player.closeInventory();
            messages.sendInfo(player, "Usage: §e/griefscan <player>");
        }
    }

    private void handleIncidentGUI(Player player, String incidentId, String displayName) {
        // The id comes from the title, so the incident may have left memory since the menu was
        // drawn. In that case the menu closes with an error instead of acting on stale data.
        Optional<GriefIncident> opt = incidentManager.getById(incidentId);
        if (opt.isEmpty()) {
            player.closeInventory();
            messages.sendError(player, "Incident no longer active in memory.");
            return;
        }
        GriefIncident incident = opt.get();

        // The order of checks matters because one name can contain several keywords. "Timeline"
        // and "Rollback" are tested before the generic "Back", which the "Already Rolled Back"
        // barrier does not count as.
        if (displayName.contains("Timeline")) {
            timelineGUI.open(player, incident, 1);
        } else if (displayName.contains("Rollback")) {
            // Permission is checked here to open the menu and again in handleRollbackGUI, since
            // each click inside the rollback menu is handled on its own.
            if (!PermissionUtil.canRollback(player)) {
                messages.sendNoPermission(player);
                return;
            }
            rollbackGUI.open(player, incident);
        } else if (displayName.contains("Back") && !displayName.contains("Rolled Back")) {
            mainGUI.open(player);
        }
    }

    private void handleTimelineGUI(Player player, String incidentId, String displayName, int slot) {
        Optional<GriefIncident> opt = incidentManager.getById(incidentId);
        // A missing incident closes the menu here without any message.
        if (opt.isEmpty()) { player.closeInventory(); return; }
        GriefIncident incident = opt.get();

        // The page is not stored per player; it is read from the open menu, so it is whatever
        // TimelineGUI last drew.
        int currentPage = extractCurrentPage(player);

        // The slot checks pin each arrow to where TimelineGUI draws it. Next does no upper-bound
        // check, because TimelineGUI.open clamps a page past the end to the last page.
        if (displayName.contains("Previous") && slot == 45) {
            timelineGUI.open(player, incident, Math.max(1, currentPage - 1));
        } else if (displayName.contains("Next") && slot == 53) {
            timelineGUI.open(player, incident, currentPage + 1);
        } else if (displayName.contains("Back")) {
            incidentGUI.open(player, incident);
        }
    }

    private int extractCurrentPage(Player player) {
        // Any missing or malformed label falls back to page 1, so Next then opens page 2 and
        // Previous stays on page 1.
        if (player.getOpenInventory() == null) return 1;
        ItemStack pageItem = player.getOpenInventory().getItem(49);
        if (pageItem == null || !pageItem.hasItemMeta()) return 1;
        ItemMeta meta = pageItem.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return 1;
        // Strips each § colour or format code together with its following character, so "§fPage
        // 3/7" becomes "Page 3/7".
        String name = meta.getDisplayName().replaceAll("§[0-9a-fk-orA-FK-OR]", "").trim();
        try {
            // "Page 2/5" → 2
            String[] parts = name.replace("Page ", "").split("/");
            // For that label, parts[0] is "3". A name without a leading number throws, and the
            // catch below turns that into page 1.
            return Integer.parseInt(parts[0].trim());
        } catch (Exception e) {
            return 1;
        }
    }

    private void handleRollbackGUI(Player player, String incidentId, String displayName) {
        // Permission comes before the incident lookup, so a player without it gets only the
        // no-permission message, even for a stale id.
        if (!PermissionUtil.canRollback(player)) {
            messages.sendNoPermission(player);
            return;
        }

        Optional<GriefIncident> opt = incidentManager.getById(incidentId);
        if (opt.isEmpty()) {
            player.closeInventory();
            messages.sendError(player, "Incident not found.");
            return;
        }

        // The "Already Rolled Back" barrier matches none of these keywords, so clicking it does
        // nothing.
        if (displayName.contains("Preview")) {
            player.closeInventory();
            rollbackManager.initiatePreview(player, incidentId);
        } else if (displayName.contains("CONFIRM ROLLBACK")) {
            player.closeInventory();
            rollbackManager.executeConfirmedRollback(player, incidentId);
        } else if (displayName.contains("CANCEL")) {
            player.closeInventory();
            rollbackManager.cancelPending(player);
        } else if (displayName.contains("Full Incident") || displayName.contains("Blocks Only")
                || displayName.contains("Containers Only")) {
            // Blocks Only takes CoreProtect's removals and placements (0, 1), Containers Only its
            // interactions (2), and Full Incident every action.
            player.closeInventory();
            // "Full Incident" contains neither of the other two names, so the chained ternary
            // reaches null for it; Blocks Only is tested first, then Containers Only.
            rollbackManager.initiateRollback(player, incidentId,
                    displayName.contains("Blocks Only") ? List.of(0, 1)
                    : displayName.contains("Containers Only") ? List.of(2) : null);
        }
    }

    // ---- Helpers ----

    private boolean isZaltaLinGUI(String title) {
        // This must stay in step with the branches in onInventoryClick.
        return title.equals(MainGUI.TITLE)
                || title.startsWith(IncidentGUI.TITLE_PREFIX)
                || title.startsWith(TimelineGUI.TITLE_PREFIX)
                || title.startsWith(RollbackGUI.TITLE_PREFIX);
    }
}
