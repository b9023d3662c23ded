/*
 * Stand-in for the broker's server (not the real one): handles one message type. The server keeps
 * one handler per type (StandInServer.register): contracts, market data, orders, positions ...
 */
package standin;

import fix.message.ServerMessage;

import java.io.IOException;

public interface MessageHandler {
    void handle(ClientSession session, ServerMessage message) throws IOException;
}
