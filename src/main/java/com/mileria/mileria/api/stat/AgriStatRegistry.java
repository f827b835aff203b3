/*
 * Holds the one shared set of stat descriptors, each ranging from 1 to 10. The getters hand out
 * the same instances that iteration yields, in the order growth, gain, strength, resistance, so
 * callers can either ask for one stat by name or walk all of them.
 */
package com.mileria.mileria.api.stat;

import java.util.Iterator;
import java.util.List;

/**
 * The stats every genome carries, in a fixed order.
 */
public final class AgriStatRegistry implements Iterable<AgriStat> {
    private static final AgriStatRegistry INSTANCE = new AgriStatRegistry();

    private final AgriStat growth = new AgriStat("growth", 1, 10);
    private final AgriStat gain = new AgriStat("gain", 1, 10);
    private final AgriStat strength = new AgriStat("strength", 1, 10);
    private final AgriStat resistance = new AgriStat("resistance", 1, 10);
    /**
     * Iteration follows this list. List.of makes it immutable, so iterating cannot add or remove
     * stats.
     */
    private final List<AgriStat> stats = List.of(growth, gain, strength, resistance);

    private AgriStatRegistry() {
    }

    public static AgriStatRegistry getInstance() {
        return INSTANCE;
    }

    public AgriStat growthStat() {
        return growth;
    }

    public AgriStat gainStat() {
        return gain;
    }

    public AgriStat strengthStat() {
        return strength;
    }

    public AgriStat resistanceStat() {
        return resistance;
    }

    @Override
    public Iterator<AgriStat> iterator() {
        return stats.iterator();
    }
}
