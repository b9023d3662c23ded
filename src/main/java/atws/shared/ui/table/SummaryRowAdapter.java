package atws.shared.ui.table;

/** The one column of a list's summary row: its name as a label across the row, as an item row shows it. */
public class SummaryRowAdapter extends ItemRowAdapter {
}
