/*
 * Immutable outcome of a rollback restore, holding a status, applied and failed counts, a details
 * string and a preview flag, all fixed at construction. The constructor does not cross-check the
 * preview flag against the status.
 */
package me.zaltalin.rollback;

/**
 * Result of a rollback restore operation.
 */
public class RollbackResult {

    public enum Status {
        SUCCESS,     // All rollbacks applied
        PARTIAL,     // Some applied, some failed
        FAILURE,     // Nothing applied
        PREVIEW      // Preview only, not applied
    }

    private final Status status;
    private final int successCount;
    private final int failedCount;
    private final String details;
    private final boolean preview;

    public RollbackResult(Status status, int successCount, int failedCount, String details, boolean preview) {
        this.status = status;
        this.successCount = successCount;
        this.failedCount = failedCount;
        this.details = details;
        this.preview = preview;
    }

    public Status getStatus() { return status; }
    public int getSuccessCount() { return successCount; }
    public int getFailedCount() { return failedCount; }
    public String getDetails() { return details; }
    public boolean isPreview() { return preview; }

    /**
     * PREVIEW counts as success here even though nothing was applied, so callers that must know
     * whether changes happened should also check isPreview().
     */
    public boolean isSuccess() { return status == Status.SUCCESS || status == Status.PREVIEW; }
    public boolean isPartial() { return status == Status.PARTIAL; }
    public boolean isFailure() { return status == Status.FAILURE; }
}
