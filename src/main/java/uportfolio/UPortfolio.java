package uportfolio;

import account.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import portfolio.Position;

/**
 * The portfolio of one account as a screen of one kind shows it: its positions in order, kept by
 * position key.
 */
public class UPortfolio {
    private final Account m_account;
    private final UPortfolioType m_type;
    private final List<Position> m_positions = new CopyOnWriteArrayList<>();

    public UPortfolio(Account account, UPortfolioType type) {
        m_account = account;
        m_type = type;
    }

    public Account getAccount() {
        return m_account;
    }

    public UPortfolioType getType() {
        return m_type;
    }

    public List<Position> getPositions() {
        return new ArrayList<>(m_positions);
    }

    /** The position of the key (Position.getKey), a sub position included; null without one. */
    public Position findPosition(String key) {
        for (Position p : m_positions) {
            if (key != null && key.equals(p.getKey())) {
                return p;
            }
            for (Position child : p.getChildren().values()) {
                if (key != null && key.equals(child.getKey())) {
                    return child;
                }
            }
        }
        return null;
    }

    /** Replaces the positions with those of a new answer. */
    public void setPositions(List<Position> positions) {
        m_positions.clear();
        m_positions.addAll(positions);
    }

    @Override
    public String toString() {
        return "UPortfolio[" + m_type + ", " + m_account + ", " + m_positions.size() + " positions]";
    }
}
