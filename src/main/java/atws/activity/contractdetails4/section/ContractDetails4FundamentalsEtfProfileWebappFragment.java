package atws.activity.contractdetails4.section;

/**
 * The web view with ETF Profile data
 */

public final class ContractDetails4FundamentalsEtfProfileWebappFragment extends ContractDetails4FundamentalsWebappFragment {

    /**
     * Fixed logger name; this subclass overrides nothing else.
     */
    @Override
    public String loggerName() {
        return "ContractDetails4FundamentalsEtfProfileWebappFragment";
    }
}
