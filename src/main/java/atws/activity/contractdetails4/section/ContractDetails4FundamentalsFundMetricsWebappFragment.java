package atws.activity.contractdetails4.section;

/**
 * The web view with Fundamentals Fund Metrics.
 */

public final class ContractDetails4FundamentalsFundMetricsWebappFragment extends ContractDetails4FundamentalsWebappFragment {

    /**
     * Fixed logger name; this subclass overrides nothing else.
     */
    @Override
    public String loggerName() {
        return "ContractDetails4FundamentalsFundMetricsWebappFragment";
    }
}
