package atws.shared.persistent;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The delayed market data answers (DataAvailabilityEntry), one per user and token; a new answer
 * replaces the earlier one.
 */
public class DataAvailabilityStore extends StorageBase {

    public DataAvailabilityStore() {
        super("");
    }

    public void add(DataAvailabilityEntry entry) {
        DataAvailabilityEntry old = get(entry.getKey(), entry.getToken());
        if (old != null) {
            items().remove(old);
        }
        items().add(entry);
    }

    public DataAvailabilityEntry get(String user, String token) {
        for (DataAvailabilityEntry entry : (List<DataAvailabilityEntry>) items()) {
            if (entry.matches(user, token)) {
                return entry;
            }
        }
        return null;
    }

    public Collection getAll() {
        return items();
    }

    @Override
    public List toValues(Object item) {
        DataAvailabilityEntry entry = (DataAvailabilityEntry) item;
        return Arrays.asList(entry.getKey(), entry.getToken(), String.valueOf(entry.isAvailable()));
    }

    @Override
    public Object createItem(List values) {
        return new DataAvailabilityEntry((String) values.get(0), values.size() > 1 ? (String) values.get(1) : "",
                values.size() > 2 && Boolean.parseBoolean((String) values.get(2)));
    }

    @Override
    public String storageName(String separator) {
        return "DataAvailabilityStore";
    }
}
