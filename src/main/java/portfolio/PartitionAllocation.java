package portfolio;

/**
 * The share of a position that one partition (an independent part of the account) holds: the
 * contract details screens show a section per allocation and order for the partition it names.
 */
public class PartitionAllocation {
    private final String m_partitionId;

    public PartitionAllocation(String partitionId) {
        m_partitionId = partitionId;
    }

    public String partitionId() {
        return m_partitionId;
    }
}
