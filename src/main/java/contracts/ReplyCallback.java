package contracts;

import commands.JsonCallback;

/** Receives the server's answer to a reply (ReplyMessage). */
public interface ReplyCallback extends JsonCallback {
}
