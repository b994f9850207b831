// Stand-in for the Bukkit API (stubs/, not the real server): marks a class that holds event handlers.
package org.bukkit.event;

public interface Listener {
}
