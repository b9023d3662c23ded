package legs;

import control.Record;

/** The contract an order is placed on, as its record (a combo's record carries its legs). */
public final class LegsHolder {
    public final Record record;

    private LegsHolder(Record record) {
        this.record = record;
    }

    public static LegsHolder of(Record record) {
        return new LegsHolder(record);
    }
}
