/*
 * A web view fragment that differs from its base only by its logger name.
 */
package atws.activity.contractdetails4.section;

public final class ContractDetails4FundamentalsHoldingsWebappFragment extends ContractDetails4FundamentalsWebappFragment {
    @Override
    public String loggerName() {
        return "ContractDetails4FundamentalsHoldingsWebappFragment";
    }
}
