package uportfolio;

/** A portfolio listener that hears nothing unless a subclass overrides what it wants. */
public abstract class PortfolioAdapter implements PortfolioListener {
}
