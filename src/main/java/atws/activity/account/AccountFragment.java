/*
 * Shows account data as a swipeable set of pages, one per ChooserHolder.ALL entry, with tabs, an
 * account chooser and a sub-allocation chooser above them. onContentViewCreated builds the pager
 * adapter from the active subscription's model, or from a model the adapter supplies, then
 * restores the last tab from persistent settings and saves the tab key whenever a page is
 * selected. Table callbacks such as setupTable and getTableModel act on the current page, so they
 * need m_viewPager and m_pagerAdapter to be set first. A listener on the shared model sends
 * loading changes to the current page on the UI thread, and onDestroy removes it and destroys the
 * pages.
 */
package atws.activity.account;

import resources.ResourceStrings;

import model.AccountModel;
import model.AccountPage;
import model.PageLoadingState;


import common.StringUtils;

import help.HelpLauncher;

import account.Account;
import account.AccountSelectionListener;
import account.AllocationDataHolder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import atws.activity.base.BaseActivity;
import atws.activity.main.RootContainerActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuController;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.component.AccountChoicerHelper;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.ui.component.ChooserEvents;
import atws.shared.ui.component.SubAllocationChooserView;
import atws.shared.ui.table.FixedTableModelView;
import atws.shared.ui.table.TableModel;
import atws.shared.util.BaseUIUtil;
import atws.ui.table.TableListFragment;
import atws.util.AppUiUtil;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import control.FeatureFlags;
import control.ControlRegistry;

import chooser.ChooserHolder;
import chooser.LoadingNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import ssoserver.SsoServer;

import utils.CapabilitySet;
import utils.TwsLocalBroadcastObserver;

public class AccountFragment extends TableListFragment<AccountSubscription> implements ChooserEvents.AccountChangeListener, RootContainerActivity.RootFragmentCallbacks {

  public List m_pageConfigs;
  public AccountPagerAdapter m_pagerAdapter;
  public Dialog m_dialog;
  public AccountChoicerHelper m_accountChooser;
  public AccountChoicerHelper m_subAllocationChooser;
  public ViewPager2 m_viewPager;
  /**
   * Registered with the model in onContentViewCreated and removed in onDestroy; it ignores
   * selection changes and passes loading changes only to the page showing at that moment.
   */
  public final LoadingNotifier.Listener m_connectionListener = new LoadingNotifier.Listener() {

    @Override
    public void onSelectionChanged(ChooserHolder newItem) {
    }

    @Override
    public void onLoadingChanged(final boolean state) {
      // The loading state is read on the calling thread; if the current page has none, nothing is
      // posted.
      final PageLoadingState pageLoadingState = currentPage().getLoadingState();
      if (pageLoadingState != null) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The model's selected holder is passed with the flag, and the update is posted to the
            // UI thread instead of being applied on the calling thread.
            pageLoadingState.setLoading(((AccountSubscription) getSubscription()).getHost().getSelected(), state);
          }
        });
      }
    }
  };

  /**
   * Needs m_pagerAdapter and m_viewPager, which are only set in onContentViewCreated; the pager
   * index maps straight to the adapter's page array.
   */
  public final AccountPage currentPage() {
    return m_pagerAdapter.getPage(m_viewPager.getCurrentItem());
  }

  /**
   * True only when a session is active, allocation data is available, and the allocation is full,
   * proportional, or covers the current account.
   */
  public static boolean isSubAllocationEnabled() {
    ControlRegistry tsc = ControlRegistry.getInstance();
    AllocationDataHolder dh = ControlRegistry.getInstance().getAllocationHolder();

    return tsc.getSessionTracker().isActive() && dh.isAvailable() && (dh.isFullyAllocated() || dh.isProportional() || dh.isAllocatedTo(tsc.getCurrentAccount()));
  }

  /**
   * Linear, case-sensitive match on the holder's name; gives null when nothing matches, and
   * onAccountChanged passes that null on to the subscription.
   */
  public static ChooserHolder findAccountTypeByName(String accountName) {
    for (ChooserHolder tb : ChooserHolder.ALL) {
      if (tb.getName().equals(accountName)) {
        return tb;
      }
    }
    return null;
  }

  /**
   * Lists the current page's choice labels with its current index preselected; the dialog is kept
   * in m_dialog so onAccountSelected and onDestroy can dismiss it.
   */
  private void showAccountSwitchDialog() {
    AlertDialog.Builder builder = BaseUIUtil.createAlertDialogBuilder(getContext());
    builder.setCancelable(true).setTitle(ResourceStrings.getString(2132085975));
    final CapabilitySet choices = currentPage().getModel().getChoices();
    CharSequence[] options = choices.getLabels();
    int selectedIndex = currentPage().getSelectedIndex();
    builder.setSingleChoiceItems(options, selectedIndex, (dialog, which) -> onAccountSelected(choices, dialog, which));
    m_dialog = builder.create();
    m_dialog.setCanceledOnTouchOutside(true);
    m_dialog.show();
  }

  /**
   * The label is upper-cased before it is stored, e.g. "individual" becomes "INDIVIDUAL"; data
   * reloads before the dialog is dismissed and cleared.
   */
  public final void onAccountSelected(CapabilitySet choices, DialogInterface dialog, int which) {
    String name = choices.getLabel(which);
    currentPage().setSelectedName(name.toUpperCase());
    reloadAccountData();
    m_dialog.dismiss();
    m_dialog = null;
  }

  @Override
  public void onInitialize(Bundle args) {
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = getContentView();
    // Reuses an existing content view when there is one instead of inflating a new one.
    return view != null ? view : inflater.inflate(2131623968, container, false);
  }

  /**
   * An empty saved name, or a key the adapter doesn't know (index -1), leaves the pager on its
   * first page; false skips the smooth-scroll animation.
   */
  private void restoreSelectedPage() {
    String accountTab = PersistentSettings.INSTANCE.getAccountTabName();

    if (StringUtils.isNotEmpty(accountTab)) {
      int pos = m_pagerAdapter.indexOfPage(accountTab);

      if (pos != -1) {
        m_viewPager.setCurrentItem(pos, false);
      }
    }
  }

  @Override
  public void onContentViewCreated(View view, Bundle savedInstanceState) {
    AccountSubscription currentSubscription = (AccountSubscription) getActiveSubscription();
    // The model may be null here, in which case the adapter takes one from its first page.
    AccountModel accountModel = currentSubscription != null ? currentSubscription.getHost() : null;

    m_viewPager = view.findViewById(2131432184);
    m_pagerAdapter = new AccountPagerAdapter(this, view, accountModel);
    m_pagerAdapter.attachToPager(m_viewPager);

    TabLayout tabs = getContentView().findViewById(2131431602);
    // Tab titles come from setTabTitle, i.e. the holder names in ChooserHolder.ALL order.
    new TabLayoutMediator(tabs, m_viewPager, (tab, position) -> setTabTitle(tab, position)).attach();

    // Runs after the adapter is attached, because setCurrentItem needs an adapter to select a
    // page.
    restoreSelectedPage();

    // Read back from the adapter rather than reusing accountModel, which may have been null.
    AccountModel model = m_pagerAdapter.getAccountModel();

    m_viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Saves the selected page's key so restoreSelectedPage reopens it next time; the adapter's
        // own page listener also runs on each selection.
        PersistentSettings.INSTANCE.setAccountTabName(m_pagerAdapter.getPageConfig(position).getKey());
        super.onPageSelected(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });

    // isSubAllocationEnabled is checked once here, when the view is created, and its negation is
    // passed as the last flag.
    m_accountChooser = AccountChoicerHelper.create(getContext(), true, !isSubAllocationEnabled());
    ViewGroup accountChooserFrame = getContentView().findViewById(2131427668);
    m_accountChooser.attachTo(accountChooserFrame);

    m_subAllocationChooser = AccountChoicerHelper.createWithLayout(getContext(), 2131625460, false, true, null, true);
    ViewGroup subAllocationChooserFrame = getContentView().findViewById(2131431531);
    m_subAllocationChooser.attachTo(subAllocationChooserFrame);

    // Paired with removeListener in onDestroy on the same adapter model.
    model.addListener(m_connectionListener);

    currentSubscription();

    // On the scroll-up broadcast, finds the list by getListViewId inside this view and scrolls it
    // if found.
    TwsLocalBroadcastObserver accountPageNotifier = new TwsLocalBroadcastObserver(Collections.singletonList("atws.SCROLL_UP_ACTION"), (ctx, intent) -> {
      ListView listView = view.findViewById(getListViewId());
      if (listView != null) {
        listView.smoothScrollToPosition(-10);
      }
      return Unit.INSTANCE;
    });
    // Tied to the view lifecycle owner, so the observer follows the view's lifecycle rather than
    // the fragment's.
    getViewLifecycleOwner().getLifecycle().addObserver(accountPageNotifier);
  }

  public final void setTabTitle(TabLayout.Tab tab, int position) {
    CharSequence tabTitle = m_pagerAdapter.getPageTitle(position);
    tab.setText(tabTitle);
  }

  /**
   * Updates the sub-allocation chooser's view, not the account chooser: it sets the listener and
   * account, then refreshes.
   */
  public void updateAccountChooser(AccountSelectionListener listener, Account account) {
    AccountChoicerView accountChooserView = m_subAllocationChooser.getView();
    accountChooserView.setSelectionListener(listener);
    accountChooserView.setAccount(account);
    accountChooserView.refresh();
  }

  @Override
  public AccountSubscription createSubscription(BaseSubscription.SubscriptionKey subKey, Object... args) {
    // Uses the adapter's model, so the adapter must exist before a subscription is created.
    return new AccountSubscription(subKey, m_pagerAdapter.getAccountModel());
  }

  /**
   * Opens help only if the last accepted click was more than 3000 ms ago: with the last at 10000,
   * a click at 12500 is ignored (10000 < 9500 is false), while one at 13500 opens help.
   */
  public final void showRateLimitedHelp(final BaseActivity activity) {
    long now = System.currentTimeMillis();
    if (m_lastClickTime < (now - 3000)) { // three seconds
      m_lastClickTime = now;
      HelpLauncher.showHelp(activity, SsoServer.RATE_LIMIT_HELP);
    }
  }

  /**
   * Starts at 0, so the first click opens help.
   */
  public long m_lastClickTime;
  @Override
  public List getConfigItems() {
    if (m_pageConfigs == null) {
      m_pageConfigs = new ArrayList();
      FragmentActivity activity = getActivity();
      if (!(activity instanceof BaseActivity)) {
        return m_pageConfigs;
      }
      final BaseActivity baseActivity = (BaseActivity) activity;

      // The Manage entry is added only when account management is not hidden by feature flags.
      if (!FeatureFlags.isAccountManagementHidden()) {
        Runnable accountManagementRunnable = () -> showRateLimitedHelp(baseActivity);
        PageConfigContext optionsPageConfigContext = new PageConfigContext(ResourceStrings.getString(2132084854), PageConfigContext.PageConfigType.ACTION, accountManagementRunnable, null, "Manage");
        m_pageConfigs.add(optionsPageConfigContext);
      }

      Runnable pickAccountRunnable = () -> showAccountSwitchDialog();
      PageConfigContext pickPageConfigContext = new PageConfigContext(ResourceStrings.getString(2132085975), PageConfigContext.PageConfigType.ACTION, pickAccountRunnable, null, "SwitchTo");
      m_pageConfigs.add(pickPageConfigContext);

      AppUiUtil.addConvertCurrencyPage(baseActivity, m_pageConfigs);
      AppUiUtil.addCloseCashPositionsPage(baseActivity, m_pageConfigs, "clsacsh");
      AppUiUtil.addCloseAllPositionsPage(baseActivity, m_pageConfigs, false);

      // The separator sets the privacy mode entry apart from the action entries above it.
      m_pageConfigs.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));
      AppUiUtil.addPrivacyModePage(this::getBaseActivity2, m_pageConfigs, getLogger());
    }
    return m_pageConfigs;
  }

  @Override
  public String getTitle() {
    return ResourceStrings.getString(2132082718);
  }

  @Override
  public boolean hasToolbarMenu() {
    return false;
  }

  @Override
  public void setupTable() {
    currentPage().bindModel();
  }

  @Override
  public TableModel getTableModel() {
    return currentPage();
  }

  @Override
  public Context getContextCompat() {
    return getContext();
  }

  @Override
  public void configureTable(ListView listView, FixedTableModelView fixedTableModelView) {
    fixedTableModelView.bindModel();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (m_dialog != null) {
      m_dialog.dismiss();
      m_dialog = null;
    }
    if (m_pagerAdapter != null) {
      AccountModel model = m_pagerAdapter.getAccountModel();
      model.removeListener(m_connectionListener);
      m_pagerAdapter.refreshPages();
    }
  }

  @Override
  public int getListViewId() {
    return 2131427665;
  }

  @Override
  public boolean onDialogResult(int dialogId, Dialog dialog, Bundle data) {
    switch (dialogId) {
      case 82:
        ConfigMenuController cmc = (ConfigMenuController) dialog;

        List<Pair<String, Boolean>> stateItems = new ArrayList<>();

        stateItems.add(new Pair(ResourceStrings.getString(2132084854), !FeatureFlags.isAccountManagementHidden()));

        boolean canSwitchAccount = currentPage().getModel().getChoices().size() > 1;
        stateItems.add(new Pair(ResourceStrings.getString(2132085975), canSwitchAccount));

        cmc.setItemStates(stateItems);

        return true;
      default:
        return false;
    }
  }

  /**
   * Saving the selected key happens between beginUpdate and endUpdate on the current page.
   */
  public void reloadAccountData() {
    AccountPage page = currentPage();
    page.beginUpdate();
    ((AccountSubscription) getSubscription()).saveAccountName(page.getSelectedKey());
    page.endUpdate();
  }

  /**
   * The account chooser refreshes only when sub-allocation is enabled; the sub-allocation view
   * refreshes whenever its chooser exists. Both refreshes are posted to the UI thread.
   */
  public void refreshChoosers() {
    if (isSubAllocationEnabled()) {
      BaseTwsPlatform.runOnUi(this::refreshAccountChooser);
    }
    if (m_subAllocationChooser != null) {
      SubAllocationChooserView view = ((SubAllocationChooserView) m_subAllocationChooser.getView());
      BaseTwsPlatform.runOnUi(
          new Runnable() {
            @Override
            public void run() {
              view.refreshAllocations();
            }
          });
    }
  }

  public final void refreshAccountChooser() {
    if (m_accountChooser != null) {
      m_accountChooser.refresh();
    }
  }

  @Override
  public void onAccountChanged(String key) {
    ChooserHolder newSelection = findAccountTypeByName(key);
    m_connectionListener.onLoadingChanged(false);
    ((AccountSubscription) getSubscription()).setSelectedItem(newSelection);
  }

  @Override
  public void onPause2() {
    if (m_accountChooser != null) {
      m_accountChooser.onPause();
    }
    if (m_subAllocationChooser != null) {
      m_subAllocationChooser.onPause();
    }
    super.onPause2();
  }

  @Override
  public void onResume2() {
    if (m_accountChooser != null) {
      m_accountChooser.onResume();
    }
    if (m_subAllocationChooser != null) {
      m_subAllocationChooser.onResume();
    }
    super.onResume2();
  }
}
