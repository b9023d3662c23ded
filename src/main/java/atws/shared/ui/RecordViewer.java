package atws.shared.ui;

/**
 * The quote helper of an order ticket (BaseOrderEditFragment.createQuoteHelper): shows the
 * ticket's record, bound on creation and on each record update.
 */
public interface RecordViewer extends RecordBinder {
}
