package server;

import transport.Dispatcher;

import fields.FieldDefs;

import fix.message.FixMessage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request that only asks the server to answer (a test request): its round trip measures the
 * connection, as the debug ping screen shows it.
 */
public class ServerRequest extends FixMessage {
    private static final AtomicInteger s_count = new AtomicInteger();

    public ServerRequest() {
        super(Dispatcher.TEST_REQUEST);
    }

    public static ServerRequest create() {
        ServerRequest request = new ServerRequest();
        request.addNewId();
        request.addField(FieldDefs.TEST_REQ_ID.create("debug-" + s_count.incrementAndGet()));
        return request;
    }
}
