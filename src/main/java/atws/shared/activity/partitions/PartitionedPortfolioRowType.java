package atws.shared.activity.partitions;

/**
 * The kinds of rows of the partitioned portfolio: a position, the section (partition) and subsection
 * headers, the models' pie and wizard rows, a combo's leg, the cash rows with their header, and the
 * metals header. The list picks each row's view type and layout by it.
 */
public enum PartitionedPortfolioRowType {
    POSITION,
    SECTION,
    SUBSECTION,
    PIE,
    WIZARD,
    LEG,
    CASH,
    CASH_HEADER_ROW,
    METALS_HEADER_ROW
}
