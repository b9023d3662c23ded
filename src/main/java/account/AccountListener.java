package account;

public class AccountListener {
}
