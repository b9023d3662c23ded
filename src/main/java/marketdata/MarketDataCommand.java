package marketdata;

import commands.BaseCommand;

import fix.message.ServerResponse;

/**
 * The command that market-data requests are sent with. It stays registered for every request, since
 * the server keeps answering a streamed request at each change.
 */
public class MarketDataCommand extends BaseCommand {
    private final MarketDataCallback m_callback;

    public MarketDataCommand(MarketDataCallback callback) {
        m_callback = callback;
    }

    @Override
    public String messageType() {
        return MarketDataMessage.TYPE;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void onResponse(ServerResponse response) {
        if (response.isError()) {
            m_callback.onFail(response.getErrorText());
        } else {
            m_callback.onData(new MarketDataMessage(response.getMessage()));
        }
    }

    @Override
    public void onMessage(String message) {
        m_callback.onFail(message);
    }
}
