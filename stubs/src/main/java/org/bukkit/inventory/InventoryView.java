// Stand-in for the Bukkit API (stubs/, not the real server): an inventory as a player sees it open.
package org.bukkit.inventory;

public class InventoryView {

    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public String getTitle() { return top.getTitle(); }
    public Inventory getTopInventory() { return top; }
    public ItemStack getItem(int slot) { return top.getItem(slot); }
}
