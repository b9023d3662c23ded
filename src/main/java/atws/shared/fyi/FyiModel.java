package atws.shared.fyi;

/**
 * The model behind an FYI (notification) list screen: the screen's subscription
 * (app.fyi.FyiSubscription) is it.
 */
public interface FyiModel {
}
