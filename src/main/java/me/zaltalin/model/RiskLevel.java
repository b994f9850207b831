/*
 * Maps a numeric score to one of four levels, each carrying the label and color code used when
 * printing it.
 */
package me.zaltalin.model;

/**
 * Risk classification levels based on the aggregate risk score.
 */
public enum RiskLevel {
    LOW      ("🟢 LOW",      "§a"),
    MEDIUM   ("🟡 MEDIUM",   "§e"),
    HIGH     ("🟠 HIGH",     "§6"),
    CRITICAL ("🔴 CRITICAL", "§c");

    private final String display;
    private final String color;

    RiskLevel(String display, String color) {
        this.display = display;
        this.color = color;
    }

    public String getDisplay() { return display; }
    public String getColor() { return color; }

    /**
     * Each threshold is an exclusive upper bound, checked in order. With medium 30, high 60 and
     * critical 85, a score of 29 gives LOW, 60 gives HIGH and 85 gives CRITICAL.
     */
    public static RiskLevel fromScore(int score, int medium, int high, int critical) {
        if (score < medium) return LOW;
        if (score < high) return MEDIUM;
        if (score < critical) return HIGH;
        return CRITICAL;
    }
}
