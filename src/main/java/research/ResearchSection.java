package research;

import atws.app.R;

import android.view.ViewGroup;

import app.contract.Contract;

import atws.activity.contractdetails2.ContractDetailsHost;
import atws.activity.contractdetails2.WebAppCdSection;
import atws.shared.persistent.SectionDescriptor;

import melneno.WebAppType;

/**
 * The contract's research, a server-driven web page in a contract details section. The screen starts
 * it once the record has research data (ResearchUtils.isAvailable); the subscription passes the
 * research data on to the page.
 */
public class ResearchSection extends WebAppCdSection {
    public ResearchSection(ViewGroup container, ContractDetailsHost host, Contract contract) {
        super(SectionDescriptor.RESEARCH.getKey(), container, host, contract, R.layout.regular_section_webapp_container, SectionDescriptor.RESEARCH.getTitleResId());
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.IServer;
    }
}
