package portfolio;

import java.util.List;

/**
 * The partitions a position is split into, each shown on its own (the contract details give each
 * partition allocation a P&L section).
 */
public final class IndependentPartitions {

    private final List<PartitionAllocation> m_allocations;

    /** The partitions of the record's "key=value;..." partitions field, in its order (none: empty). */
    public IndependentPartitions(java.util.Map<String, String> partitions) {
        m_allocations = new java.util.ArrayList<>();
        for (String id : partitions.keySet()) {
            m_allocations.add(new PartitionAllocation(id));
        }
    }

    /** One allocation per partition. */
    public List<PartitionAllocation> allocations() {
        return m_allocations;
    }

    /** The position is allocated to partitions: there is at least one allocation. */
    public static boolean hasAllocations(List allocations) {
        return allocations != null && !allocations.isEmpty();
    }
}
