/*
 * Incident states; the rollback flow sets every one except DISMISSED.
 */
package me.zaltalin.model;

public enum IncidentStatus {
    OPEN,
    REVIEWING,
    PREVIEW,
    ROLLED_BACK,
    DISMISSED,
    ROLLBACK_PARTIAL
}
