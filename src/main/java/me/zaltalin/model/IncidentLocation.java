package me.zaltalin.model;

import java.util.List;

/**
 * One location cluster of an incident: the records gathered around a point in one world.
 */
public class IncidentLocation {

    private final String world;
    private final double centerX;
    private final double centerY;
    private final double centerZ;
    private final double radius;
    private final int actionCount;

    public IncidentLocation(String world, double centerX, double centerY, double centerZ,
                            double radius, List<ActivityRecord> records) {
        this.world = world;
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
        this.radius = radius;
        this.actionCount = records.size();
    }

    public String getWorld() { return world; }
    public double getCenterX() { return centerX; }
    public double getCenterY() { return centerY; }
    public double getCenterZ() { return centerZ; }
    public double getRadius() { return radius; }
    /** The number of records in this cluster. */
    public int getActionCount() { return actionCount; }
}
