package utils;

/**
 * Where a request to the server stands.
 */
public enum RequestState {
    NotQueued,
    Queued,
    Ongoing,
    Finished,
    Failed
}
