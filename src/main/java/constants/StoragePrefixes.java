package constants;

/**
 * The marks that the shared storage's token stores put before their entries in the log.
 */
public class StoragePrefixes {
    public static final String ST_PREFIX = "ST: ";
}
