package userdata;

import commands.JsonCallback;

/** Receives each update of a UserDataMessage subscription. */
public interface SubscribeCallback extends JsonCallback {
}
