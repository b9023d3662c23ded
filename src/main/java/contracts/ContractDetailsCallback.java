package contracts;

import commands.JsonCallback;

/** Receives the details of a contract (ContractDetailsMessage) as JSON. */
public interface ContractDetailsCallback extends JsonCallback {
}
