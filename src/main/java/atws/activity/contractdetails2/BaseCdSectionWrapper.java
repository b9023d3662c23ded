/*
 * A collapsible section of a contract details page. The constructor inflates a shared section
 * frame into the page, binds the header, hides the body, lets the subclass bind its data and then
 * inflates the subclass content layout into the body. A header click animates the body height
 * between zero and its measured height. During that click it updates the expanded state, the
 * controller's visibility, the chevron and the registered listeners at animation start and end.
 * Record changes are posted to the activity's UI thread and handed to onRecordUpdated; subclasses
 * fill in bindData and the empty hooks.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import app.contract.Contract;
import app.contract.SecurityType;


import app.attrs.AppContext;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import atws.shared.ui.PageAnimationListener;
import atws.shared.ui.component.Chevron;
import atws.shared.ui.component.ChevronView;
import atws.shared.util.BaseUIUtil;
import atws.util.AppUiUtil;

import control.Record;
import control.RecordListener;
import control.ControlRegistry;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceStrings;

import portfolio.MenuMode;

import columns.ActionBarConfig;

/**
 * Works as a RecordListener so the section's controller can push record changes and ask which
 * market data columns it needs.
 */
public abstract class BaseCdSectionWrapper implements RecordListener {

    public final ContractDetailsHost host;
    /**
     * False by default, which matches the body being hidden in the constructor, so every section
     * starts collapsed.
     */
    public boolean expanded;
    /**
     * Set in bindHeader; updateChevronDirection dereferences it, so no expanded state may be set
     * before bindHeader has run.
     */
    public ChevronView chevron;
    /**
     * Read at click time as well as at construction: the header listener is only installed if this
     * was true in the constructor, and later setClickable(false) makes that listener ignore
     * clicks.
     */
    public boolean clickable;
    public final ViewGroup bodyContainer;
    public final View rootView;
    private static final int ANIMATION_DURATION = 300;
    /**
     * The contract the section was built for, passed in by the constructors and exposed through
     * getDataSource.
     */
    public Contract dataSource;
    public final String sectionKey;
    public View contentView;
    public ContractDetailsSubscription2 controller;
    public final int contentLayoutId;
    /**
     * Starts with the host's section listener, if it has one, and is emptied by clearListeners or
     * destroy.
     */
    public final List<SectionWrapperListener> listeners;

    public enum Event {
        ANIMATION_STARTED,
        ANIMATION_FINISHED
    }


    /**
     * Title given as a string resource, resolved through ResourceStrings; the section is
     * clickable.
     */
    public BaseCdSectionWrapper(String sectionKey, ViewGroup pageView, ContractDetailsHost sectionHostContext,
                                Contract cd, int layoutResId, int titleResId) {
        this(sectionKey, pageView, sectionHostContext, cd, layoutResId, ResourceStrings.getString(titleResId), true);
    }

    public BaseCdSectionWrapper(String sectionKey, ViewGroup pageView, ContractDetailsHost sectionHostContext,
                                Contract cd, int layoutResId, String title) {
        this(sectionKey, pageView, sectionHostContext, cd, layoutResId, title, true);
    }

    public BaseCdSectionWrapper(String sectionKey, ViewGroup pageView, ContractDetailsHost sectionHostContext,
                                Contract cd, int layoutResId, String title, boolean clickable) {
        this(sectionKey, pageView, sectionHostContext, cd, layoutResId, title, clickable, null);
    }

    public BaseCdSectionWrapper(String sectionKey, ViewGroup pageView, ContractDetailsHost sectionHost,
                                Contract cd, int layoutResId, String title, boolean clickable, Object dataTree) {
        // Key and layout are stored first because createController calls getKey and
        // ensureContentInflated reads contentLayoutId.
        this.sectionKey = sectionKey;
        this.contentLayoutId = layoutResId;
        this.clickable = clickable;
        this.dataSource = cd;
        host = sectionHost;
        // The controller is fetched or created from the host's subscription under this section's
        // key before any view exists.
        controller = createController(sectionHost);
        listeners = new ArrayList<>();
        SectionWrapperListener sl = sectionHost.getSectionListener();
        if (sl != null) {
            listeners.add(sl);
        }
        // Inflated with attachToRoot false and then added explicitly, so sections appear on the
        // page in the order they are constructed.
        rootView = LayoutInflater.from(pageView.getContext()).inflate(R.layout.cd_section_layout, pageView, false);
        pageView.addView(rootView);
        // Binds the header before bindData so the chevron field is set when a subclass changes the
        // expanded state while binding.
        bindHeader(title);
        bodyContainer = rootView.findViewById(R.id.section_body);
        // Clears whatever the shared frame layout put in the body and hides it, giving the
        // collapsed start state.
        bodyContainer.removeAllViews();
        bodyContainer.setVisibility(View.GONE);
        // Called from the base constructor, so it runs before any subclass field initializers or
        // subclass constructor body.
        bindData(dataTree);
        ensureContentInflated();
    }

    // Accessors used by the header click callback
    public static boolean isWrapperClickable(BaseCdSectionWrapper wrapper) {
        return wrapper.clickable;
    }

    public static ViewGroup getBodyContainer(BaseCdSectionWrapper wrapper) {
        return wrapper.bodyContainer;
    }

    public static View getRootViewOf(BaseCdSectionWrapper wrapper) {
        return wrapper.rootView;
    }

    /**
     * Static forwarders like this one let the anonymous click and animation callbacks reach the
     * wrapper's members through BaseCdSectionWrapper.this.
     */
    public static void dispatchEvent(BaseCdSectionWrapper wrapper, Event event, boolean expanded) {
        wrapper.notifyListeners(event, expanded);
    }

    public static void updateChevronOf(BaseCdSectionWrapper wrapper, boolean expanded) {
        wrapper.updateChevronDirection(expanded);
    }

    private ControlRegistry getSession() {
        return ControlRegistry.getInstance();
    }

    public ViewGroup getBody() {
        return bodyContainer;
    }

    /**
     * Sections sharing a key share one controller through getOrCreateSection.
     */
    public ContractDetailsSubscription2 createController(ContractDetailsHost sectionHost) {
        return sectionHost.getSubscription().getOrCreateSection(sectionHost.getActivity3(), getKey());
    }

    public ContractDetailsHost getHost() {
        return host;
    }

    public MenuMode getMode() {
        return MenuMode.DEFAULT;
    }

    public String getKey() {
        return sectionKey;
    }

    /** The section's key under the screen's name for it (its expanded state is kept by it). */
    public String id() {
        return getKey();
    }

    /**
     * Inflates the content at most once. With attachToRoot true the inflater returns bodyContainer
     * itself, so contentView refers to the body container, and its being non-null is what blocks a
     * second inflation.
     */
    public final void ensureContentInflated() {
        if (contentView == null) {
            contentView = LayoutInflater.from(rootView.getContext())
                    .inflate(contentLayoutId, bodyContainer, true);
            onContentCreated();
        }
    }

    // BASE OVERRIDES

    public ActionBarConfig createState() {
        // Subclasses override this to name the record columns they need; the base asks for none
        // beyond a default config.
        return new ActionBarConfig();
    }

    /** The record columns the section shows. */
    @Override
    public ActionBarConfig getMktDataFlags() {
        return createState();
    }

    public abstract void bindData(Object dataTree);

    /**
     * Section root container.
     */
    public View getView() {
        return rootView;
    }

    public boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    public boolean isHeaderHidden() {
        return false;
    }

    /**
     * A hidden header still gets its title, chevron and click listener, so subclasses hiding it
     * can still show state on the chevron.
     */
    public View bindHeader(String title) {
        View header = rootView.findViewById(R.id.section_header);
        if (isHeaderHidden()) {
            header.setVisibility(View.GONE);
        }
        TextView titleText = header.findViewById(R.id.section_title);
        titleText.setText(title);
        chevron = header.findViewById(R.id.section_chevron);
        if (clickable) {
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isWrapperClickable(BaseCdSectionWrapper.this)) {
                        return;
                    }
                    Animation oldAnimation = getBodyContainer(BaseCdSectionWrapper.this).getAnimation();
                    // A click while the body is mid-animation is dropped, so the start height and
                    // expanded state never change under a running animation.
                    if (oldAnimation != null && oldAnimation.hasStarted() && !oldAnimation.hasEnded()) {
                        // ignore clicks while animating
                        return;
                    }
                    final boolean wasExpanded = isExpanded();
                    final int startHeight;
                    // Collapsing starts from the body's current on-screen height.
                    if (wasExpanded) {
                        startHeight = getBodyContainer(BaseCdSectionWrapper.this).getHeight();
                        setExpandedState(false);
                    } else {
                        // Expanding sets the state first, which inflates the content and tells the
                        // controller, then measures the body at the root's exact width with
                        // unbounded height to get its full height, and pins the layout height to 1
                        // so the animation grows it from almost nothing.
                        setExpandedState(true);
                        AppUiUtil.setVisibleOrGone(getBodyContainer(BaseCdSectionWrapper.this), true);
                        getBodyContainer(BaseCdSectionWrapper.this).measure(
                                View.MeasureSpec.makeMeasureSpec(getRootViewOf(BaseCdSectionWrapper.this).getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        startHeight = getBodyContainer(BaseCdSectionWrapper.this).getMeasuredHeight();
                        getBodyContainer(BaseCdSectionWrapper.this).getLayoutParams().height = 1;
                    }
                    // Runs after the state change so the controller sees the new visibility when
                    // deciding whether to bind.
                    if (getController() != null) {
                        getController().bindIfVisible(BaseCdSectionWrapper.this);
                    }
                    Animation a = new Animation() {
                        @Override
                        public void applyTransformation(float interpolatedTime, Transformation t) {
                            // Height is scaled by the interpolated time. With a 400 px start,
                            // expanding at 0.25 gives 100 px and collapsing at 0.25 gives 300 px.
                            // At 1 it switches to WRAP_CONTENT so later content changes still
                            // resize the body.
                            getBodyContainer(BaseCdSectionWrapper.this).getLayoutParams().height = interpolatedTime == 1
                                    ? ViewGroup.LayoutParams.WRAP_CONTENT
                                    : (int) (startHeight * (wasExpanded ? (1 - interpolatedTime) : (float) interpolatedTime));
                            getBodyContainer(BaseCdSectionWrapper.this).requestLayout();
                        }

                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }

                        @Override
                        public boolean willChangeTransformationMatrix() {
                            return false;
                        }
                    };
                    a.setDuration(ANIMATION_DURATION);
                    a.setAnimationListener(new PageAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Only a collapse hides the body at the end; an expanded body keeps
                            // WRAP_CONTENT height.
                            if (wasExpanded) {
                                getBodyContainer(BaseCdSectionWrapper.this).setVisibility(View.GONE);
                            }
                            onExpandChanged(!wasExpanded);
                            dispatchEvent(BaseCdSectionWrapper.this, Event.ANIMATION_FINISHED, !wasExpanded);
                        }
                    });
                    getBodyContainer(BaseCdSectionWrapper.this).startAnimation(a);
                    updateChevronOf(BaseCdSectionWrapper.this, !wasExpanded);

                    // Start hooks and ANIMATION_STARTED fire after the animation has been started,
                    // with the new expanded value.
                    onExpandStarted(!wasExpanded);
                    dispatchEvent(BaseCdSectionWrapper.this, Event.ANIMATION_STARTED, !wasExpanded);
                }
            });
        } else {
            chevron.setVisibility(View.GONE);
        }
        return header;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Changes state and body visibility at once, without animation, without the onExpand hooks and
     * without notifying listeners.
     */
    public void setExpanded(boolean expanded) {
        setExpandedState(expanded);
        AppUiUtil.setVisibleOrGone(bodyContainer, expanded);
    }

    /** How much of a newly expanded section must show above the screen's bottom: its preview height. */
    public int expandAdjustment() {
        return getPreviewHeight();
    }

    /**
     * 120 sp converted to pixels for the current display.
     */
    public int getPreviewHeight() {
        return BaseUIUtil.spToPx(120);
    }

    /**
     * Used by both the animated click path and setExpanded; it lazily inflates content, turns the
     * chevron and reports the new visibility to the controller.
     */
    public void setExpandedState(boolean expanded) {
        this.expanded = expanded;
        ensureContentInflated();
        updateChevronDirection(expanded);
        if (getController() != null) {
            getController().onVisibleChanged(expanded);
        }
    }

    public void onExpandStarted(boolean expanded) {
    }

    public void onExpandChanged(boolean expanded) {
    }

    /**
     * ANIMATION_STARTED maps to onSectionShown and ANIMATION_FINISHED to onSectionHidden whatever
     * the direction, so listeners must read newExpandState to know whether the section opened or
     * closed.
     */
    public final void notifyListeners(Event event, boolean newExpandState) {
        for (SectionWrapperListener l : listeners) {
            switch (event) {
                case ANIMATION_STARTED:
                    l.onSectionShown(sectionKey, this, newExpandState);
                    break;
                case ANIMATION_FINISHED:
                    l.onSectionHidden(sectionKey, this, newExpandState);
                    break;
            }
        }
    }

    public final void updateChevronDirection(boolean expanded) {
        chevron.setDirection(expanded ? Chevron.Direction.UP : Chevron.Direction.DOWN);
    }

    public void onContentCreated() {
    }

    /** Whether the section's root view shows (setRootVisible's state; Kotlin sections use the pair as the property rootVisible). */
    public boolean getRootVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides or shows the whole section, header included, unlike setExpanded which only affects the
     * body.
     */
    public void setRootVisible(boolean visible) {
        AppUiUtil.setVisibleOrGone(rootView, visible);
        onVisibilityChanged(visible);
    }

    /** The section was shown or hidden (setRootVisible). */
    public void onVisibilityChanged(boolean isVisible) {
    }

    public void onRecordUpdated(Record record) {
    }

    public void onRefresh() {
    }

    /** The screen is back in front: the section refreshes what another screen may have changed meanwhile. */
    public void onResume() {
        onRefresh();
    }

    /** The screen is destroyed: the section lets go of its listeners and views. */
    public void destroy() {
        clearListeners();
    }

    public ContractDetailsSubscription2 getController() {
        return controller;
    }

    public Contract getDataSource() {
        return dataSource;
    }

    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void onRecordChanged(final Record record) {
        // Record updates may come from a non-UI thread; runOnUiThread runs the update on the UI
        // thread, immediately if already there.
        host.getActivity3().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRecordUpdated(record);
            }
        });
    }

    public void onDataChanged(SecurityType secType) {
    }

    /**
     * A record qualifies only when it is non-null and valid and the ControlRegistry session has
     * trading enabled and is not in read-only mode.
     */
    public boolean isRecordEligible(Record record) {
        return record != null && record.isValid()
                && getSession().isTradingEnabled()
                && !getSession().isReadOnlyMode();
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void saveState(Bundle out) {
    }

    public void restoreState(Bundle dataTree) {
    }

    public boolean isClickable() {
        return clickable;
    }
}
