/*
 * Contract-details section that shows the performance details web app in the
 * performance_details_web_view layout, titled with the CD_SECTION_PERFORMANCE string.
 */
package app.performance;

import atws.app.R;
import app.contract.Contract;

import android.view.ViewGroup;

import atws.activity.contractdetails2.ContractDetailsHost;
import atws.activity.contractdetails2.WebAppCdSection;
import atws.shared.persistent.PersistentStore;

import melneno.WebAppType;

/**
 * WebApp Wrapper for IServer performance details page.
 */
public class PerformanceDetailsView extends WebAppCdSection {

    public PerformanceDetailsView(ViewGroup containerView, ContractDetailsHost host, Contract contract) {
        // Uses the same web app code name that PerformanceDetailsPage passes to its base, so both
        // refer to one web app.
        super(melneno.RestWebAppName.PERFORMANCE_DETAILS.codeName(), containerView, host, contract, R.layout.performance_details_web_view, R.string.CD_SECTION_PERFORMANCE);
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.IServer;
    }
}
