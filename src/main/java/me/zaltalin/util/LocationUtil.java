package me.zaltalin.util;

import java.util.List;

import me.zaltalin.model.ActivityRecord;

/**
 * Utility for location and distance calculations.
 */
public class LocationUtil {

    private LocationUtil() {}

    /**
     * Calculate the 2D distance between two points (ignoring Y axis).
     */
    public static double distance2D(double x1, double z1, double x2, double z2) {
        double dx = x1 - x2;
        double dz = z1 - z2;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Calculate the centroid of a set of activity records.
     */
    public static double[] centroid(List<ActivityRecord> records) {
        // An empty list gives null rather than an array, so callers must check before indexing.
        if (records.isEmpty()) return null;
        double sumX = 0, sumY = 0, sumZ = 0;
        int count = records.size();
        for (ActivityRecord r : records) {
            sumX += r.getBlockX();
            sumY += r.getBlockY();
            sumZ += r.getBlockZ();
        }
        // Order is {x, y, z}. For example, blocks (0,64,0) and (10,70,4) give {5, 67, 2}.
        return new double[] { sumX / count, sumY / count, sumZ / count };
    }

    /**
     * Calculate the maximum radius from a centroid.
     */
    public static double maxRadius(List<ActivityRecord> records, double cx, double cz) {
        // An empty list gives 0. Y is ignored, so the radius is horizontal only.
        double max = 0;
        for (ActivityRecord r : records) {
            double d = distance2D(r.getBlockX(), r.getBlockZ(), cx, cz);
            if (d > max) max = d;
        }
        return max;
    }
}
