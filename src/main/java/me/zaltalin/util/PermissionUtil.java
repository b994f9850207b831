/*
 * Holds the permission node strings and the checks built on them. Each canX method passes if the
 * sender holds either its own node or the admin node, so admin works as a catch-all for scan,
 * inspect, rollback, history and reload.
 */
package me.zaltalin.util;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Permission checking utilities.
 */
public class PermissionUtil {

    // Permission nodes
    public static final String USE = "zaltalin.use";
    public static final String SCAN = "zaltalin.scan";
    public static final String INSPECT = "zaltalin.inspect";
    public static final String ROLLBACK = "zaltalin.rollback";
    public static final String HISTORY = "zaltalin.history";
    public static final String RELOAD = "zaltalin.reload";
    public static final String ADMIN = "zaltalin.admin";
    public static final String EXEMPT = "zaltalin.exempt";

    private PermissionUtil() {}

    /**
     * Checks only the given node, with no admin fallback.
     */
    public static boolean has(CommandSender sender, String permission) {
        return sender.hasPermission(permission);
    }

    public static boolean canScan(CommandSender sender) {
        return sender.hasPermission(SCAN) || sender.hasPermission(ADMIN);
    }

    public static boolean canInspect(CommandSender sender) {
        return sender.hasPermission(INSPECT) || sender.hasPermission(ADMIN);
    }

    public static boolean canRollback(CommandSender sender) {
        return sender.hasPermission(ROLLBACK) || sender.hasPermission(ADMIN);
    }

    public static boolean canHistory(CommandSender sender) {
        return sender.hasPermission(HISTORY) || sender.hasPermission(ADMIN);
    }

    public static boolean canReload(CommandSender sender) {
        return sender.hasPermission(RELOAD) || sender.hasPermission(ADMIN);
    }

    /**
     * Only the exempt node is checked; holding admin does not count here.
     */
    public static boolean isExempt(Player player) {
        return player.hasPermission(EXEMPT);
    }
}
