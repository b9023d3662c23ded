package keyvalue;

/**
 * KeyValueProperties implements this as key=value entries joined by its separator.
 */
public interface Encoder {
    /**
     * Encodes instance data into a string.
     *
     * @return string encoded data.
     */
    String encode();
}
