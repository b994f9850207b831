/*
 * Opens one page of an incident's activity timeline as a chest menu, rebuilding the whole timeline
 * from the incident's records through TimelineAnalyzer on each call. The requested page is clamped
 * to the valid range, and its entries fill one row. The arrows and page label along the bottom are
 * what GUIListener relies on: it recognises the arrows by slot and reads the current page back
 * from the label.
 */
package me.zaltalin.gui;

import java.util.List;

import me.zaltalin.analysis.TimelineAnalyzer;
import me.zaltalin.incident.GriefIncident;
import me.zaltalin.model.ActionType;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * 54-slot GUI showing a paginated timeline for one incident.
 * Title format: "§dTimeline: {id}"
 */
public class TimelineGUI {

    public static final String TITLE_PREFIX = "§dTimeline: ";
    /**
     * This must not exceed the seven entry slots used in open, or a full page would index past the
     * slots array.
     */
    private static final int ITEMS_PER_PAGE = 7;

    private final TimelineAnalyzer timelineAnalyzer;

    public TimelineGUI(TimelineAnalyzer timelineAnalyzer) {
        this.timelineAnalyzer = timelineAnalyzer;
    }

    public void open(Player player, GriefIncident incident, int page) {
        List<TimelineAnalyzer.TimelineEntry> entries = timelineAnalyzer.buildTimeline(incident.getActivityRecords());
        // There is always at least one page, even when the timeline has no entries.
        // The menu pages by ITEMS_PER_PAGE, one entry slot each; the chat timeline keeps its own page size.
        int totalPages = Math.max(1, timelineAnalyzer.getTotalPages(entries, ITEMS_PER_PAGE));
        // The requested page is clamped, so GUIListener can ask for the current page plus one
        // without checking the end. With three pages, a request for 4 shows page 3 and a request
        // for 0 shows page 1.
        int safePage = Math.max(1, Math.min(page, totalPages));
        List<TimelineAnalyzer.TimelineEntry> pageEntries = timelineAnalyzer.getPage(entries, safePage, ITEMS_PER_PAGE);

        String title = TITLE_PREFIX + incident.getIncidentId();
        Inventory inv = Bukkit.createInventory(null, 54, title);

        // Timeline entries (slots 10,11,12,13,14,15,16)
        int[] slots = {10, 11, 12, 13, 14, 15, 16};
        // ITEMS_PER_PAGE entries a page, one per slot in the row.
        for (int i = 0; i < pageEntries.size(); i++) {
            TimelineAnalyzer.TimelineEntry entry = pageEntries.get(i);
            Material mat = getMaterialForAction(entry.actionType());
            // Each entry shows its time as the item name and its description as the only lore
            // line.
            inv.setItem(slots[i], MainGUI.makeItem(
                    mat,
                    "§f" + entry.timeStr(),
                    List.of("§7" + entry.description())
            ));
        }

        // Navigation
        if (safePage > 1) {
            // Previous appears only after page 1, and Next only before the last page; otherwise
            // those slots get filler, which GUIListener ignores.
            inv.setItem(45, MainGUI.makeItem(Material.ARROW, "§7◀ Previous", List.of("§7Page " + (safePage - 1) + "/" + totalPages)));
        }
        // GUIListener parses this name back as the current page, so both the "Page X/Y" form and
        // slot 49 must stay as they are.
        inv.setItem(49, MainGUI.makeItem(Material.PAPER, "§fPage " + safePage + "/" + totalPages, List.of("§7" + entries.size() + " total entries")));
        if (safePage < totalPages) {
            inv.setItem(53, MainGUI.makeItem(Material.ARROW, "§7Next ▶", List.of("§7Page " + (safePage + 1) + "/" + totalPages)));
        }

        // Back
        inv.setItem(48, MainGUI.makeItem(Material.BARRIER, "§7Back", List.of()));

        // Fill
        ItemStack filler = MainGUI.makeItem(Material.GRAY_STAINED_GLASS_PANE, "§r", List.of());
        for (int i = 0; i < 54; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, filler);
        }

        player.openInventory(inv);
    }

    /**
     * Any action type not listed here gets paper through the default branch.
     */
    private Material getMaterialForAction(ActionType type) {
        return switch (type) {
            case BLOCK_BREAK -> Material.IRON_PICKAXE;
            case BLOCK_PLACE -> Material.BRICKS;
            case CONTAINER -> Material.CHEST;
            case EXPLOSION -> Material.TNT;
            case DOOR, TRAPDOOR -> Material.OAK_DOOR;
            case BUTTON -> Material.OAK_BUTTON;
            case LEVER -> Material.LEVER;
            case SIGN -> Material.OAK_SIGN;
            default -> Material.PAPER;
        };
    }
}
