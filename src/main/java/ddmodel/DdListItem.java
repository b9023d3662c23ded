package ddmodel;

/**
 * One row of the direct debit and check lists. Its type picks the row's view (DataItemAdapter)
 * and what a tap on it does (LorvaViaDdController.onRequestClick).
 */
public abstract class DdListItem {

    /** An account's heading row (DdAccount). */
    public static final int TYPE_HEADER = 0;
    /** A group with a chevron that opens its rows. */
    public static final int TYPE_CHEVRON = 1;
    /** A direct debit request (DdRequest): a tap opens its authorization. */
    public static final int TYPE_REQUEST = 3;
    public static final int TYPE_EXTRA_TEXT = 4;
    /** The action row (DdActionItem): a tap opens the accounts' configuration. */
    public static final int TYPE_ACTION = 5;
    /** The row that loads more of the list. */
    public static final int TYPE_MORE = 6;
    /** The row that tells how the list's loading goes (DdCountItem). */
    public static final int TYPE_COUNT = 7;
    /** One detail row of a group (DdGroupItem.DdSubItem). */
    public static final int TYPE_DETAIL = 8;
    /** A deposited check (DdCheck): a tap opens its details. */
    public static final int TYPE_CHECK = 9;
    public static final int TYPE_CHEVRON_VARIANT = 10;

    private final int m_type;

    protected DdListItem(int type) {
        m_type = type;
    }

    public int getType() {
        return m_type;
    }
}
