package orders;

import app.contract.ConidExchange;

import commands.BaseCommand;

import control.ControlRegistry;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import java.util.Collection;

/**
 * Asks the server for the algorithms (algo strategies) that a contract's exchange offers, and for the
 * parameters of one of them (message type "ALGO": ID, CONIDEX, and SEC_TYPE and ALGO_NAME for one algo's
 * details). The answer carries CONIDEX and the ALGO_CONFIG JSON that AlgoConfigResponse parses.
 */
public class AlgoConfigService {
    public static final String TYPE = "ALGO";

    private static final AlgoConfigService INSTANCE = new AlgoConfigService();

    /** Receives the algos of a list request, or the one algo of a details request. */
    public interface Listener {
        void onAlgoDetails(AlgoConfigResponse.Algo algo);

        void onAlgoList(Collection algos);

        void onFailed(String text);
    }

    public static AlgoConfigService getInstance() {
        return INSTANCE;
    }

    /** The parameters of one algo (by its name) for the contract; the listener gets it by onAlgoDetails. */
    public String requestAlgoDetails(ConidExchange exchange, String secType, final String algoName, final Listener listener) {
        FixMessage message = create(exchange);
        if (secType != null) {
            message.addField(FieldDefs.SEC_TYPE.create(secType));
        }
        if (algoName != null) {
            message.addField(FieldDefs.ALGO_NAME.create(algoName));
        }
        return ControlRegistry.getInstance().sendMessage(message, new AlgoCommand(listener) {
            @Override
            public void onConfig(AlgoConfigResponse response) {
                AlgoConfigResponse.Algo algo = response.getAlgo(algoName);
                if (algo == null && response.getAlgos().size() == 1) {
                    algo = (AlgoConfigResponse.Algo) response.getAlgos().iterator().next();
                }
                if (algo != null) {
                    listener.onAlgoDetails(algo);
                } else {
                    listener.onFailed("no algo " + algoName + " for " + response.key);
                }
            }
        });
    }

    /** The algos the contract's exchange offers; the listener gets them by onAlgoList. Returns the request id. */
    public String requestAlgoList(ConidExchange exchange, final Listener listener) {
        return ControlRegistry.getInstance().sendMessage(create(exchange), new AlgoCommand(listener) {
            @Override
            public void onConfig(AlgoConfigResponse response) {
                listener.onAlgoList(response.getAlgos());
            }
        });
    }

    private static FixMessage create(ConidExchange exchange) {
        FixMessage message = new FixMessage(TYPE);
        message.addNewId();
        message.addField(FieldDefs.CONIDEX.create(exchange != null ? exchange.getConidEx() : null));
        return message;
    }

    private abstract static class AlgoCommand extends BaseCommand {
        private final Listener m_listener;

        AlgoCommand(Listener listener) {
            m_listener = listener;
        }

        abstract void onConfig(AlgoConfigResponse response);

        @Override
        public void onResponse(ServerResponse response) {
            if (response.isError()) {
                onMessage(response.getErrorText());
                return;
            }
            onConfig(AlgoConfigResponse.fromResponse(response));
        }

        @Override
        public void onMessage(String message) {
            m_listener.onFailed(message);
        }
    }
}
