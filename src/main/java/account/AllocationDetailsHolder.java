package account;

/** Kinds of allocation an account entry can be, and the fields an account is searched by. */
public class AllocationDetailsHolder {
    public enum AllocationType { ACCOUNT, GROUP, PROFILE, MODEL }

    public enum SearchBy { CODE, NAME }
}
