/*
 * Stand-in for the broker's server (not the real one): answers a test request ("1", the client's
 * ping) with a heartbeat ("0") that echoes its request id and test id and gives the server time.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;

public final class PingHandler implements MessageHandler {
    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        if ("1".equals(message.getType())) {
            session.send(new Reply("0").put(FieldDefs.ID, FieldDefs.ID.get(message))
                    .put(FieldDefs.TEST_REQ_ID, FieldDefs.TEST_REQ_ID.get(message))
                    .put(FieldDefs.SERVER_TIME, System.currentTimeMillis()));
        }
    }
}
