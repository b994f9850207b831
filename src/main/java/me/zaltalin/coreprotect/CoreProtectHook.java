/*
 * Connects to the CoreProtect plugin and hands its API to the lookup and rollback classes. hook
 * must succeed before getAPI returns anything. Each check in hook that fails logs a severe message
 * and leaves the hook unavailable. unhook clears the stored API again.
 */
package me.zaltalin.coreprotect;

import java.util.logging.Logger;

import net.coreprotect.CoreProtect;
import net.coreprotect.CoreProtectAPI;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class CoreProtectHook {

    private final Logger logger;
    private CoreProtectAPI api;
    /**
     * Set to true only after every check in hook passes.
     */
    private boolean available = false;

    public CoreProtectHook(Logger logger) {
        this.logger = logger;
    }

    public boolean hook() {
        Plugin cp = Bukkit.getPluginManager().getPlugin("CoreProtect");
        if (cp == null) {
            logger.severe("[ZaltaLin] CoreProtect not found! ZaltaLin requires CoreProtect.");
            return false;
        }

        if (!(cp instanceof CoreProtect coreProtect)) {
            logger.severe("[ZaltaLin] CoreProtect plugin found but is not the expected type.");
            return false;
        }

        // This local shadows the field, which is assigned only after all checks below pass, so a
        // failed hook never leaves a half-checked API stored.
        CoreProtectAPI api = coreProtect.getAPI();
        if (api == null) {
            logger.severe("[ZaltaLin] CoreProtect API is null. Is CoreProtect enabled?");
            return false;
        }

        if (!api.isEnabled()) {
            logger.severe("[ZaltaLin] CoreProtect API is disabled.");
            return false;
        }

        int apiVersion = api.APIVersion();
        // Versions below 9 are rejected.
        if (apiVersion < 9) {
            logger.severe("[ZaltaLin] CoreProtect API version " + apiVersion + " is too old. Version 9+ required.");
            return false;
        }

        this.api = api;
        this.available = true;
        logger.info("[ZaltaLin] CoreProtect API v" + apiVersion + " hooked successfully.");
        return true;
    }

    public boolean isAvailable() {
        // Asks CoreProtect again on each call whether its API is enabled, so a successful hook
        // stops counting once CoreProtect is disabled later.
        return available && api != null && api.isEnabled();
    }

    public CoreProtectAPI getAPI() {
        // Callers get null rather than a disabled API, and each caller in these files checks for
        // null before use.
        if (!isAvailable()) return null;
        return api;
    }

    public void unhook() {
        this.api = null;
        this.available = false;
    }
}
