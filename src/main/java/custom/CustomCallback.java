package custom;

import commands.JsonCallback;

/** Receives the answer of a CustomMessage. */
public interface CustomCallback extends JsonCallback {
}
