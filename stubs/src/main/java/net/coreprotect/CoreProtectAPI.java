// Stand-in for CoreProtect's API (stubs/, not the real one). The history is the text file
// plugins/CoreProtect/history.txt, one action a line: time,user,x,y,z,type,action,world (epoch
// seconds; action 0 removed, 1 placed, 2 interacted), read at each call. A row that a rollback
// took gets a ninth field, "rolled-back". Lookups and rollbacks apply the time, the users, the
// actions, the radius and the location; the block filters are not applied, and a rollback changes
// no world.
package net.coreprotect;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;

public class CoreProtectAPI {

    private static final String ROLLED_BACK = "rolled-back";

    private final CoreProtect plugin;

    CoreProtectAPI(CoreProtect plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.isEnabled();
    }

    public int APIVersion() {
        return 10;
    }

    /** The rows of the last time seconds, newest first, by the users and of the actions (any when null) within radius of the location. */
    public List<String[]> performLookup(int time, List<String> restrictUsers, List<String> excludeUsers,
                                        List<Object> restrictBlocks, List<Object> excludeBlocks,
                                        List<Integer> actionList, int radius, Location radiusLocation) {
        return select(time, restrictUsers, actionList, radius, radiusLocation, false);
    }

    /** Selects as performLookup does, leaving out rows already rolled back, and marks them rolled back. */
    public List<String[]> performRollback(int time, List<String> restrictUsers, List<String> excludeUsers,
                                          List<Object> restrictBlocks, List<Object> excludeBlocks,
                                          List<Integer> actionList, int radius, Location radiusLocation) {
        return select(time, restrictUsers, actionList, radius, radiusLocation, true);
    }

    public ParseResult parseResult(String[] row) {
        return new ParseResult(row);
    }

    private synchronized List<String[]> select(int time, List<String> users, List<Integer> actions, int radius,
                                               Location center,
                                               boolean rollback) {
        File file = new File(plugin.getDataFolder(), "history.txt");
        List<String[]> rows = new ArrayList<>();
        if (!file.exists()) return rows;
        try {
            List<String> lines = new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
            long since = System.currentTimeMillis() / 1000 - time;
            for (int i = 0; i < lines.size(); i++) {
                String[] row = lines.get(i).trim().split("\\s*,\\s*");
                if (row.length < 8 || row[0].startsWith("#")) continue;
                try {
                    boolean rolledBack = row.length > 8 && ROLLED_BACK.equals(row[8]);
                    if ((rollback && rolledBack) || Long.parseLong(row[0]) < since) continue;
                    if (users != null && users.stream().noneMatch(row[1]::equalsIgnoreCase)) continue;
                    if (actions != null && !actions.contains(Integer.parseInt(row[6]))) continue;
                    if (radius > 0 && center != null && !(center.getWorld().getName().equals(row[7])
                            && Math.hypot(Integer.parseInt(row[2]) - center.getX(),
                                          Integer.parseInt(row[4]) - center.getZ()) <= radius)) continue;
                } catch (NumberFormatException e) {
                    continue;
                }
                rows.add(row);
                if (rollback) lines.set(i, lines.get(i).trim() + "," + ROLLED_BACK);
            }
            if (rollback && !rows.isEmpty()) Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        rows.sort(Comparator.comparingLong((String[] row) -> Long.parseLong(row[0])).reversed());
        return rows;
    }

    /** One history row read back. */
    public static class ParseResult {

        private final String[] row;

        ParseResult(String[] row) {
            this.row = row;
        }

        public long getTime() { return Long.parseLong(row[0]); }
        public String getPlayer() { return row[1]; }
        public int getActionId() { return Integer.parseInt(row[6]); }
        /** The block type, or null when it is not a known material. */
        public Material getType() { return Material.matchMaterial(row[5]); }
        public int getX() { return Integer.parseInt(row[2]); }
        public int getY() { return Integer.parseInt(row[3]); }
        public int getZ() { return Integer.parseInt(row[4]); }
        public String worldName() { return row[7]; }
    }
}
