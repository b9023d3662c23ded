package atws.activity.portfolio;

import android.os.Bundle;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import atws.activity.base.BaseActivity;
import atws.activity.exercise.OptionExerciseListFragment;
import atws.activity.partitions.PartitionedPortfolioFragment;
import atws.activity.sydalio.WebAppColumnsChooserActivity;
import atws.activity.trades.TradesFragment;
import atws.app.R;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.table.TableLayout;
import atws.util.AppUiUtil;
import atws.impact.portfolio.ImpactPartitionedPortfolioFragment;
import control.AppType;
import control.ControlRegistry;
import control.SessionTracker;
import resources.ResourceStrings;
import uportfolio.UPortfolioType;

/**
 * The pages of the portfolio screen's tabs. The server's features allow a page (system enabled);
 * the user orders the pages and turns them on or off (kept as "symbol:enabled" pairs in the user's
 * storage, edited by PortfolioPagesEditActivity).
 */
public enum PortfolioPages {
    POSITIONS("POSITIONS", R.string.POSITIONS),
    OPTIONS("OPTIONS", R.string.OPTIONS),
    ORDERS("ORDERS", R.string.ORDERS),
    TRADES("TRADES", R.string.TRADES);

    /** What a page's config menu acts on. */
    public interface ConfigCallback {
        void onRefreshRequested();

        TableLayout getTableLayout();

        default void onPortfolioTypeSelected(UPortfolioType portfolioType) {
        }
    }

    private final String m_symbol;
    private final int m_titleId;

    PortfolioPages(String symbol, int titleId) {
        m_symbol = symbol;
        m_titleId = titleId;
    }

    /** The page's name: its key in the user's page order and in a screen's page argument. */
    public String symbol() {
        return m_symbol;
    }

    public String title() {
        return ResourceStrings.getString(m_titleId);
    }

    /** What the page's tab says to accessibility: its title. */
    public String contentDescription() {
        return title();
    }

    /**
     * A page that came after the user last ordered the pages (the saved order doesn't hold it) is
     * new until its tab was shown once.
     */
    public boolean hasNewBadge() {
        return savedPages().findAny().isPresent() && savedPage(this) == null;
    }

    /** The page joins the user's saved order (on, at its end), so its tab is no longer new. */
    public void markNewBadgeAsShown() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        if (storage != null && hasNewBadge()) {
            storage.setPortfolioPages(Stream.concat(savedPages(), Stream.of(new Pair(m_symbol, Boolean.TRUE))));
        }
    }

    /** A fragment id that follows the page, not its position. */
    public long itemId() {
        return ordinal() + 1;
    }

    public Fragment createFragmentInstance() {
        switch (this) {
            case POSITIONS:
                if (AppType.impact()) {
                    return new ImpactPartitionedPortfolioFragment();
                }
                return partitioned() ? new PartitionedPortfolioFragment() : new PortfolioFragment();
            case OPTIONS:
                return new OptionExerciseListFragment();
            case ORDERS:
                return new PortfolioOrdersFragment();
            default:
                return new TradesFragment();
        }
    }

    public Bundle fragmentArguments() {
        Bundle bundle = new Bundle();
        bundle.putString("atws.activity.tabbed.page.name", m_symbol);
        return bundle;
    }

    /** Whether the session's features allow the page. */
    public boolean systemEnabled() {
        SessionTracker features = ControlRegistry.getInstance().getSessionTracker();
        return this != OPTIONS || (features != null && features.isOptionsPageSupported());
    }

    /** Whether the user left the page on (on when the user never said). */
    public boolean userEnabled() {
        Pair saved = savedPage(this);
        return saved == null || Boolean.TRUE.equals(saved.second);
    }

    /**
     * The page's config menu: the columns editor, refresh, then the position actions the session
     * allows (close all positions, close cash positions, convert currency).
     */
    public List<PageConfigContext> configItemsList(BaseActivity activity, ConfigCallback callback) {
        List<PageConfigContext> items = new ArrayList<>();
        items.add(new PageConfigContext(ResourceStrings.getString(2132084858), PageConfigContext.PageConfigType.ACTION,
                () -> WebAppColumnsChooserActivity.start(activity, callback.getTableLayout()), null, "EditColumns", 2131231642));
        items.add(new PageConfigContext(ResourceStrings.getString(R.string.REFRESH), PageConfigContext.PageConfigType.ACTION,
                callback::onRefreshRequested, null, "Refresh"));
        AppUiUtil.addCloseAllPositionsPage(activity, items, true);
        String accountId = ControlRegistry.getInstance().getCurrentAccount() != null
                ? ControlRegistry.getInstance().getCurrentAccount().getAccountId() : null;
        AppUiUtil.addCloseCashPositionsPage(activity, items, accountId);
        AppUiUtil.addConvertCurrencyPage(activity, items);
        return items;
    }

    public static boolean pageEnabled(PortfolioPages page) {
        return page.systemEnabled() && page.userEnabled();
    }

    public static Stream<PortfolioPages> systemEnabledPages() {
        return Arrays.stream(values()).filter(PortfolioPages::systemEnabled);
    }

    /** The pages the features allow and the user keeps on, in the user's order; pages never ordered follow. */
    public static Stream<PortfolioPages> userOrderedSystemEnabledPages() {
        List<PortfolioPages> ordered = new ArrayList<>();
        savedPages().forEach(pair -> {
            PortfolioPages page = byPageName((String) pair.first);
            if (page != null && !ordered.contains(page)) {
                ordered.add(page);
            }
        });
        for (PortfolioPages page : values()) {
            if (!ordered.contains(page)) {
                ordered.add(page);
            }
        }
        return ordered.stream().filter(PortfolioPages::pageEnabled);
    }

    /** The page of that name, or null. */
    public static PortfolioPages byPageName(PortfolioPageNames name) {
        return name != null ? byPageName(name.name()) : null;
    }

    /** The page of that name, or null. */
    public static PortfolioPages byPageName(String name) {
        for (PortfolioPages page : values()) {
            if (page.m_symbol.equals(name)) {
                return page;
            }
        }
        return null;
    }

    /** The totals widget heads the positions when the session shows partitions. */
    public static boolean showPortfolioWidget() {
        return partitioned();
    }

    private static boolean partitioned() {
        SessionTracker features = ControlRegistry.getInstance().getSessionTracker();
        return features != null && features.isPartitionsEnabled();
    }

    private static Stream<Pair> savedPages() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        return storage != null ? (Stream<Pair>) storage.getPortfolioPages() : Stream.empty();
    }

    private static Pair savedPage(PortfolioPages page) {
        return savedPages().filter(pair -> page.m_symbol.equals(pair.first)).findFirst().orElse(null);
    }
}
