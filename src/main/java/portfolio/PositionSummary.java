package portfolio;

import app.contract.ConidExchange;

import atws.shared.ui.table.RecordRow;

import control.Record;

/**
 * What a portfolio table row stands for: its position, set once the row is made or when a sub
 * position gets its own row. (Also named PositionHolder by its callers.)
 */
public class PositionSummary implements RecordRow {
    private Position m_position;

    /** The market data of the position's contract, which its row shows. */
    @Override
    public Record getRecord() {
        return m_position != null ? m_position.getRecord() : null;
    }

    public PositionSummary() {
    }

    public PositionSummary(Position position) {
        m_position = position;
    }

    public Position getPosition() {
        return m_position;
    }

    public void setPosition(Position position) {
        m_position = position;
    }

    /** The contract of the position (the section rows of a list are told apart by it); null without one. */
    public ConidExchange getType() {
        return m_position != null && m_position.getRecord() != null ? m_position.getRecord().conidExchange() : null;
    }

    @Override
    public String toString() {
        return "PositionSummary[" + m_position + "]";
    }
}
