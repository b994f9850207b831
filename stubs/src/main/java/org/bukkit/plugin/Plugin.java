// Stand-in for the Bukkit API (stubs/, not the real server): a loaded plugin.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {

    String getName();

    File getDataFolder();

    boolean isEnabled();
}
