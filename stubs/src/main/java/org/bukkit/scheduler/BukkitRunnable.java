// Stand-in for the Bukkit API (stubs/, not the real server): a task handed to the server's scheduler.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    /** Runs this task on the server's main thread, after the current work. */
    public void runTask(Plugin plugin) {
        Bukkit.getServer().schedule(this, false);
    }

    /** Runs this task on another thread. */
    public void runTaskAsynchronously(Plugin plugin) {
        Bukkit.getServer().schedule(this, true);
    }
}
