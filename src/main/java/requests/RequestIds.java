package requests;

import com.connection.connect.ConnectMessage;

import common.StringUtils;

import fix.message.FixMessage;

/**
 * The ids that requests go out under (their ID field, which the answers name): GENERATOR.nextId
 * gives a request its id before it is sent, a new one when it has none yet.
 */
public final class RequestIds {
    public static final RequestIds GENERATOR = new RequestIds();

    private RequestIds() {
    }

    public Object nextId(ConnectMessage message) {
        if (StringUtils.isEmpty(message.requestId()) && message instanceof FixMessage) {
            ((FixMessage) message).addNewId();
        }
        return message.requestId();
    }
}
