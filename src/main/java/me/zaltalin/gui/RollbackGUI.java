/*
 * Builds and opens the rollback menu for one incident: a summary at the top, a Preview button,
 * three scope buttons, and a row with confirm-or-barrier and cancel. Nothing here changes the
 * world. GUIListener matches the clicked name and calls RollbackManager to preview, start, confirm
 * or cancel. The counts in the lore are taken from the incident when the menu opens and stay as
 * drawn while it is open.
 */
package me.zaltalin.gui;

import java.util.List;

import me.zaltalin.incident.GriefIncident;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * 54-slot GUI for rollback options.
 */
public class RollbackGUI {

    /**
     * The id follows this prefix directly, with nothing after it, which is how GUIListener
     * recovers it.
     */
    public static final String TITLE_PREFIX = "§cRollback: ";

    /**
     * The scope buttons (Blocks Only, Containers Only, Full Incident) are matched by name in
     * GUIListener, which starts a rollback request of that scope.
     */
    public void open(Player player, GriefIncident incident) {
        // GUIListener routes clicks on this prefix and takes the rest of the title as the
        // incident id.
        String title = TITLE_PREFIX + incident.getIncidentId();
        // A null holder ties the inventory to no block or entity, so the title is the only thing
        // that identifies this menu.
        Inventory inv = Bukkit.createInventory(null, 54, title);

        // Incident summary
        inv.setItem(4, MainGUI.makeItem(
                Material.PAPER,
                "§e§l" + incident.getIncidentId(),
                List.of(
                        "§fPlayer: §e" + incident.getPrimaryPlayer(),
                        "§fRisk: " + incident.getRiskLevel().getColor() + incident.getRiskLevel().getDisplay(),
                        "§fActions: §e" + incident.getActivityRecords().size()
                )
        ));

        // Preview button
        inv.setItem(19, MainGUI.makeItem(
                Material.SPYGLASS,
                "§b§lPreview",
                List.of("§7Show what would be rolled back.", "§7No world changes.")
        ));

        // Rollback: Blocks only
        inv.setItem(21, MainGUI.makeItem(
                Material.GRASS_BLOCK,
                "§a§lBlocks Only",
                List.of(
                        "§7Rollback block breaks and placements only.",
                        "§fBroken: §e" + incident.getBlocksBroken(),
                        "§fPlaced: §e" + incident.getBlocksPlaced()
                )
        ));

        // Rollback: Containers only
        inv.setItem(23, MainGUI.makeItem(
                Material.CHEST,
                "§6§lContainers Only",
                List.of(
                        "§7Rollback container interactions only.",
                        "§fContainers: §e" + incident.getContainersAccessed()
                )
        ));

        // Rollback: Full incident
        inv.setItem(25, MainGUI.makeItem(
                Material.TNT,
                "§c§lFull Incident",
                List.of(
                        "§7Rollback all actions in this incident.",
                        "§fTotal actions: §e" + incident.getActivityRecords().size()
                )
        ));

        // Confirm
        if (!incident.isAlreadyRolledBack()) {
            // GUIListener matches the substring "CONFIRM ROLLBACK" exactly, so those words must
            // stay; the colour codes and the ✓ around them do not affect matching.
            inv.setItem(38, MainGUI.makeItem(
                    Material.LIME_CONCRETE,
                    "§a§l✓ CONFIRM ROLLBACK",
                    List.of("§cThis will modify the world!", "§7Requires prior preview.")
            ));
        } else {
            // This name contains none of the keywords GUIListener checks in this menu, so the slot
            // becomes inert once the incident is rolled back.
            inv.setItem(38, MainGUI.makeItem(
                    Material.BARRIER,
                    "§c§lAlready Rolled Back",
                    List.of("§7This incident has already been rolled back.")
            ));
        }

        // Cancel
        inv.setItem(42, MainGUI.makeItem(
                Material.RED_CONCRETE,
                "§c§l✗ CANCEL",
                List.of("§7Cancel and close.")
        ));

        // Fill rest
        ItemStack filler = MainGUI.makeItem(Material.GRAY_STAINED_GLASS_PANE, "§r", List.of());
        // Filling comes last and only takes slots still empty; the "§r" panes match no rollback
        // keyword.
        for (int i = 0; i < 54; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, filler);
        }

        player.openInventory(inv);
    }
}
