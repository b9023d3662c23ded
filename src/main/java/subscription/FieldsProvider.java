package subscription;

import columns.ActionBarConfig;

import portfolio.TagSet;

/**
 * Names what a screen shows of a record: its market data fields and its portfolio tags.
 */
public interface FieldsProvider {

    ActionBarConfig marketDataFields();

    /** The portfolio tags the screen shows (none unless it says). */
    default TagSet portfolioFields() {
        return TagSet.NONE;
    }
}
