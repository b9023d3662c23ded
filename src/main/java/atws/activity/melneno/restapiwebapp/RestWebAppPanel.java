/*
 * Runs one contract-details section that shows a REST web app, with a three-dots action in its
 * header that opens the app's "more" page. The section keeps no reference to its web app. Each
 * operation fetches the matching subscription from the host's subscription by its descriptor, and
 * does nothing when none is found. Expanding pushes the expanded state into the subscription,
 * activates it and recomputes whether the action shows; a null result also recomputes it. The
 * action view exists only after bindHeader has run.
 */
package atws.activity.melneno.restapiwebapp;

import atws.app.R;
import common.StringUtils;

import app.contract.Contract;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.contractdetails2.ContractDetailsHost;
import atws.activity.contractdetails2.WebAppCdSection;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.SectionDescriptor;
import atws.shared.util.BaseUIUtil;

import control.Record;

import melneno.WebAppType;

public class RestWebAppPanel extends WebAppCdSection {

    /**
     * Descriptor given at construction. It supplies the section key and title, and it is the key
     * used to look up this section's subscription.
     */
    public final SectionDescriptor settings;

    /**
     * Set by bindHeader and hidden there until updateActionVisibility decides to show it.
     */
    public TextView actionView;

    public RestWebAppPanel(SectionDescriptor appSettings, ViewGroup parentView, ContractDetailsHost contractDetailsHost, Contract contract, int position) {
        super(appSettings.getSectionKey(), parentView, contractDetailsHost, contract, position, appSettings.getTitle());
        settings = appSettings;
    }

    /** The section's "more" page may open: it shows expanded (the state its web app starts with). */
    public boolean isReadyToShow() {
        return isExpanded();
    }

    /**
     * Looked up on every call rather than cached, so it returns null when the host has no
     * subscription for these settings; each caller here checks for that.
     */
    public RestWebAppSectionSubscription findWebAppFragment() {
        return getHost().getSubscription().getRestApiSection(settings);
    }

    public final void onActionClicked(View view) {
        RestWebAppSectionSubscription restWebAppSectionSubscription = findWebAppFragment();
        if (restWebAppSectionSubscription != null) {
            // The more page is given the host's title.
            restWebAppSectionSubscription.openMoreUrl(getHost().getTitle().toString());
        }
    }

    public void onFocusChanged(boolean bFocus) {
        // The header refreshes only when focus is gained and the web app view exists; losing focus
        // does nothing.
        if (getWebAppView() != null && bFocus) {
            getWebAppView().getHeaderController().refresh();
        }
    }

    public final RestWebAppSectionSubscription applyStateToWebApp(boolean canOpenMore) {
        RestWebAppSectionSubscription subscription = findWebAppFragment();
        if (subscription != null) {
            subscription.setCanOpenMore(canOpenMore);
        }
        return subscription;
    }

    /** The screen's toggle changed: the section's web app shows or hides its hot news (only the hot news section has any). */
    public void onToggleChanged(boolean checked) {
        RestWebAppSectionSubscription subscription = findWebAppFragment();
        if (subscription != null) {
            subscription.setHotNewsVisible(checked);
        }
    }

    public final void updateActionVisibility(boolean allowed) {
        RestWebAppSectionSubscription subscription = findWebAppFragment();
        if (subscription != null) {
            boolean visible = true;
            // The action shows only when all four conditions hold: allowed, expanded, a non-empty
            // allocation on the current account, and a valid SSO on the subscription. For example,
            // allowed and expanded with an empty allocation leaves it gone. Without a subscription
            // the visibility is left as it was.
            if (!allowed || !isExpanded() || !StringUtils.isNotEmpty(control.ControlRegistry.getInstance().getCurrentAccount().getAllocation()) || !subscription.isSsoValid()) {
                visible = false;
            }
            BaseUIUtil.setVisibleOrGone(this.actionView, visible);
        }
    }

    @Override
    public void bindData(Object obj) {
    }

    @Override
    public View bindHeader(String title) {
        View header = super.bindHeader(title);
        ViewGroup viewGroup = header.findViewById(R.id.cdsectionshead_addition_part);
        // Inflating with the header's addition area as root attaches the three-dots layout there,
        // and the more view is then found inside that area.
        TextView textView = (TextView) LayoutInflater.from(header.getContext()).inflate(R.layout.webapp_webappthreedots, viewGroup).findViewById(R.id.webappthreedots_more);
        this.actionView = textView;
        textView.setVisibility(TextView.GONE);
        this.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RestWebAppPanel.this.onActionClicked(view);
            }
        });
        return header;
    }

    @Override
    public void onResult(Integer num) {
        // Only a null result triggers the recheck, with the action allowed; any number is ignored.
        if (num == null) {
            updateActionVisibility(true);
        }
    }

    @Override
    public void onExpandChanged(boolean expanded) {
        // Order matters: the subscription learns whether more may open before it is activated, and
        // the visibility check runs last so it sees the new expanded state.
        super.onExpandChanged(expanded);
        BaseSubscription subscription = applyStateToWebApp(expanded);
        // Activation happens only on expanding; collapsing leaves an active subscription active.
        if (expanded && subscription != null && !subscription.isActive()) {
            subscription.setActive(true);
        }
        updateActionVisibility(expanded);
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.RestApi_SSO;
    }

    public RestWebAppSectionSubscription createWebApp(SectionDescriptor appSettings, boolean canOpenMore, Record record) {
        return new RestWebAppSectionSubscription(appSettings, canOpenMore, record);
    }
}
