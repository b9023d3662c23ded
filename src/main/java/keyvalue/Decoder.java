package keyvalue;

/**
 * KeyValueProperties implements this together with Encoder and parses the same text form.
 */
public interface Decoder {
    /**
     * Replaces the data held by this instance with the data encoded in the given string.
     *
     * @param data string encoding data to be loaded into instance.
     */
    void decode(String data);
}
