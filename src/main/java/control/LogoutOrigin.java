package control;

/**
 * What started a logout (for the log).
 */
public enum LogoutOrigin {
    /** The application was started again while its session ran. */
    DUPLICATE_RUN,
    /** A web application screen asked for it. */
    WEB_APP
}
