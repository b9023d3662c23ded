package commission;

import app.contract.CommissionInfo;

/**
 * Receives the details of a contract that a record asked the server for (its description, company,
 * listing exchange, currency and trading class), or the failure for the contract's id.
 */
public interface CommissionInfoCallback {

    void onCommissionInfo(CommissionInfo info);

    void onCommissionFailed(String contractId);
}
