// Stand-in for the Bukkit API (stubs/, not the real server): an item with an optional name and lore.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() { return type; }
    public boolean hasItemMeta() { return meta != null; }

    /** A copy of the item's meta, or a new empty one; setItemMeta stores it. */
    public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta.copy(); }
    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.copy();
        return true;
    }
}
