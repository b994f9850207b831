// Stand-in for the Bukkit API (stubs/, not the real server): an online player of the console server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements HumanEntity {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final Set<String> granted = new HashSet<>();
    private boolean op;
    private InventoryView openView;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() { return name; }

    public UUID getUniqueId() { return uuid; }

    @Override
    public void sendMessage(String message) {
        server.print(name, message);
    }

    public void setOp(boolean op) { this.op = op; }

    public void grant(String node) { granted.add(node); }

    /** A granted node, or one whose plugin.yml default is true, or op for an operator. */
    @Override
    public boolean hasPermission(String node) {
        // An undeclared node is false here even for an operator; Bukkit grants undeclared nodes to
        // operators.
        String def = server.getPermissionDefault(node);
        return granted.contains(node) || "true".equals(def) || (op && "op".equals(def))
                || (!op && "not op".equals(def));
    }

    public boolean performCommand(String commandLine) {
        return server.dispatchCommand(this, commandLine);
    }

    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory);
        server.printInventory(this, openView);
        return openView;
    }

    public InventoryView getOpenInventory() { return openView; }

    public void closeInventory() { openView = null; }
}
