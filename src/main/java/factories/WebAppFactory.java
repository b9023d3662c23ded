package factories;

/**
 * The web-app screens' factory that a subscription host hands its screens (SubscriptionHost.getWebAppIntentFactory).
 * No caller asks anything of it yet.
 */
public interface WebAppFactory {
}
