package account;

/** An account listener that hears only that the selected account changed (onAccountChanged). */
public abstract class AccountChangeListener extends AccountListener {
    @Override
    public void onChanged() {
        onAccountChanged();
    }

    public abstract void onAccountChanged();
}
