package clarify;

import commands.JsonCallback;

/**
 * Receives what the user must know before trading a contract (a clarification): {"conidEx",
 * "title", "text", "confirmRequired"}.
 */
public interface ClarificationCallback extends JsonCallback {
}
