package atws.shared.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import contractdetails.ContractDetailsData;

/**
 * The list of contracts a details screen was opened from (so it can page through them), kept
 * under the launch counter that its intent carries ("atws.intent.counter").
 */
public final class ContractListCache {
    private static final Map<Integer, ContractDetailsData[]> s_lists = new ConcurrentHashMap<>();

    private ContractListCache() {
    }

    public static void put(int intentCounter, ContractDetailsData[] contracts) {
        s_lists.put(intentCounter, contracts);
    }
}
