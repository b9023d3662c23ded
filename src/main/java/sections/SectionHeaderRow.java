package sections;

import rows.TableRow;

/**
 * The row that heads a section of a list: the rows below it, up to the next header, belong to
 * it (a compact list draws the row above a header as its section's last).
 */
public class SectionHeaderRow extends TableRow {
}
