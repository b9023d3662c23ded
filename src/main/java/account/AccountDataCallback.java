package account;

import commands.JsonCallback;

/** Receives a page of an account's data (AccountDataMessage): {"account", "values": {name: value ...}}. */
public interface AccountDataCallback extends JsonCallback {
}
