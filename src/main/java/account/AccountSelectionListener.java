package account;

/** A screen part that shows data of the selected account and is told when it changes. */
public interface AccountSelectionListener {
    void accountSelected(Account account);
}
