package utils;

import java.util.List;

import control.Record;

/**
 * The score of one instrument in a screener's factor snapshot: its record, its overall score and
 * its score on each factor (in the order the factors were asked for).
 */
public class DropDownPresenter {
    private final Record m_record;
    private final Double m_score;
    private final List<Double> m_factorValues;

    public DropDownPresenter(Record record, Double score, List<Double> factorValues) {
        m_record = record;
        m_score = score;
        m_factorValues = factorValues;
    }

    public Record getRecord() {
        return m_record;
    }

    public Double getScore() {
        return m_score;
    }

    public List<Double> getFactorValues() {
        return m_factorValues;
    }
}
