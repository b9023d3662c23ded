package factories;

/**
 * The combo screens' factory that a subscription host hands its screens (SubscriptionHost.getComboIntentFactory). No
 * caller asks anything of it yet.
 */
public interface ComboFactory {
}
