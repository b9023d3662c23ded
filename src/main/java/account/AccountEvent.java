package account;

public class AccountEvent {
}
