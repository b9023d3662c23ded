package fix.message;

/**
 * One tag=value field of a received message, in the order it came.
 */
public class MessageToken {
    public final int tag;
    public final String value;

    public MessageToken(int tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return tag + "=" + value;
    }
}
