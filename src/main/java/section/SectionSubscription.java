package section;

import java.util.concurrent.atomic.AtomicInteger;

import app.contract.Contract;

import atws.activity.melneno.WebDrivenFragmentHost;
import atws.activity.melneno.WebDrivenSubscription;
import atws.shared.activity.base.BaseSubscription;

/**
 * The web app of one section of the legacy contract details screen: subscribed under the section's
 * id, it shows the page's contract (its conidEx, the contract key) in the section's web view (the
 * consumer). Each instance has its own number, so sections of the same web app keep apart.
 */
public abstract class SectionSubscription extends WebDrivenSubscription {

    private static final AtomicInteger s_instances = new AtomicInteger();

    /** This section subscription's number, unique in the process. */
    public final int instanceId = s_instances.incrementAndGet();

    private String m_conidEx;

    public SectionSubscription(String sectionId) {
        super(new BaseSubscription.SubscriptionKey(sectionId));
    }

    /** The conidEx of the contract the section shows (its contract key). */
    public String getConidEx() {
        return m_conidEx;
    }

    public void setConidEx(String conidEx) {
        m_conidEx = conidEx;
    }

    public String getContractKey() {
        return m_conidEx;
    }

    /** The section shows another contract: its page loads again for it while subscribed. */
    public void updateContract(Contract.ContractDetailsLaunchBuilder builder) {
        setConidEx(builder.getContract().getKey());
        if (isSubscribed()) {
            reload();
        }
    }

    /** "More" of the section opens the full page once the section's page is loaded. */
    public boolean isMoreAvailable() {
        return isWebAppReady();
    }

    /** The section's web view, or null while the section has none. */
    public WebDrivenFragmentHost getViewWrapper() {
        return getConsumer();
    }

    /** Shows or hides the hot news web view; sections other than hot news have none. */
    public void setHotNewsVisible(boolean visible) {
    }

    public String getSubscriptionName() {
        return getClass().getSimpleName();
    }
}
