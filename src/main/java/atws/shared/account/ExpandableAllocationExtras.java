package atws.shared.account;

/** Keys of an account chooser's arguments. */
public final class ExpandableAllocationExtras {
    /** Whether an allocation's chooser also lists the sub accounts beyond the first level. */
    public static final String SHOW_EXTRA_SUBACCOUNTS = "atws.shared.account.show_extra_subaccounts";

    private ExpandableAllocationExtras() {
    }
}
