package contracts;

/** Is told when a contract's trading is halted (ControlRegistry.haltContract), while enabled. */
public interface HaltListener {
    boolean isEnabled();

    /** The contract's symbol, or "UNKNOWN - conid" without one. */
    void onHalted(String symbol);
}
