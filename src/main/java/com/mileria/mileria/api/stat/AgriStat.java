package com.mileria.mileria.api.stat;

/**
 * A stat a genome carries one gene for, with the range of its values.
 */
public final class AgriStat {
    private final String id;
    private final int min;
    private final int max;

    AgriStat(String id, int min, int max) {
        this.id = id;
        this.min = min;
        this.max = max;
    }

    public String getId() {
        return id;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
