package userdata;

import commands.JsonCallback;

/** Receives the answer of a UserDataMessage that triggers a server action. */
public interface TriggerCallback extends JsonCallback {
}
