/*
 * Contract-details news section that runs as a REST web-app panel. The panel creates a
 * NewsSubscription for the section, and that subscription supplies URL logic reporting the source
 * "CD" and section mode. Everything else comes from the RestWebAppPanel and
 * RestWebAppSectionSubscription bases.
 */
package atws.activity.contractdetails2;

import android.view.ViewGroup;

import app.contract.Contract;

import atws.activity.melneno.WebDrivenHost;
import atws.activity.melneno.restapiwebapp.RestWebAppPanel;
import atws.activity.melneno.restapiwebapp.RestWebAppSectionSubscription;
import atws.shared.persistent.SectionDescriptor;
import atws.shared.web.WebAppContext;

import control.Record;

public class NewsSubscriptionSection extends RestWebAppPanel {

    public NewsSubscriptionSection(SectionDescriptor persistenceType, ViewGroup parent, ContractDetailsHost host, Contract security, int libraryId) {
        super(persistenceType, parent, host, security, libraryId);
    }

    @Override
    public NewsSubscription createWebApp(SectionDescriptor persistenceType, boolean expandable, Record record) {
        // Called with the section's descriptor, expand flag and record; each call builds a new
        // subscription.
        return new NewsSubscription(persistenceType, expandable, record);
    }

    public static class NewsSubscription extends RestWebAppSectionSubscription {

        public NewsSubscription(SectionDescriptor persistenceType, boolean expandable, Record record) {
            super(persistenceType, expandable, record);
        }

        @Override
        public RestWebAppSectionUrlLogic createUrlLogic(WebAppContext context) {
            // The subscription passes itself as the scripts controller.
            return new ContractDetailsNewsSubscription(context, this);
        }

        @Override
        public String loggerName() {
            // Name used for this subscription's log output.
            return "NewsWebAppSectionSubscription";
        }

        public class ContractDetailsNewsSubscription extends RestWebAppSectionUrlLogic {
            public ContractDetailsNewsSubscription(WebAppContext controller, WebDrivenHost scriptsController) {
                super(controller, scriptsController);
            }

            @Override
            public String getSource() {
                return "CD";
            }

            @Override
            public boolean isSectionMode() {
                // Fixed to true: the web app runs in section mode here.
                return true;
            }
        }
    }
}
