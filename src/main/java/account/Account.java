package account;

public class Account {
}
