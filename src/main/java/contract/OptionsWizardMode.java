package contract;

/** How the options wizard takes a contract picked in search. */
public enum OptionsWizardMode {
    /** Pick the underlying only; derivatives are not offered. */
    DO_NOT_ADD,
    /** The picked option replaces the wizard's option chain. */
    REPLACE_OPTION_CHAIN;

    /** The mode's code in an intent extra ("atws.intent.option.wizard.mode"). */
    public int getId() {
        return ordinal();
    }
}
