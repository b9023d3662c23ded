package control;

/**
 * Told about an order modified from a dialog that edits it in place (the chart's trader line hands
 * one to the screen that opens the order's editor).
 */
public interface ModifyOrderListener {
}
