package me.zaltalin.gui;

import java.util.List;

import me.zaltalin.incident.IncidentManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * 27-slot main menu, opened by /griefscan with no arguments.
 * Title: "§6§lZaltaLin" (GUIListener matches it exactly).
 */
public class MainGUI {

    public static final String TITLE = "§6§lZaltaLin";

    private final IncidentManager incidentManager;

    public MainGUI(IncidentManager incidentManager) {
        this.incidentManager = incidentManager;
    }

    public void open(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27, TITLE);

        // GUIListener routes on the words "Incidents" and "Scan Player" in these names.
        inv.setItem(11, makeItem(Material.BOOK, "§b§lIncidents", List.of(
                "§7" + incidentManager.getAllActive().size() + " active incident(s)",
                "§7Click to view incident history.")));
        inv.setItem(15, makeItem(Material.COMPASS, "§a§lScan Player", List.of(
                "§7Scan a player's block history.")));

        ItemStack filler = makeItem(Material.GRAY_STAINED_GLASS_PANE, "§r", List.of());
        for (int i = 0; i < 27; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, filler);
        }

        player.openInventory(inv);
    }

    /** An item of the given material with a display name and lore, as every menu uses. */
    public static ItemStack makeItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
