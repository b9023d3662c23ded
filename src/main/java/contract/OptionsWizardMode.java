package contract;

/** How the options wizard takes a contract picked in search. */
public enum OptionsWizardMode {
    /** A plain pick: the contract is not added to the wizard. */
    DO_NOT_ADD,
    /** The picked option replaces the wizard's option chain. */
    REPLACE_OPTION_CHAIN;

    /** The mode's code in an intent extra ("atws.intent.option.wizard.mode"). */
    public int getId() {
        return ordinal();
    }
}
