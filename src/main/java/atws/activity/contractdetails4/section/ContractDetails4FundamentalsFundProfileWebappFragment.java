package atws.activity.contractdetails4.section;

/**
 * The web view with Fundamentals Fund Profile.
 */

public final class ContractDetails4FundamentalsFundProfileWebappFragment extends ContractDetails4FundamentalsWebappFragment {

    /**
     * Fixed logger name; this subclass overrides nothing else.
     */
    @Override
    public String loggerName() {
        return "ContractDetails4FundamentalsFundProfileWebappFragment";
    }
}
