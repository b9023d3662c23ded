package contract;

import fields.FieldDefs;

import fix.message.FixMessage;

/**
 * A contract search (message type "CS").
 *
 * The request carries ID, CONID_EX (the contract searched from, if any), IS_FIRST=1 when only
 * exact matches are wanted, LOOKUP_TYPE (SearchBy), SEARCH_TEXT, SUB_TYPE (SearchType), SEC_TYPE
 * (the security type searched), SEARCH_SCOPE and SECONDARY (the search's own keys when the
 * server gave them). The server answers under the ID with {"contracts": [{"conidEx", "symbol",
 * "secType", "description", "exchange"} ...]}.
 */
public class ContractMessage extends FixMessage {
    public static final String TYPE = "CS";

    /** What the search text is matched with. */
    public enum SearchBy {
        SYMBOL, NAME, SYMBOL_AND_COMPANY
    }

    /** A full search (its results fill the list) or a type-ahead one (while the user types). */
    public enum SearchType {
        TRADITIONAL, TYPE_AHEAD
    }

    public ContractMessage() {
        super(TYPE);
    }

    public static ContractMessage create(String conidEx, boolean exactOnly, SearchBy searchBy, String searchValue,
            SearchType searchType, String secType, String searchScope, String secondaryKey) {
        ContractMessage m = new ContractMessage();
        m.addNewId();
        m.addField(FieldDefs.CONID_EX.create(conidEx));
        if (exactOnly) {
            m.addField(FieldDefs.IS_FIRST.create(true));
        }
        m.addField(FieldDefs.LOOKUP_TYPE.create(searchBy != null ? searchBy.name() : null));
        m.addField(FieldDefs.SEARCH_TEXT.create(searchValue));
        m.addField(FieldDefs.SUB_TYPE.create(searchType != null ? searchType.name() : null));
        m.addField(FieldDefs.SEC_TYPE.create(secType));
        m.addField(FieldDefs.SEARCH_SCOPE.create(searchScope));
        m.addField(FieldDefs.SECONDARY.create(secondaryKey));
        return m;
    }
}
