package portfolio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The portfolio values a position section asks for, by their column codes (position, average price,
 * market value, P&L ...), as the partition fields of its record listener.
 */
public class PortfolioColumns extends ChooserHolder {
    private final List<String> m_codes = new ArrayList<>();

    public PortfolioColumns(String... codes) {
        m_codes.addAll(Arrays.asList(codes));
    }

    public void add(String code) {
        m_codes.add(code);
    }
}
