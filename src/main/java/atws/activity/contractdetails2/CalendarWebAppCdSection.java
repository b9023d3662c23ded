/*
 * Provides a web-app-backed contract-details panel whose subscription builds its URL through an
 * inner URL-logic class. createWebApp builds the subscription from the section descriptor, the
 * dark flag and the record. The subscription's createUrlLogic returns a request object that takes
 * the base URL and appends the showbuttons parameter set to true.
 */
package atws.activity.contractdetails2;

import android.view.ViewGroup;

import atws.activity.melneno.WebDrivenHost;
import atws.activity.melneno.restapiwebapp.RestWebAppPanel;
import atws.activity.melneno.restapiwebapp.RestWebAppSectionSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;

import atws.shared.persistent.SectionDescriptor;
import atws.shared.web.WebAppContext;

import app.contract.Contract;

import control.Record;

import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder;

import utils.BaseUrlBuilder;

public class CalendarWebAppCdSection extends RestWebAppPanel {

    public CalendarWebAppCdSection(SectionDescriptor persistent, ViewGroup container, ContractDetailsHost host, Contract contract, int sectionPosition) {
        super(persistent, container, host, contract, sectionPosition);
    }

    @Override
    public CalendarWebAppCdSectionSubscription createWebApp(SectionDescriptor persistentConfig, boolean dark, Record rec) {
        return new CalendarWebAppCdSectionSubscription(persistentConfig, dark, rec);
    }

    public static class CalendarWebAppCdSectionSubscription extends RestWebAppSectionSubscription {

        /**
         * Public, static and not final; buildUrl reads it through getShowButtonsParam, so
         * reassigning it changes the parameter name for every instance.
         */
        public static String showButtonsParam = "showbuttons";

        public CalendarWebAppCdSectionSubscription(SectionDescriptor persistentConfig, boolean dark, Record r) {
            super(persistentConfig, dark, r);
        }

        @Override
        public RestWebAppSectionUrlLogic createUrlLogic(WebAppContext ctx) {
            // The request class is an inner, non-static class, so it is bound to this
            // subscription, which is also passed in as its host.
            return new CalendarWebAppSubscriptionRequest(ctx, this);
        }

        public static String getShowButtonsParam() { return showButtonsParam; }

        @Override
        public String getSubscriptionName() {
            return "CalendarWebAppCdSectionSubscription";
        }

        public class CalendarWebAppSubscriptionRequest extends RestWebAppSectionUrlLogic {

            protected CalendarWebAppSubscriptionRequest(WebAppContext webAppContext, final WebDrivenHost host) {
                super(webAppContext, host);
            }

            @Override
            public boolean shouldShowButtons() {
                // Always true, which matches the true value that buildUrl appends for the same
                // parameter.
                return true;
            }

            @Override
            public StringBuilder buildUrl(SsoParamsHolder ssoParams) throws RestWebAppUrlLogic.URLComposeException {
                // If the base build throws URLComposeException, the exception propagates and
                // nothing is appended; otherwise the boolean parameter is added to the builder the
                // base returned.
                StringBuilder sb = super.buildUrl(ssoParams);
                BaseUrlBuilder.appendBoolean(sb, getShowButtonsParam(), Boolean.TRUE);
                return sb;
            }
        }
    }
}
