package app.format;

import keys.KeyBase;

/**
 * The trades filter: either the kinds of contracts shown (a bit mask, 1 << the filter tab's index; 127 is all)
 * or a name the user searched for. A name search is an active selection (the toolbar shows it as the title);
 * a kind filter is not.
 */
public class ContractKey extends KeyBase {
    private final int m_kinds;
    private final String m_name;

    private ContractKey(int kinds, String name) {
        super(name != null ? name : String.valueOf(kinds));
        m_kinds = kinds;
        m_name = name;
    }

    public static ContractKey ofKind(int kinds) {
        return new ContractKey(kinds, null);
    }

    public static ContractKey ofName(String name) {
        return new ContractKey(0, name);
    }

    public int getKinds() {
        return m_kinds;
    }

    public String getName() {
        return m_name;
    }

    @Override
    public String getTitle() {
        return m_name;
    }

    @Override
    public boolean isActive() {
        return m_name != null;
    }
}
