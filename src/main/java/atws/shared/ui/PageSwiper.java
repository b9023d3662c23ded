/*
 * Drives a ViewFlipper of watchlist quote pages supplied by a QuotesUiHost and its
 * QuotesPageManager. In multi-page mode, each page gets one flipper child and one PageEntry at the
 * same index. In single-page mode, only the shown page exists; each switch builds the new page,
 * flips to it, then removes the old view. showPage handles every switch: it ignores requests while
 * one is running and strips animations unless the static watchlist flag is on. Every path then
 * reaches completeSwitch through setupAnimationEnd, which clears the running flag and runs the
 * caller's callback.
 */
package atws.shared.ui;

import app.ids.AnimationIds;
import app.ids.DimenIds;
import watchlist.QuotesPage;
import watchlist.QuotesPageManager;
import app.quotes.QuotesAdapter;
import resources.ResourceStrings;
import watchlist.WatchlistItemCallbacks;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ViewFlipper;

import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.DismissCallback;

import utils.AppSession;
import utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PageSwiper implements DismissCallback {

    /**
     * Index of a page in flipper or a special constant.
     */
    public static class PageIndex {

        /**
         * Negative sentinels that never match a real child position. The host resolves them
         * through resolvePageIndex.
         */
        public static PageIndex NEXT = new PageIndex(-1);
        public static PageIndex PREVIOUS = new PageIndex(-2);

        /**
         * A non-negative value is a real position; NEXT and PREVIOUS carry -1 and -2.
         */
        public final int m_index;

        public PageIndex(final int index) {
            m_index = index;
        }

        public int getIndex() {
            return m_index;
        }

        @Override
        public String toString() {
            return "PageIndex{" + m_index + '}';
        }
    }

    /**
     * Holds one page: the root view added to the flipper, the recycler inside it, annotation
     * callbacks and the QuotesPage model. onShown and release are empty hooks, and destroy calls
     * release on every entry.
     */
    public static abstract class PageEntry {

        public final Object m_tag;
        public final View m_view;
        public final OneWayScrollPaceableRecyclerView m_recycler;
        public final WatchlistItemCallbacks m_annotation;
        public final QuotesPage m_model;

        public PageEntry(final Object tag, final View view, final OneWayScrollPaceableRecyclerView recycler, final WatchlistItemCallbacks annotation, final QuotesPage model) {
            m_tag = tag;
            m_view = view;
            m_recycler = recycler;
            m_annotation = annotation;
            m_model = model;
        }

        public Object getTag() {
            return m_tag;
        }

        public void onShown() {
        }

        public View getView2() {
            return m_view;
        }

        public OneWayScrollPaceableRecyclerView getRecycler() {
            return m_recycler;
        }

        public WatchlistItemCallbacks getAnnotation() {
            return m_annotation;
        }

        public QuotesPage getModel() {
            return m_model;
        }

        public QuotesPage getPage() {
            return m_model;
        }

        public void release() {
        }
    }

    /**
     * Supplies the activity, the page manager, adapters and page holders, and maps a PageIndex to
     * a position.
     */
    public final QuotesUiHost m_host;
    public final boolean m_singlePage;

    public final ViewFlipper m_flipper;
    public final Animation m_inAnimation;
    public final Animation m_outAnimation;
    public final Animation m_inAnimationReverse;
    public final Animation m_outAnimationReverse;

    /**
     * The listener attached to the pending in-animation. It is set to null when an animated switch
     * completes or when an unanimated switch starts, which makes a late onAnimationEnd ignore
     * itself.
     */
    public PageAnimationListener m_animationListener;
    /**
     * True from the start of an animated switch until completeSwitch finishes it; while it is
     * true, showPage ignores new requests.
     */
    public boolean m_animationRunning;
    /**
     * In multi-page mode it follows the flipper's child order; in single-page mode it holds only
     * the entry shown last.
     */
    public final List<PageEntry> m_pageEntries = new ArrayList<PageEntry>();

    /**
     * Static, so one setting covers every swiper in the process. It starts off, so switches are
     * unanimated until something enables it, and completeSwitch turns it off again after a slow
     * switch.
     */
    public static boolean m_watchlistAnimationEnabled = false;
    public static boolean m_animationEnabled = true;

    /**
     * Set only when an animated switch starts; completeSwitch measures the switch duration from
     * this time.
     */
    public long m_animationStartTime;

    public PageSwiper(final QuotesUiHost host, final ViewFlipper flipper, final boolean singlePage) {
        m_host = host;
        final Activity activity = m_host.getActivity();
        m_flipper = flipper;


        // Right-to-left layouts mirror each direction. In left-to-right, "previous" slides in from
        // the left and out to the right, and "next" does the opposite.
        final boolean r2l = BaseUIUtil.isRightToLeft();
        m_inAnimation = AnimationUtils.loadAnimation(activity, r2l ? AnimationIds.slide_in_from_right : AnimationIds.slide_in_from_left);
        m_outAnimation = AnimationUtils.loadAnimation(activity, r2l ? AnimationIds.slide_out_to_left : AnimationIds.slide_out_to_right);

        m_inAnimationReverse = AnimationUtils.loadAnimation(activity, r2l ? AnimationIds.slide_in_from_left : AnimationIds.slide_in_from_right);
        m_outAnimationReverse = AnimationUtils.loadAnimation(activity, r2l ? AnimationIds.slide_out_to_right : AnimationIds.slide_out_to_left);
        m_singlePage = singlePage;
        // Runs after the flipper and m_singlePage are assigned, since building pages reads both.
        initPages();
    }


    public static void setWatchlistAnimationEnabled(boolean enabled) {
        m_watchlistAnimationEnabled = enabled;
    }

    public static void setAnimationEnabled(boolean enabled) {
        m_animationEnabled = enabled;
    }

    public void showPrevPage() {
        showPrevPageIfPossible(null);
    }

    /**
     * The callback runs only if the subclass allows the switch; otherwise it is never called.
     */
    public void showPrevPageIfPossible(Runnable switchCallback) {
        if (canShowPrev()) {
            showPageWithPrevAnimation(PageIndex.PREVIOUS, switchCallback);
        }
    }

    public final void showPage(final PageIndex index, Animation inAnimation, Animation outAnimation, final Runnable completeCallback) {
        if (m_animationRunning) {
            // The ignored request is only logged, and its completeCallback never runs.
            Logger.log("PageSwiper.showOtherPage() pageIndex=" + index.getIndex() + "; do not change page if one change is still running");
        } else {
            if (!m_watchlistAnimationEnabled) {
                // With the global flag off, both animations become null, so setupAnimationEnd
                // finishes the switch synchronously.
                inAnimation = null;
                outAnimation = null;
            } else {
                m_animationStartTime = System.currentTimeMillis();
            }

            // Stays false for unanimated switches, so they never block the switches that follow.
            m_animationRunning = inAnimation != null;

            // The subclass hook runs before the host resolves the index and before any view
            // changes.
            onPageChange(index);

            final int childrenIndex = m_host.resolvePageIndex(index);

            // The entry list is rebuilt holding only the target page, whose view is inserted at
            // child 0 ahead of the old one. With two children, showNext displays the other one,
            // and completeSwitch later removes the old view.
            if (m_singlePage) {
                m_pageEntries.clear();
                final QuotesPageManager pageManager = m_host.getPageManager();
                final List<QuotesPage> manyLeader = pageManager.getPages();
                // Here childrenIndex indexes the manager's full page list, so a resolved index of
                // 2 picks the third page, not a flipper child.
                addPage(manyLeader.get(childrenIndex), pageManager.getCurrentPage());

                m_flipper.setInAnimation(inAnimation);
                m_flipper.setOutAnimation(outAnimation);
                // getCurrentView is read before the flip, so it returns the outgoing view, which
                // single-page mode later removes.
                setupAnimationEnd(inAnimation, m_flipper.getCurrentView(), completeCallback, index);

                m_flipper.showNext();
            } else if (childrenIndex < m_flipper.getChildCount()) {
                m_flipper.setInAnimation(inAnimation);
                m_flipper.setOutAnimation(outAnimation);
                setupAnimationEnd(inAnimation, m_flipper.getCurrentView(), completeCallback, index);
                m_flipper.setDisplayedChild(childrenIndex);
            } else {
                Logger.err("PageSwiper.showOtherPage() no new page to switch: we had " +
                        m_flipper.getChildCount() + " children and attempted to switch to " + childrenIndex, true);
                // With a null view, completeSwitch only clears the running flag and runs the
                // callback.
                completeSwitch(null, completeCallback, index);
            }
        }
    }


    public void showPageWithoutAnimation(final PageIndex index, final Runnable completeCallback) {
        showPage(index, null, null, completeCallback);
    }

    public void showPageWithPrevAnimation(final PageIndex index, final Runnable completeCallback) {
        showPage(index, m_inAnimation, m_outAnimation, completeCallback);
    }

    public void showPageWithNextAnimation(final PageIndex index, final Runnable completeCallback) {
        showPage(index, m_inAnimationReverse, m_outAnimationReverse, completeCallback);
    }

    public void showNextPage() {
        showNextPageIfPossible(null);
    }

    public void showNextPageIfPossible(Runnable switchCallback) {
        if (canShowNext()) {
            showPageWithNextAnimation(PageIndex.NEXT, switchCallback);
        }
    }

    @Override
    public void destroy() {
        // Entries are released before the list and the flipper children are cleared.
        for (final PageEntry e : m_pageEntries) {
            e.release();
        }

        m_pageEntries.clear();
        m_flipper.removeAllViews();
        // Only animations that have started are cancelled. The running flag is then reset so that
        // the next showPage is accepted.
        if (m_inAnimationReverse != null && m_inAnimationReverse.hasStarted()) {
            m_inAnimationReverse.cancel();
        }
        if (m_outAnimationReverse != null && m_outAnimationReverse.hasStarted()) {
            m_outAnimationReverse.cancel();
        }
        if (m_inAnimation != null && m_inAnimation.hasStarted()) {
            m_inAnimation.cancel();
        }
        if (m_outAnimation != null && m_outAnimation.hasStarted()) {
            m_outAnimation.cancel();
        }
        m_animationRunning = false;
    }

    public abstract void onSwitchStart();

    public abstract void onBeforePageChange(PageIndex pageIndex);

    public abstract void onPageChange(PageIndex pageIndex);

    public abstract boolean canShowPrev();

    public abstract boolean canShowNext();

    /**
     * Appends the pages the manager has beyond the flipper's current child count, leaving existing
     * children as they are. For example, with 3 children and 5 pages, it adds pages 3 and 4 at
     * positions 3 and 4.
     */
    public void addMissingPages() {
        if (m_singlePage) {
            // !NOTE! flipper has single view with each change
            return;
        }
        final QuotesPageManager pageManager = m_host.getPageManager();
        final List<QuotesPage> manyLeader = pageManager.getPages();
        final int toAddPages = manyLeader.size();
        final int alreadyAddedPagesCount = m_flipper.getChildCount();
        if (toAddPages > alreadyAddedPagesCount) { // add only the new ones
            for (int i = alreadyAddedPagesCount; i < toAddPages; i++) {
                addPage(manyLeader.get(i), pageManager.getCurrentPage(), i);
            }
        }
    }

    /**
     * Inserts at position 0, so a caller adding several pages must go in reverse order, as
     * addPages does.
     */
    public final void addPage(final QuotesPage page, final QuotesPage currentLeader) {
        addPage(page, currentLeader, 0);
    }

    private void addPage(final QuotesPage page, final QuotesPage currentLeader, final int position) {
        // A reference comparison: the adapter is marked selected only for the exact current page
        // object.
        final boolean select = page == currentLeader;
        final QuotesAdapter adapter = m_host.createAdapter(page, select);
        final PageEntry entry = m_host.createPageHolder(adapter, page);
        final View view = entry.getView2();
        // View and entry are both inserted at the same position, so m_pageEntries mirrors the flipper's
        // child order.
        m_flipper.addView(view, position);

        final OneWayScrollPaceableRecyclerView recyclerView = entry.getRecycler();
        // Each page's recycler gets its own fixed-column layout manager, which reports horizontal
        // scrolling to the recycler's listener.
        final FixedColumnTableLayoutManager fixedColumnsLayout = new FixedColumnTableLayoutManager(m_host.getActivity(), ResourceStrings.getDimension(DimenIds.fixedColumnSize));
        fixedColumnsLayout.setHorizontalScrollListener(recyclerView.getHScrollListener());
        recyclerView.setLayoutManager(fixedColumnsLayout);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setAdapter(adapter);
        // Uses the same position as addView above, which keeps the list aligned with the children.
        m_pageEntries.add(position, entry);
    }

    public final void addPages(final List<QuotesPage> pageLeaders, final QuotesPage currentLeader) {
        // Iterating from the end while inserting at 0 keeps the list order: for [A, B, C], the
        // pages go in as C, then B, then A, giving A, B, C.
        for (int i = pageLeaders.size() - 1; i >= 0; i--) {
            addPage(pageLeaders.get(i), currentLeader);
        }
        final QuotesPageManager pageManager = m_host.getPageManager();
        final int pageIndex = pageManager.getCurrentPageIndex();
        // In single-page mode there is only one child, and ViewFlipper wraps any index past the
        // last child back to 0, so that page is shown.
        m_flipper.setDisplayedChild(pageIndex);
    }

    public void onPageViewRemoved(View view) {
    }

    /**
     * Every switch ends here, either directly or from onAnimationEnd. Animations are removed from
     * the flipper and it takes focus before onBeforePageChange runs.
     */
    public final void completeSwitch(final View view, final Runnable completeCallback, final PageIndex pageIndex) {
        m_flipper.setInAnimation(null);
        m_flipper.setOutAnimation(null);
        m_flipper.requestFocus();
        onBeforePageChange(pageIndex);
        if (view == null) {
            m_animationRunning = false;
            if (completeCallback != null) {
                completeCallback.run();
            }
        } else if (m_singlePage) {
            m_flipper.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            getFlipper(PageSwiper.this).removeView(view);
                            onPageViewRemoved(view);
                            setAnimationRunning(PageSwiper.this, false);
                            if (completeCallback != null) {
                                completeCallback.run();
                            }
                        }
                    }, 200);

        } else {
            m_animationRunning = false;
            if (completeCallback != null) {
                completeCallback.run();
            }
        }

        // If more than 2000 ms have passed since m_animationStartTime, animations are turned off
        // for every swiper. For example, a switch that takes 2500 ms logs an error and, in a debug
        // session, shows a toast.
        if (isWatchlistAnimationEnabled()) {
            final long delta = System.currentTimeMillis() - m_animationStartTime;
            if (delta > 2000L) {
                m_watchlistAnimationEnabled = false;
                final String msg = String.format("Watchlist animation was switched off since spent %s ms > %s ms.",
                        delta,
                        2000L);
                Logger.err(msg, true);
                if (AppSession.instance().isDebug()) {
                    Toast.makeText(m_host.getActivity(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public PageEntry getCurrentPageEntry() {
        if (m_singlePage) {
            // Single-page mode returns the only entry; otherwise it returns the entry at the
            // manager's current index, or null when the list is shorter, for example right after
            // destroy.
            return m_pageEntries.size() > 0 ? m_pageEntries.get(0) : null;
        }

        final QuotesPageManager pageManager = m_host.getPageManager();
        final int pageIndex = pageManager.getCurrentPageIndex();

        return m_pageEntries.size() > pageIndex ? m_pageEntries.get(pageIndex) : null;
    }

    public boolean isAnimating() {
        return m_animationRunning;
    }

    public void showAdjacentPage(boolean showPrev) {
        if (showPrev) {
            showPrevPage();
        } else {
            showNextPage();
        }
    }

    public List<PageEntry> getPageEntries() {
        return m_pageEntries;
    }

    public final void initPages() {
        final QuotesPageManager pageManager = m_host.getPageManager();
        final QuotesPage currentLeader = pageManager.getCurrentPage();
        final List<QuotesPage> pages = m_singlePage ? Collections.singletonList(currentLeader) : pageManager.getPages();
        addPages(pages, currentLeader);
    }

    /**
     * These static accessors let the anonymous listener and runnable reach this swiper's state.
     */
    public static ViewFlipper getFlipper(PageSwiper swiper) {
        return swiper.m_flipper;
    }

    public static PageAnimationListener getAnimationListener(PageSwiper swiper) {
        return swiper.m_animationListener;
    }

    public static void setAnimationListener(PageSwiper swiper, PageAnimationListener listener) {
        swiper.m_animationListener = listener;
    }

    public static void setAnimationRunning(PageSwiper swiper, boolean running) {
        swiper.m_animationRunning = running;
    }

    public static void finishSwitch(PageSwiper swiper, final View view, final Runnable completeCallback, final PageIndex pageIndex) {
        swiper.completeSwitch(view, completeCallback, pageIndex);
    }

    public static boolean isWatchlistAnimationEnabled() {
        return m_watchlistAnimationEnabled;
    }

    public static boolean isAnimationEnabled() {
        return m_animationEnabled;
    }

    /**
     * Rebuilds every page from the page manager's current state; destroy runs first so that the
     * flipper and the list start empty.
     */
    public void reset() {
        destroy();
        initPages();
    }

    public void focus() {
        m_flipper.requestFocus();
    }

    /**
     * Called before the flipper switches. With an animation, the listener goes on the in-animation
     * only, and onSwitchStart and completeSwitch wait for its start and end. Without one, both run
     * at once, before the flip.
     */
    public final void setupAnimationEnd(Animation animationToRun, final View view, final Runnable completeCallback, final PageIndex pageIndex) {
        if (animationToRun != null) {
            m_animationListener =
                    new PageAnimationListener() {

                        @Override
                        public void onAnimationStart(final Animation animation) {
                            onSwitchStart();
                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            // Detached first so that this animation object, which later switches
                            // reuse, does not call this listener again.
                            animation.setAnimationListener(null);
                            // the listener may have been cleared by a switch without animation
                            if (getAnimationListener(PageSwiper.this) != null) {
                                setAnimationListener(PageSwiper.this, null);
                                finishSwitch(PageSwiper.this, view, completeCallback, pageIndex);
                            } else {
                                Logger.debug("  onAnimationEnd IGNORED - listener cleared");
                            }
                        }
                    };
            animationToRun.setAnimationListener(m_animationListener);
        } else {
            Logger.log("PageSwiper.setupAnimationEnd() no animation requested");
            // A listener left by an earlier animated switch is cleared, so its later
            // onAnimationEnd is ignored.
            if (m_animationListener != null) {
                Logger.debug("  got concurrent AnimationEndListener, clearing it");
                m_animationListener = null;
            }

            onSwitchStart();
            completeSwitch(view, completeCallback, pageIndex);
        }
    }


}
