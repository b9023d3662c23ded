package atws.activity.contractdetails;

import common.StringUtils;

import control.Record;

/**
 * What the contract details screens read of a contract's record beside its fields.
 */
public final class ContractDetailsUtils {

    private ContractDetailsUtils() {
    }

    /** The status the screens show for the contract: the server's status text, else its state. */
    public static String getStatus(Record record) {
        String status = record.getStatusText();
        return StringUtils.isNotEmpty(status) ? status : record.getStateText();
    }

    /** An expired contract is settled once no position of it is left. */
    public static boolean isSettled(Record record) {
        if (!record.isExpired()) {
            return false;
        }
        String position = record.getPosition();
        if (StringUtils.isEmpty(position)) {
            return true;
        }
        try {
            return Double.parseDouble(position.replace(",", "")) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
