package keyvalue;

/**
 * String round trip: load takes the same form that dump returns.
 */
public interface Persistable {
    /**
     * Loads this instance from its persistent representation.
     *
     * @param persistentRepresentation persistentRepresentation to be loaded into instance.
     */
    void load(String persistentRepresentation);

    /**
     * Returns the persistent representation of this instance.
     *
     * @return string that is persistent representation of this instance.
     */
    String dump();
}
