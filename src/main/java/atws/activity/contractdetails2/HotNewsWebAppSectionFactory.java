/*
 * Hot News section panel for the contract details screen. Its createWebApp, which
 * ContractDetailsSubscription.subscribeRestApiSection calls, returns a subscription tied to this
 * section. That subscription uses URL logic with source "CD" in embedded mode, and
 * setHotNewsVisible shows or hides both a section body and the web view container. The panel is
 * not clickable and starts its web app in the constructor.
 */
package atws.activity.contractdetails2;

import android.view.View;
import android.view.ViewGroup;

import app.contract.Contract;
import app.performance.PerformanceDetailsWebViewWrapper;
import atws.activity.melneno.WebDrivenHost;
import atws.activity.melneno.restapiwebapp.RestWebAppPanel;
import atws.activity.melneno.restapiwebapp.RestWebAppSectionSubscription;
import atws.shared.persistent.SectionDescriptor;
import atws.shared.util.BaseUIUtil;
import atws.shared.web.WebAppContext;

import control.Record;

import melneno.WebAppType;

/**
 * Section panel that creates {@link RestWebAppSectionSubscription}
 * instances for Hot News section.
 */
public class HotNewsWebAppSectionFactory extends RestWebAppPanel {

    /**
     * {@link RestWebAppSectionSubscription} subclass for Hot News.
     */
    public static class HotNewsWebAppSectionSubscription extends RestWebAppSectionSubscription {

        public HotNewsWebAppSectionSubscription(SectionDescriptor sectionKey, Record record) {
            // The second argument here is always true, whatever readyToShow value the panel was
            // given.
            super(sectionKey, true, record);
        }

        @Override
        public RestWebAppSectionUrlLogic createUrlLogic(WebAppContext ctx) {
            return new HotNewsCdSubscription(ctx, this);
        }

        /**
         * URL logic of the Hot News section.
         */
        public class HotNewsCdSubscription extends RestWebAppSectionSubscription.RestWebAppSectionUrlLogic {

            public HotNewsCdSubscription(WebAppContext ctx, WebDrivenHost host) {
                super(ctx, host);
            }

            @Override
            public String getSource() {
                return "CD";
            }

            @Override
            public boolean isEmbedded() {
                return true;
            }
        }

        @Override
        public void setHotNewsVisible(boolean visible) {
            ContractDetailsActivity2 activity = (ContractDetailsActivity2) getActivity();
            if (activity != null) {
                // The body shown or hidden belongs to the section found by SectionDescriptor.idFor
                // with "lasthot". It is left alone when no activity is attached or no such section
                // exists.
                final BaseCdSectionWrapper cd = activity.getSection(SectionDescriptor.idFor("lasthot"));
                if (cd != null) {
                    BaseUIUtil.setVisibleOrGone(cd.getBody(), visible);
                }
            }
            PerformanceDetailsWebViewWrapper viewWrapper = (PerformanceDetailsWebViewWrapper) getViewWrapper();
            // The web view container takes the same visibility when a view wrapper is attached.
            if (viewWrapper != null) viewWrapper.getContainerView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public String getTag() {
            return "HotNewsWebAppSectionSubscription";
        }
    }

    public HotNewsWebAppSectionFactory(SectionDescriptor sectionKey, ViewGroup parent, ContractDetailsHost host,
                               Contract contract, int sectionLayout) {
        super(sectionKey, parent, host, contract, sectionLayout);
        // Clickability is turned off before initWebApp runs.
        setClickable(false);
        initWebApp();
    }

    @Override
    public HotNewsWebAppSectionSubscription createWebApp(SectionDescriptor sectionKey, boolean readyToShow,
                                                            Record record) {
        return new HotNewsWebAppSectionSubscription(sectionKey, record);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public boolean hasWebApp() {
        return true;
    }
}
