/*
 * Holds one logged action: who did it, when, what kind of action it was, which block type, the
 * block position in a named world, and a removal flag. All fields are final and are set once in
 * the constructor, so a record cannot change after it is created.
 */
package me.zaltalin.model;

import org.bukkit.Location;

/**
 * Represents a single parsed activity record from CoreProtect.
 * Immutable value object.
 */
public class ActivityRecord {

    private final String player;
    private final long timestamp;
    private final ActionType actionType;
    private final String blockType;
    private final String worldName;
    private final int blockX;
    private final int blockY;
    private final int blockZ;
    private final boolean isRemoval;

    public ActivityRecord(String player, long timestamp, ActionType actionType,
                          String blockType, String worldName, int x, int y, int z,
                          boolean isRemoval) {
        this.player = player;
        this.timestamp = timestamp;
        this.actionType = actionType;
        this.blockType = blockType;
        this.worldName = worldName;
        this.blockX = x;
        this.blockY = y;
        this.blockZ = z;
        this.isRemoval = isRemoval;
    }

    public String getPlayer() { return player; }
    public long getTimestamp() { return timestamp; }
    public ActionType getActionType() { return actionType; }
    public String getBlockType() { return blockType; }
    public String getWorldName() { return worldName; }
    public int getBlockX() { return blockX; }
    public int getBlockY() { return blockY; }
    public int getBlockZ() { return blockZ; }
    public boolean isRemoval() { return isRemoval; }

    /**
     * A new Location is built on each call from the block coordinates. Its world is null, so code
     * that needs the world must use getWorldName instead.
     */
    public Location getLocation() {
        return new Location(null, blockX, blockY, blockZ);
    }

    @Override
    public String toString() {
        // The timestamp and removal flag are left out, so two records that differ only in those
        // print identically.
        return "ActivityRecord{player=" + player + ", type=" + actionType
            + ", block=" + blockType + ", world=" + worldName
            + ", pos=[" + blockX + "," + blockY + "," + blockZ + "]}";
    }
}
