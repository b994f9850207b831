// Stand-in for the CoreProtect plugin (stubs/, not the real one): a small working replacement that
// keeps its block history in plugins/CoreProtect/history.txt and serves it through getAPI().
package net.coreprotect;

import org.bukkit.plugin.java.JavaPlugin;

public class CoreProtect extends JavaPlugin {

    private final CoreProtectAPI api = new CoreProtectAPI(this);

    @Override
    public void onEnable() {
        getDataFolder().mkdirs();
    }

    public CoreProtectAPI getAPI() {
        return api;
    }
}
