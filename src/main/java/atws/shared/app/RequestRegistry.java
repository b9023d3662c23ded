package atws.shared.app;

/**
 * The requests that wait for the user's answer (such as a certificate question), by request id.
 */
public class RequestRegistry {

    /** A request that waits for an answer. */
    public interface Request {
    }
}
