package app.notifications;

/**
 * The notifications (FYI) configuration that the host hands to the shared layer.
 */
public interface FyiConfiguration {
}
