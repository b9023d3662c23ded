package account;

public interface AccountSelectionListener {
}
