package userdata;

import commands.JsonCallback;

/** Receives the answer of a UserDataMessage. */
public interface RequestCallback extends JsonCallback {
}
