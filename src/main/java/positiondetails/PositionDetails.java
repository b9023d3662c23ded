package positiondetails;

import portfolio.Position;

/** The position a portfolio row opens in its details. */
public class PositionDetails {
    private final Position m_position;

    public PositionDetails(Position position) {
        m_position = position;
    }

    public Position getPosition() {
        return m_position;
    }

    @Override
    public String toString() {
        return "PositionDetails[" + m_position + "]";
    }
}
