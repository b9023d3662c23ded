package rows;

import portfolio.Position;

/**
 * A table row that stands for one position (a position, or a leg of a combination): opening the
 * row opens that position's contract.
 */
public abstract class LegRow extends TableRow {

    public LegRow() {
    }

    public LegRow(Object owner) {
        super(owner);
    }

    public abstract Position getPosition();
}
