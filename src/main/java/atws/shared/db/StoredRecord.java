package atws.shared.db;

/** A record kept in a record store (storage.RecordStore): its code, by which the registry finds it again. */
public class StoredRecord {
    private final String m_code;

    public StoredRecord(String code) {
        m_code = code;
    }

    public String getCode() {
        return m_code;
    }

    @Override
    public String toString() {
        return "StoredRecord[" + m_code + "]";
    }
}
