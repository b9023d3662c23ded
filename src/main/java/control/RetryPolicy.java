package control;

/**
 * What to do after a connection drop: nothing special, or send the login again on the next
 * connection (a drop right after the login message).
 */
public enum RetryPolicy {
    NONE,
    RETRY_LOGIN
}
