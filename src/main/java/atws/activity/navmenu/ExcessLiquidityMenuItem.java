package atws.activity.navmenu;

/**
 * The side menu's excess liquidity row: the hint its info icon and text show (null: the row's own text).
 */
public class ExcessLiquidityMenuItem implements NavMenuItem {

    private final String m_hint;

    public ExcessLiquidityMenuItem(String hint) {
        m_hint = hint;
    }

    public String hint() {
        return m_hint;
    }

    @Override
    public Type getType() {
        return Type.EXCESS_LIQUIDITY;
    }

}
