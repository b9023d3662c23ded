package contracts;

import commands.JsonCallback;

/** Receives what the server knows of a contract's company (CompanyMessage) as JSON. */
public interface CompanyCallback extends JsonCallback {
}
