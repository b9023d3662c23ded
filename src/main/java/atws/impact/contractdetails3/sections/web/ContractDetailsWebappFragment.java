/*
 * Hosts one configurable contract-details section as a web app page inside the section's own
 * layout. The section descriptor is read from the fragment arguments on attach, and getConfig
 * serves it for the layout, title, header and subscription link; before attach getConfig yields
 * null. createViewGuarded wraps the web view in the configured panel, onViewCreatedGuarded binds
 * the header views, and updateHeader runs on restore using those bound views. The subscription key
 * is derived once from the class name, the section code name and an intent counter, and
 * subscriptions are built from the descriptor's link spec.
 */
package atws.impact.contractdetails3.sections.web;

import common.StringUtils;

import app.webapp.WebAppSubscription;

import app.details.views.SectionDescriptorHolder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.impact.contractdetails3.config.SectionConfig;
import atws.shared.activity.base.BaseSubscription.SubscriptionKey;
import atws.shared.util.BaseUIUtil;
import atws.shared.web.WebAppContext;

import contractdetails.ContractDetailsView;

import control.Record;

import impact.contractdetails.TextHolder;

import org.json.JSONException;

import melneno.WebAppType;

public class ContractDetailsWebappFragment<SubscriptionT extends WebAppSubscription> extends RestWebAppFragment<SubscriptionT>
    implements ContractDetailsView {

  /**
   * Set in onAttachGuarded2; while it is null, getConfig returns null and createSubscription
   * throws.
   */
  public SectionDescriptorHolder sectionProvider;

  /**
   * Set only through applyLayout; its text is what onLinkClick passes to openUrl.
   */
  public TextHolder contentProvider;
  public Record record;

  // Layout
  public ViewGroup contentRoot, headerContainer;
  public TextView titleView, linkView;

  @Override
  public int getLayoutResId() {
    SectionConfig sectionConfig = getConfig();
    if (sectionConfig != null) {
      int fragmentLayoutResourceId = sectionConfig.getLayoutResId();

      // Integer.MIN_VALUE means the section defines no own layout
      if (fragmentLayoutResourceId != Integer.MIN_VALUE) {
        return fragmentLayoutResourceId;
      }
    }
    // Default layout, used when there is no config or the config has no layout of its own.
    return 2131625602;
  }

  @Override
  public WebAppType getWebAppType() {
    return WebAppType.RestApi_SSO;
  }

  @Override
  public void onAttachGuarded2(Context context) {
    super.onAttachGuarded2(context);
    sectionProvider = new SectionDescriptorHolder(getArguments());
  }

  @Override
  public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Reuse the existing view when state is restored
    if (savedInstanceState != null) {
      // After a restore the same root is returned instead of inflating again, with
      // getContentView() as the fallback when contentRoot was never set; if neither exists, a
      // fresh layout is built below.
      View existingRootView = contentRoot != null ? contentRoot : getContentView();
      if (existingRootView != null) {
        return existingRootView;
      }
    }

    // Apply new layout
    SectionConfig descriptor = getConfig();
    contentRoot = ContractDetailsView.createConfigView(descriptor, inflater, container);

    // Without a panel, the web view is created against the plain container and is not added here.
    // The method returns contentRoot when it exists, else the web view, and the header is looked
    // up inside the web view.
    ViewGroup panel = contentRoot != null ? contentRoot.findViewById(2131428314) : null;
    View view = super.createViewGuarded(inflater, panel != null ? panel : container, savedInstanceState);

    // Add web app view to panel container
    if (panel != null) {
      panel.addView(view);
    }

    // Bind header if needed
    bindHeaderSection(view, getConfig(), 2131432245);

    return contentRoot != null ? contentRoot : view;
  }

  @Override
  public void onRestoreHook() {
    super.onRestoreHook();
    // Header visibility is recomputed from the descriptor after a restore, using the views bound
    // in onViewCreatedGuarded.
    updateHeader();
  }

  @Override
  public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
    super.onViewCreatedGuarded(view, savedInstanceState);

    // Bind variables
    titleView = view.findViewById(2131431257);
    linkView = view.findViewById(2131431254);
    headerContainer = view.findViewById(2131428315);
  }

  public void bindHeaderSection(View view, SectionConfig descriptor, int resId) {
    // Bind header section
    if (descriptor != null) {
      View headerSection = view.findViewById(resId);
      // Binding happens only when the id resolves to a ViewGroup; any other view, or a missing id,
      // is skipped silently.
      if (headerSection instanceof ViewGroup) {
        ContractDetailsView.bindConfig(headerSection, descriptor);
      }
    }
  }

  @Override
  public void onRecordChanged(Record ro) {
    this.record = ro;
  }

  @Override
  public SectionConfig getConfig() {
    return sectionProvider != null ? sectionProvider.getSectionDescriptor() : null;
  }

  @Override
  public String getFragmentName() {
    return "ContractDetailsWebappFragment";
  }

  public boolean isPullToRefreshEnabled() {
    return false;
  }

  @Override
  public Record getRecord() {
    return record;
  }

  public TextHolder getContentProvider() {
    return contentProvider;
  }

  @Override
  public void applyLayout(TextHolder contentProvider) {
    this.contentProvider = contentProvider;
  }

  @Override
  public void onNameChanged(String title) {
    // The screen's message (e.g. its refresh action) goes to the section's page.
    sendToWebApp(title);
  }

  @Override
  public String getTitle() {
    SectionConfig config = getConfig();
    return config != null ? config.getCodeName() : null;
  }

  @Override
  public SubscriptionKey getSubscriptionStatus() {
    // Built lazily and cached, so later calls return the same key even if the title changes.
    if (subscriptionKey == null) {
      int counter = -1;
      Bundle args = getArguments();
      if (args != null) {
        counter = args.getInt("atws.intent.counter", -1);
      }

      final Activity activity = getActivity();
      if (activity == null) {
        getLogger().logException(new IllegalStateException("MOBILEPLAT-8158: No activity for fragment key creation. Fragment: " + this));
      }

      // The arguments counter wins; the activity intent is read only when the arguments gave -1
      // and an activity exists.
      if ((counter == -1) && (activity != null)) {
        counter = activity.getIntent().getIntExtra("atws.intent.counter", -1);
      }

      // For example, a section whose code name is CAL gets the key "<class name>_CAL", and a null
      // title gives "<class name>_null". A counter of -1 leaves the counter out of the key.
      final String key = getClass().getName() + "_" + getTitle();
      SubscriptionKey parentKey = getParentKey();
      subscriptionKey = counter == -1 ? new SubscriptionKey(key, parentKey) : new SubscriptionKey(key, parentKey, counter);
    }
    return subscriptionKey;
  }

  public boolean usesSharedSubscription() {
    return false;
  }

  @Override
  public SubscriptionT createSubscription(SubscriptionKey key, Object... args) {
    // Create instance specific subscription
    SectionConfig descriptor = sectionProvider != null ? sectionProvider.getSectionDescriptor() : null;
    // Without a descriptor there is no link spec to build from, so this fails fast with
    // IllegalStateException.
    if (descriptor == null) {
      throw new IllegalStateException("Section data was not found");
    }
    // Delegates to the two-argument overload, which subclasses override to return their own
    // subscription type.
    return createSubscription(key, descriptor.buildLinkSpec());
  }

  @Override
  @SuppressWarnings("unchecked")
  public SubscriptionT createSubscription(SubscriptionKey key, WebAppContext context) {
    // The base builds a plain WebAppSubscription behind an unchecked cast. Subclasses with a
    // narrower type must override this.
    return (SubscriptionT) new WebAppSubscription(key, context);
  }

  private void updateHeader() {
    // Init
    SectionConfig descriptor = getConfig();

    if (descriptor == null) {
      getLogger().logError(".updateHeader section descriptor is null");
      return;
    }

    // Get header title
    String title = descriptor.getShowMoreLinkTitle();
    // The header is hidden unless the descriptor asks for it and the show-more title is non-empty.
    if (!descriptor.isShowHeader() || !StringUtils.isNotEmpty(title)) {
      BaseUIUtil.setVisibleOrGone(headerContainer, false);
      return;
    }

    // Update static content
    if (titleView != null) {
      titleView.setText(title);
      BaseUIUtil.setVisibleOrGone(titleView, true);
    }

    // Update dynamic description link
    String contentUrl = descriptor.getTitle();
    // The link is shown only when the descriptor title is non-empty; otherwise the link view is
    // left untouched.
    if (linkView != null && StringUtils.isNotEmpty(contentUrl)) {
      linkView.setText(contentUrl);
      BaseUIUtil.setVisibleOrGone(linkView, true);
      linkView.setOnClickListener(this::onLinkClick);
    }

    // Update section view visibility
    BaseUIUtil.setVisibleOrGone(headerContainer, true);
  }

  public final void onLinkClick(View v) {
    // With no content provider, an empty string is passed to openUrl.
    String text = contentProvider != null ? contentProvider.getText() : "";
    getOrCreateSubscription2().openUrl(text);
  }
}
