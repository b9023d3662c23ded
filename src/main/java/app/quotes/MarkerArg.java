/*
 * Empty abstract type; the row factory in QuotesAdapter takes it as a constructor argument and
 * ignores it.
 */
package app.quotes;

public abstract class MarkerArg {}
