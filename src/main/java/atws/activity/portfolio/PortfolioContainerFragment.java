/*
 * Hosts the portfolio pages in a ViewPager2 with a tab strip, an account-chooser ribbon and a
 * collapsible app bar, and builds the config menu from the page adapter. After the view is
 * created, local broadcasts for scroll-up and ribbon toggling expand the app bar. Every layout
 * change calls refreshTabs, which rebuilds the pager only once per editor-closed flag raised on
 * the PortfolioSubscription. Config-menu availability, bottom-sheet support and menu items follow
 * the page at the pager's current position, with fallbacks when the pager or adapter is missing.
 * PortfolioSubscription puts page titles into text badges on the tab views.
 */
package atws.activity.portfolio;

import atws.app.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import atws.activity.base.BaseActivity;
import atws.activity.base.IAccountChooserProvider;
import atws.activity.main.RootContainerActivity;
import atws.activity.navmenu.DefaultNavMenuProvider;
import atws.activity.navmenu.NavMenuBase;
import atws.activity.portfolio.edit.PortfolioPagesEditActivity;
import atws.activity.melneno.WebDrivenFragment;
import atws.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.TextBadge;
import atws.shared.ui.component.AccountChoicerHelper;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.util.BaseUIUtil;
import atws.ui.manageitems.ManageItemsActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import control.ControlRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import kotlin.Unit;

import org.json.JSONException;

import utils.TwsLocalBroadcastObserver;

public class PortfolioContainerFragment extends BasePortfolioContainerFragment<PortfolioContainerFragment.PortfolioSubscription>
    implements RootContainerActivity.ContainerFragment, IAccountChooserProvider {

  public ViewGroup ribbonContainer;
  public AccountChoicerHelper accountChoicerHelper;
  public AccountChoicerView accountChooser;
  public AppBarLayout appBarLayout;

  public class PortfolioPageChangeListener extends BasePortfolioContainerFragment.PageChangeListener {

    @Override
    public List<PortfolioPages> getPages() {
      return PairLists.of( PortfolioPages.POSITIONS, PortfolioPages.OPTIONS );
    }
  }

  /**
   * A single callback instance is created per fragment and returned by createPageChangeCallback.
   */
  public final ViewPager2.OnPageChangeCallback pageChangeCallback2 = new PortfolioPageChangeListener();


  @Override
  public String getLogName() {
    return "PortfolioContainerFragment";
  }

  @Override
  public int getLayoutId5() {
    return 2131625232;
  }






  @Override
  public boolean hasConfigMenu() {
    // Without both a pager and an adapter, the persisted setting decides instead of the current
    // page.
    ViewPager2 pager = getPager();
    BasePortfolioContainerFragment.PageAdapter portfolioPageAdapter = getPagerAdapter();
    if ( portfolioPageAdapter != null && pager != null ) {
      return portfolioPageAdapter.hasConfigMenu( pager.getCurrentItem() );
    } else {
      return PersistentSettings.INSTANCE.isConfigMenuEnabled();
    }
  }

  @Override
  public void onPauseGuarded() {
    // The account chooser helper pauses before the superclass pause; onRestoreHook likewise
    // resumes it before calling super.
    if ( accountChoicerHelper != null ) {
      accountChoicerHelper.pause();
    }
    super.onPauseGuarded();
  }

  @Override
  public PortfolioSubscription createSubscription( BaseSubscription.SubscriptionKey key, Object... params ) {
    // Each call builds a new PortfolioSubscription for the key; the extra params are ignored.
    return new PortfolioSubscription( key );
  }

  public final void openManageMetrics() {
    // Uses the top activity rather than the host. When there is none, nothing opens and the config
    // dialog stays.
    Activity activity = app.navigation.ServiceLocator.getTopActivity();
    if ( activity != null ) {
      ManageItemsActivity.start( activity, "PORTFOLIO_RIBBON_DYNAMIC_METRICS_ORDER_AND_VISIBILITY", true );
      dismissConfigDialog();
    }
  }

  @Override public boolean isTabRestricted() {
    ViewPager2 pager = getPager();
    BasePortfolioContainerFragment.PageAdapter portfolioPageAdapter = getPagerAdapter();
    // The adapter's bottom-sheet support for the current page is reported as the restriction.
    // Without a pager or adapter, the superclass default is used and a warning is logged.
    if ( portfolioPageAdapter != null && pager != null ) {
      return portfolioPageAdapter.supportsBottomSheetConfigMenu( pager.getCurrentItem() );
    } else {
      getLogger().warning( ".supportsBottomSheetConfigMenu can't determine visibility of bottom sheet. Default value used" );
      return super.isTabRestricted();
    }
  }

  @Override
  public void onRestoreHook() {
    if ( accountChoicerHelper != null ) {
      accountChoicerHelper.resume();
    }
    super.onRestoreHook();
  }

  public final void configureTab( TabLayout.Tab tab, int position ) {
    // The custom view must be set first, because getCustomView below returns it for the icon
    // lookup and setPageTitle later reads it.
    tab.setCustomView( 2131625557 );
    BasePortfolioContainerFragment.PageAdapter portfolioPageAdapter = getPagerAdapter();
    if ( portfolioPageAdapter != null ) {
      tab.setText( portfolioPageAdapter.getPageTitle( position ) );
      tab.setContentDescription( portfolioPageAdapter.getPageDescription( position ) );
      View tabLayoutItemWithBadge = tab.getCustomView();

      if ( tabLayoutItemWithBadge != null ) {
        BaseUIUtil.setIcon( tabLayoutItemWithBadge.findViewById( R.id.tab_icon ), portfolioPageAdapter.getPageIcon( position ) );
      }
    }
  }

  public static boolean isEditColumnsConfig( PageConfigContext c ) {
    // Config entries are matched only by their key string; the next two helpers do the same for
    // their keys.
    return "EditColumns".equals( c.getKey() );
  }


  public static boolean isManageTabsConfig( PageConfigContext configContext ) {
    return "ManageTabs".equals( configContext.getKey() );
  }

  public static boolean isManageMetricsConfig( PageConfigContext configContext ) {
    return "ManageMetrics".equals( configContext.getKey() );
  }

  @Override
  public void onViewCreatedGuarded( View view, Bundle savedInstanceState ) throws JSONException {
    super.onViewCreatedGuarded( view, savedInstanceState );
    appBarLayout = view.requireViewById( R.id.appbar );

    // On recreation from saved state the app bar is forced open, except while the session tracker
    // reports a restore in progress.
    if ( savedInstanceState != null && !ControlRegistry.getInstance().getSessionTracker().isRestoring() ) {
      appBarLayout.setExpanded( true );
    }

    // The observer is attached to the view's lifecycle, not the fragment's, and routes both
    // actions to onBroadcast.
    getViewLifecycleOwner().getLifecycle().addObserver(
        new TwsLocalBroadcastObserver( Arrays.asList( "atws.SCROLL_UP_ACTION", "atws.PORTFOLIO_RIBBON_DROP_DOWN_TOGGLED" ),
            ( context, intent ) -> onBroadcast( context, intent ) ) );
    accountChooser = initAccountChooser();
    // Every layout pass calls refreshTabs, which does nothing further unless the editor-closed
    // flag is set.
    view.addOnLayoutChangeListener( ( view1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ) ->
        onLayoutChanged( view1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ) );
  }

  public final Unit onBroadcast( Context context, Intent intent ) {
    String action = intent.getAction();
    if ( "atws.SCROLL_UP_ACTION".equals( action ) ) {
      ViewPager2 pager = getPager();
      if ( pager != null ) {
        Fragment targetFragment = getFragmentAt( pager.getCurrentItem() );
        // Web-backed pages get the app bar expanded without animation, while other pages expand
        // with the default animation. A null pager ignores the broadcast.
        if ( targetFragment instanceof BaseContainerForWebAppWithAccountSelector || targetFragment instanceof WebDrivenFragment ) {
          appBarLayout.setExpanded( true, false );
        } else {
          appBarLayout.setExpanded( true );
        }
      }
    } else if ( "atws.PORTFOLIO_RIBBON_DROP_DOWN_TOGGLED".equals( action ) ) {
      appBarLayout.setExpanded( true, false );
    }
    return Unit.INSTANCE;
  }

  public final void onLayoutChanged( View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
      int oldRight, int oldBottom ) {
    refreshTabs();
  }

  public final void openPagesEditor() {
    Activity hostActivity = getHostActivity();
    if ( hostActivity != null ) {
      // Nothing opens when there is no host activity.
      hostActivity.startActivity( PortfolioPagesEditActivity.createIntent( hostActivity ) );
    }
  }

  public void refreshTabs() {
    PortfolioSubscription subscription = (PortfolioSubscription) getOrCreateSubscription2();
    // getAndSet(false) consumes the flag, so repeated layout changes after one editor close
    // rebuild the pager only once.
    if ( subscription.getEditorClosedFlag().getAndSet( false ) ) {
      initPager( requireView() );
      FragmentActivity activity = getActivity();
      if ( activity instanceof BaseActivity ) {
        BaseActivity baseActivity = (BaseActivity) activity;
        NavMenuBase navMenuController = baseActivity.getNavMenuController();

        // When a nav menu controller exists, its items refresh directly. Otherwise the shared
        // provider is refreshed and the event logged, and a host that is not a BaseActivity only
        // produces a warning.
        if ( navMenuController != null ) {
          navMenuController.refreshItems();
        } else {
          DefaultNavMenuProvider.instance.refresh( baseActivity, true );
          getLogger().info( ".refreshTabs navigation menu items were not updated. Navigation drawer was not found. Menu items provider refreshed" );
        }
      } else {
        getLogger().warning( ".refreshTabs.onReceive can't update navigation menu. Activity missed" );
      }
    }
  }

  @Override
  public List<PageConfigContext> getConfigItems() {
    ViewPager2 pager = getPager();
    BasePortfolioContainerFragment.PageAdapter portfolioPageAdapter = getPagerAdapter();
    if ( portfolioPageAdapter != null && pager != null ) {
      // Starts with a header for the positions fragment when one exists, so editColumnsIndex
      // begins at 0 or 1. That is where the actions go if no EditColumns item is found.
      List<PageConfigContext> configItems = new ArrayList<>();
      BasePortfolioFragment positionsFragment = getPositionsFragment();
      if ( positionsFragment != null ) {
        configItems.add( new PageConfigContext( 2131625231, new PortfolioPageConfigContext( positionsFragment ), "PortfolioConfigHeader" ) );
      }
      int editColumnsIndex = configItems.size();
      configItems.addAll( portfolioPageAdapter.getConfigMenuItems( pager.getCurrentItem() ) );

      // Metrics and tab actions are added only when more than one page is system-enabled.
      if ( PortfolioPages.systemEnabledPages().count() > 1 ) {
        // Metrics and tab management actions go right after the "EditColumns" item, or at the end if it is last
        Optional<PageConfigContext> editColumns = configItems.stream().filter( PortfolioContainerFragment::isEditColumnsConfig ).findFirst();
        if ( editColumns.isPresent() ) {
          int editColumnsInList = configItems.indexOf( editColumns.get() );
          if ( editColumnsInList < configItems.size() - 1 ) {
            editColumnsIndex = editColumnsInList + 1;
          } else {
            editColumnsIndex = -1;
          }
        }

        Optional<PageConfigContext> manageMetricsItem = configItems.stream().filter( PortfolioContainerFragment::isManageMetricsConfig ).findFirst();
        PageConfigContext manageMetricsConfig = manageMetricsItem.orElse( new PageConfigContext( 2132085637,
            PageConfigContext.PageConfigType.ACTION, this::openManageMetrics, null, "ManageMetrics", 2131231741 ) );

        // Boolean.TRUE.equals treats a null visibility as hidden, and a ManageMetrics item already
        // supplied by the adapter is never duplicated.
        boolean manageMetricsVisible = Boolean.TRUE.equals( PortfolioTotalsManager.INSTANCE.isVisible() ) && !manageMetricsItem.isPresent();

        Optional<PageConfigContext> manageTabsItem = configItems.stream().filter( PortfolioContainerFragment::isManageTabsConfig ).findFirst();
        if ( manageTabsItem.isPresent() ) {
          // With ManageTabs already present, Metrics goes one slot before it. For example,
          // ManageTabs at 3 puts Metrics at 2, which pushes the item formerly at 2 to 3 and
          // ManageTabs to 4. ManageTabs at 0 puts Metrics at 0.
          if ( manageMetricsVisible ) {
            int manageTabsIndex = configItems.indexOf( manageTabsItem.get() );
            configItems.add( Math.max( 0, manageTabsIndex - 1 ), manageMetricsConfig );
          }
        } else {
          PageConfigContext manageTabsConfig = new PageConfigContext( 2132084864, PageConfigContext.PageConfigType.ACTION,
              this::openPagesEditor, null, "ManageTabs", 2131231644 );
          // Example: [Header, A, EditColumns, B] gives editColumnsIndex 3, so with Metrics visible
          // the list becomes [Header, A, EditColumns, Metrics, ManageTabs, B]. When EditColumns is
          // last, both are appended.
          if ( editColumnsIndex > -1 ) {
            if ( manageMetricsVisible ) {
              configItems.add( editColumnsIndex, manageMetricsConfig );
            }
            // Goes right after Metrics when it was added, otherwise at the index itself.
            int manageTabIndex = manageMetricsVisible ? editColumnsIndex + 1 : editColumnsIndex;
            configItems.add( manageTabIndex, manageTabsConfig );
          } else {
            if ( manageMetricsVisible ) {
              configItems.add( manageMetricsConfig );
            }
            configItems.add( manageTabsConfig );
          }
        }
      }

      return configItems;
    } else {
      // Without a pager or adapter, an empty mutable list is returned and a warning is logged.
      getLogger().warning( ".configItemsList can't build list of items. pager: " + pager + " pagerAdapter: " + portfolioPageAdapter );
      return new ArrayList<>();
    }
  }


  public AccountChoicerView initAccountChooser() {
    ribbonContainer = (ViewGroup) requireViewById( R.id.ribbon_container );
    // The helper is created and attached once and kept across view recreations, while
    // ribbonContainer is looked up again on each call.
    if ( accountChoicerHelper == null ) {
      accountChoicerHelper = AccountChoicerHelper.create( requireContext() );
      accountChoicerHelper.setExpandable( false );
      accountChoicerHelper.attachTo( ribbonContainer );
    }
    View accountChooser = findViewById( R.id.account_choicer );
    // Returns null when the found view is missing or is not an AccountChoicerView.
    return accountChooser instanceof AccountChoicerView ? (AccountChoicerView) accountChooser : null;
  }

  @Override
  public ViewPager2.OnPageChangeCallback createPageChangeCallback() {
    return pageChangeCallback2;
  }

  @Override
  public TabLayoutMediator.TabConfigurationStrategy createTabConfigurationStrategy() {
    return this::configureTab;
  }

  @Override public AccountChoicerView getAccountChooser() {
    return accountChooser;
  }

  @Override
  public void setAccountChooserEnabled( boolean isEnabled ) {
    // Shows or hides the whole ribbon container, not only the chooser view.
    BaseUIUtil.setVisible( ribbonContainer, isEnabled );
  }

  public static class PortfolioSubscription extends BasePortfolioContainerFragment.PortfolioContainerSubscription {

    public PortfolioSubscription( BaseSubscription.SubscriptionKey key ) {
      super( key );
    }

    @Override
    public String getLogName() {
      return "PortfolioContainerSubscription";
    }

    @Override
    public List<PortfolioPages> getAllowedPages() {
      return SingletonLists.of( PortfolioPages.ORDERS );
    }

    @Override
    public void setPageTitle( PortfolioPages portfolioPages, TabLayout.Tab tab, String title ) {
      View tabLayoutItemWithBadge = tab.getCustomView();
      if ( tabLayoutItemWithBadge != null ) {
        TextView tabTitle = tabLayoutItemWithBadge.requireViewById( R.id.tab_title );
        // The badge is kept in the title view's tag, created on first use and reused afterwards.
        // Nothing happens when the tab has no custom view.
        TextBadge badge = (TextBadge) tabTitle.getTag();
        if ( badge == null ) {
          badge = new TextBadge( tabTitle );
        }
        badge.setText( BaseUIUtil.toBadgeText( title ) );
        tabTitle.setTag( badge );
      }
    }

  }
}
