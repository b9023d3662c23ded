package contracts;

import commands.JsonCallback;

/** Receives the contracts a search found: {"contracts": [{"conidEx", "symbol", "secType", "description", "exchange"} ...]}. */
public interface ContractSearchCallback extends JsonCallback {
}
