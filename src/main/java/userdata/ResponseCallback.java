package userdata;

import commands.JsonCallback;

/** Receives the answer of a UserDataMessage that asks for a response to show. */
public interface ResponseCallback extends JsonCallback {
}
