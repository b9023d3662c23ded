package atws.shared.activity.combo;

/**
 * What picks the legs of a combo for a subscription host's screens (SubscriptionHost.getComboSelector). No caller
 * asks anything of it yet.
 */
public interface ComboSelector {
}
