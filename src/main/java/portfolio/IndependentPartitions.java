package portfolio;

import java.util.List;

/**
 * The partitions a position is split into, each shown on its own (the contract details give each
 * partition allocation a P&L section).
 */
public final class IndependentPartitions {

    private IndependentPartitions() {
    }

    /** The position is allocated to partitions: there is at least one allocation. */
    public static boolean hasAllocations(List allocations) {
        return allocations != null && !allocations.isEmpty();
    }
}
