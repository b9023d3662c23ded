package atws.impact.contractdetails3.config;

import app.contract.SecurityType;

import atws.app.R;
import atws.impact.contractdetails3.sections.ContractDetails3OrdersFragment;
import atws.impact.contractdetails3.sections.ContractDetails3PositionFragment;
import atws.impact.contractdetails3.sections.ContractDetailsOptionExerciseFragment;
import atws.impact.contractdetails3.sections.MarketDataFragment;
import atws.impact.contractdetails3.sections.MarketOptDataFragment;

import utils.ValuePair;

/**
 * The sections of the Impact contract details screen, in the order the screen shows them: the code
 * name the section's criteria carry, the fragment that shows it for a security type (null: not for
 * that type) and its layout.
 */
public enum ContractDetails3SectionDescriptor {
    MARKET_DATA("marketData", Integer.MIN_VALUE),
    POSITION("position", Integer.MIN_VALUE),
    OPTION_EXERCISE("optionExercise", R.layout.impact_contractdetails3_option_exercise),
    ORDERS("orders", R.layout.impact_contractdetails3_orders_fragment);

    /** Where a section's fragment goes on the screen: the container it is added to. */
    public enum SectionPosition {
        MAIN(R.id.cd3_sections);

        private final Integer m_containerId;

        SectionPosition(Integer containerId) {
            m_containerId = containerId;
        }

        public Integer specificContainerId() {
            return m_containerId;
        }
    }

    private final String m_codeName;
    private final int m_layoutResId;

    ContractDetails3SectionDescriptor(String codeName, int layoutResId) {
        m_codeName = codeName;
        m_layoutResId = layoutResId;
    }

    public String codeName() {
        return m_codeName;
    }

    public static ContractDetails3SectionDescriptor resolveByCodeName(String codeName) {
        for (ContractDetails3SectionDescriptor d : values()) {
            if (d.m_codeName.equals(codeName)) {
                return d;
            }
        }
        throw new IllegalArgumentException("No contract details section " + codeName);
    }

    /** The section's fragment for the security type; an option shows its own market data. */
    public Class fragmentClass(SecurityType securityType) {
        if (this == POSITION) {
            return ContractDetails3PositionFragment.class;
        }
        if (this == ORDERS) {
            return ContractDetails3OrdersFragment.class;
        }
        if (this == OPTION_EXERCISE) {
            // the section shows itself only for an exercisable record (an option held)
            return ContractDetailsOptionExerciseFragment.class;
        }
        return securityType == SecurityType.OPT ? MarketOptDataFragment.class : MarketDataFragment.class;
    }

    public String customTitle() {
        return null;
    }

    public String showMoreLinkTitle() {
        return null;
    }

    public int layoutResId(SecurityType securityType) {
        return m_layoutResId;
    }

    public boolean showHeader() {
        return this != MARKET_DATA;
    }

    /** No side margins of its own (-1 keeps the layout's). */
    public ValuePair sideMargins() {
        return new ValuePair(-1, -1);
    }

    public int topMargin() {
        return -1;
    }

    public boolean needBottomSeparator() {
        return false;
    }
}
