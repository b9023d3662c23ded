package portfolio;

import java.util.LinkedHashMap;
import java.util.Map;

import common.StringUtils;

import control.Record;

/**
 * A record's positions by account: the record's own account holds its POSITION field, and each partition
 * (allocation) of the PARTITIONS field its value. The order editors read the size of the position they
 * close from it (ContractDetailsSectionHolder.resolveFieldValue).
 */
public class PortfolioData {
    private final Map<String, PortfolioEntry> m_entries = new LinkedHashMap<>();

    public PortfolioData(Record record) {
        String account = record.accountId();
        if (StringUtils.isNotEmpty(account) && StringUtils.isNotEmpty(record.position())) {
            m_entries.put(account, new PortfolioEntry(record.position(), record.getPositionPrice()));
        }
        for (Map.Entry<String, String> partition : record.partitionsMap().entrySet()) {
            m_entries.put(partition.getKey(), new PortfolioEntry(partition.getValue()));
        }
    }

    /** The position held in the account or allocation, or null. */
    public PortfolioEntry getEntry(String account) {
        return m_entries.get(account);
    }
}
