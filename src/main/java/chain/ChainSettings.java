package chain;

/**
 * The settings an option chain is shown with (the choices of the chain settings screen,
 * app.dalbedex.DalbeDexLogic, which keeps them in the user's persistent storage). The chain's
 * subscription holds them for its screen; no caller reads a value of them yet.
 */
public class ChainSettings {
}
