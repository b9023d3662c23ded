package orders;

import java.util.List;

/**
 * Is told the ids of the account's alerts that the server reports (full: the whole list, else only
 * the ones that changed), or the error text instead.
 */
public interface AlertNamesListener {
    void onAlerts(List<Long> alerts, boolean full);

    void onError(String message);
}
