/*
 * Builds and opens a 54-slot summary of one incident, with the incident id in the title so
 * GUIListener can find the incident again on each click. Buttons sit at fixed slots and are
 * recognised only by their display names: Timeline, Rollback or its disabled barrier, and Back.
 * The head, risk, statistics, locations and evidence items only show information. Every slot still
 * empty is then filled with a gray pane before the menu is shown.
 */
package me.zaltalin.gui;

import java.util.ArrayList;
import java.util.List;

import me.zaltalin.incident.GriefIncident;
import me.zaltalin.model.IncidentLocation;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * 54-slot GUI showing one incident's details.
 * Title format: "§6Incident: {id}"
 */
public class IncidentGUI {

    /**
     * GUIListener both detects this menu and strips this same constant to get the id, so changing
     * it changes how clicks here are routed.
     */
    public static final String TITLE_PREFIX = "§6Incident: ";

    public void open(Player player, GriefIncident incident) {
        String title = TITLE_PREFIX + incident.getIncidentId();
        Inventory inv = Bukkit.createInventory(null, 54, title);

        // Player head
        inv.setItem(10, MainGUI.makeItem(
                Material.PLAYER_HEAD,
                "§e§l" + incident.getPrimaryPlayer(),
                List.of(
                        "§7Primary suspect",
                        "§fRisk: " + incident.getRiskLevel().getColor() + incident.getRiskLevel().getDisplay(),
                        "§fScore: §e" + incident.getRiskScore() + "/100"
                )
        ));

        // Risk indicator
        Material riskMat = switch (incident.getRiskLevel()) {
            // The switch expression has no default, so it must name every risk level; a new level
            // without a case here stops compilation.
            case LOW -> Material.GREEN_WOOL;
            case MEDIUM -> Material.YELLOW_WOOL;
            case HIGH -> Material.ORANGE_WOOL;
            case CRITICAL -> Material.RED_WOOL;
        };
        inv.setItem(12, MainGUI.makeItem(riskMat,
                "§f§lRisk: " + incident.getRiskLevel().getDisplay(),
                List.of(
                        "§fScore: §e" + incident.getRiskScore() + "/100",
                        "§fStatus: §e" + incident.getStatus().name()
                )
        ));

        // Statistics
        List<String> statsLore = new ArrayList<>();
        statsLore.add("§fBlocks Broken: §e" + incident.getBlocksBroken());
        statsLore.add("§fBlocks Placed: §e" + incident.getBlocksPlaced());
        statsLore.add("§fContainers: §e" + incident.getContainersAccessed());
        statsLore.add("§fExplosions: §e" + incident.getExplosions());
        statsLore.add("§fDuration: §e" + incident.getFormattedDuration());
        inv.setItem(14, MainGUI.makeItem(Material.PAPER, "§b§lStatistics", statsLore));

        // Timeline button
        inv.setItem(20, MainGUI.makeItem(
                Material.CLOCK,
                "§d§lTimeline",
                List.of("§7View chronological activity.", "§7Click to view in chat.")
        ));

        // Locations
        List<String> locLore = new ArrayList<>();
        // At most three clusters are listed after the count. With five clusters, the lore reads "5
        // area(s) affected" followed by Area 1 to Area 3. The radius is cast to int, which
        // truncates, so 4.9 shows as r=4.
        locLore.add("§7" + incident.getLocationClusters().size() + " area(s) affected");
        for (int i = 0; i < Math.min(3, incident.getLocationClusters().size()); i++) {
            IncidentLocation cluster = incident.getLocationClusters().get(i);
            locLore.add("§fArea " + (i + 1) + ": §e" + cluster.getActionCount() + " actions, r=" + (int) cluster.getRadius());
        }
        inv.setItem(22, MainGUI.makeItem(Material.MAP, "§a§lLocations", locLore));

        // Evidence
        inv.setItem(24, MainGUI.makeItem(Material.WRITABLE_BOOK, "§6§lEvidence", incident.getEvidence()));

        // Rollback button
        boolean alreadyRolledBack = incident.isAlreadyRolledBack();
        // Once the incident is rolled back, the button becomes a barrier, so the rollback menu can
        // no longer be reached from this screen.
        Material rollbackMat = alreadyRolledBack ? Material.BARRIER : Material.TNT;
        // GUIListener opens the rollback menu for any name containing "Rollback". The "Already
        // Rolled Back" name does not contain it, and GUIListener ignores it.
        String rollbackName = alreadyRolledBack ? "§c§lAlready Rolled Back" : "§c§lRollback";
        List<String> rollbackLore = alreadyRolledBack ? List.of("§7This incident has already been rolled back.") :
                List.of("§7Preview and rollback this incident.", "§7Click to open rollback menu.");
        inv.setItem(31, MainGUI.makeItem(rollbackMat, rollbackName, rollbackLore));

        // Back button
        inv.setItem(49, MainGUI.makeItem(Material.ARROW, "§7Back", List.of("§7Return to main menu.")));

        // Fill empty slots
        ItemStack filler = MainGUI.makeItem(Material.GRAY_STAINED_GLASS_PANE, "§r", List.of());
        // This runs after every button is placed, so it only takes slots still empty. The filler's
        // "§r" name matches none of GUIListener's keywords.
        for (int i = 0; i < 54; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, filler);
        }

        player.openInventory(inv);
    }
}
