package com.renviren.datalogger6.model;

/**
 * Progress of a long copy: how many of the total units are done, and whether it has finished.
 */
public class ProgressDetails {

    private long totalCount;
    private long currentCount;
    private boolean complete;

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public long getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(long currentCount) {
        this.currentCount = currentCount;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
