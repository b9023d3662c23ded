/*
 * Stand-in for the broker's server (not the real one): a logout ("5") ends the session; the
 * server confirms with a logout and closes the connection.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;

public final class LogoutHandler implements MessageHandler {
    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        session.server.log("logged out " + (session.user != null ? session.user.name : "(not logged in)"));
        session.user = null;
        session.send(new Reply("5").put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.ERROR_TEXT, "logged out"));
        session.close();
    }
}
