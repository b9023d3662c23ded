package atws.shared.activity.orders;

import control.Record;

/**
 * A row of the order screens that shows a record's data (its exchange, price ...): shown while the
 * order is active, updated with each record change, released with its screen.
 */
public interface ExchangeRowController {
    void activate();

    void update(Record record);

    void dispose();
}
