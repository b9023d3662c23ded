package utils;

/**
 * The bounds of a logger's buffer of recent messages: at most capacity messages, none older than
 * timeSpan milliseconds.
 */
public class MessageBuffer {

    public final int capacity;
    public final long timeSpan;

    public MessageBuffer(int capacity, long timeSpan) {
        this.capacity = capacity;
        this.timeSpan = timeSpan;
    }
}
