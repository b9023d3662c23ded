package control2;

/**
 * Turns the body of a downloaded file into the form a handler keeps.
 */
public interface MessageSerializer {
    byte[] decode(byte[] body);
}
