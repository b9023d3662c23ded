/*
 * Extends activity callbacks with a record-loaded hook that does nothing unless an implementation
 * overrides it.
 */
package atws.activity.contractdetails4;

import atws.activity.base.ActivityCallbacks;

import control.FieldFilter;
import control.Record;

public interface ContractDetails4RecordAware extends ActivityCallbacks {

    default void onRecordLoaded(Record record, FieldFilter fieldFilter) {
        // no-op
    }

}
