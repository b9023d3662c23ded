package atws.shared.web;

/**
 * What an order ticket hands out for the web content it opens (its download mediator, as
 * OrderEntryView.getWebSession names it); callers only pass it on.
 */
public interface WebSession {
}
