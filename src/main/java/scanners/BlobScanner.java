package scanners;

/** A scanner handed to the scanner screen whole, as its serialized definition, instead of by name from the store. */
public class BlobScanner implements Scanner {
    private final String m_name;
    private final String m_blob;

    public BlobScanner(String name, String blob) {
        m_name = name;
        m_blob = blob;
    }

    public String getBlob() {
        return m_blob;
    }

    @Override
    public String getTitle() {
        return m_name;
    }

    /** Handed over whole, it is not in the user's store. */
    @Override
    public boolean isPredefined() {
        return true;
    }
}
