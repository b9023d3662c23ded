/*
 * Base class for contract-details section fragments whose layout and header come from a
 * SectionConfig. The config is read from the fragment arguments by a SectionDescriptorHolder
 * created on attach, so getConfig and getTitle return null, and getLayoutResId returns a fallback,
 * until then. View creation wraps the section layout in a container built from the config whenever
 * a parent view group exists. The header is refreshed on each restore, using the header text found
 * after view creation. By default no subscription is made.
 */
package atws.impact.contractdetails3.sections;

import atws.app.R;
import common.StringUtils;

import app.details.views.SectionDescriptorHolder;

import atws.activity.base.BaseFragment;
import atws.impact.contractdetails3.config.SectionConfig;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.BaseUIUtil;

import contractdetails.ContractDetailsView;

import impact.contractdetails.TextHolder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;

public abstract class BaseContractDetailsFragment<T extends BaseSubscription> extends BaseFragment<T> implements ContractDetailsView {

    /**
     * Created in onAttachGuarded2 and null before that, which is why each reader here checks it.
     */
    public SectionDescriptorHolder sectionProvider;
    public TextHolder listener;
    public ViewGroup headerContainer;
    public TextView headerText;

    @Override
    public void onAttachGuarded2(Context context) {
        super.onAttachGuarded2(context);
        sectionProvider = new SectionDescriptorHolder(getArguments());
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {

    }

    /**
     * Returns the wrapper root when one was made, with the section layout placed inside its
     * section_wrapper; otherwise returns the bare section layout. For example, with a null
     * container no wrapper is built, an error is logged, and the layout is inflated without a
     * parent and returned on its own.
     */
    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Section content goes into the wrapper view made from the config, if one could be created
        ViewGroup contentContainer = null;
        View root = null;
        if (container != null) {
            root = ContractDetailsView.createConfigView(getConfig(), inflater, container);
            if (root != null) {
                contentContainer = root.findViewById(R.id.section_wrapper);
            }
        } else {
            getLogger().err(".onCreateViewGuarded can't create wrapper container. Parent view group is null");
        }

        // attachToRoot is false in both cases: the view is added to the wrapper by hand below, and
        // without a wrapper the caller attaches the returned view.
        View view = inflater.inflate(getLayoutResId(), contentContainer != null ? contentContainer : container, false);
        if (contentContainer != null) {
            contentContainer.addView(view);
        }
        // The config is bound to the inner section view, not to the wrapper root.
        ContractDetailsView.bindConfig(view, getConfig());

        return root == null ? view : root;
    }

    @Override
    public void applyLayout(TextHolder listener) {
        this.listener = listener;
    }

    @Override
    public String getTitle() {
        return sectionProvider != null ? sectionProvider.getSectionTitle() : null;
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        return BaseSubscription.NONE;
    }

    @Override
    public void onRestoreHook() {
        super.onRestoreHook();
        updateHeader();
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // The header text is whichever view has the id tv_empty_state inside the view returned by
        // createViewGuarded; it stays null until this runs.
        headerText = view.findViewById(R.id.tv_empty_state);
    }

    /**
     * Logs an error and falls back to Integer.MIN_VALUE when no config is attached yet.
     */
    public int getLayoutResId() {
        SectionConfig data = getConfig();
        if (data != null) {
            return data.getLayoutResId();
        } else {
            getLogger().err(".getLayoutResId section data is null");
            return Integer.MIN_VALUE;
        }
    }

    /**
     * The header shows only when the config asks for it and also has a non-empty title; for
     * example, showHeader true with an empty title hides the container.
     */
    public void updateHeader() {
        SectionConfig data = getConfig();

        if (data == null) {
            getLogger().err(".updateHeader section sectionData is null");
            return;
        }

        boolean needToShowHeader = data.isShowHeader() && StringUtils.isNotEmpty(data.getTitle());
        BaseUIUtil.setVisibleOrGone(headerContainer, needToShowHeader);

        // headerText is null until onViewCreatedGuarded has run, and it is only written when the
        // header is shown.
        if (headerText != null && needToShowHeader) {
            headerText.setText(StringUtils.notNull(data.getTitle()));
            // Within this branch the title is already known to be non-empty, so this call always
            // makes the text visible.
            BaseUIUtil.setVisibleOrGone(headerText, StringUtils.isNotEmpty(data.getTitle()));
        }
    }

    @Override
    public void onDestroy() {
        // Drops the listener stored by applyLayout before the parent's destroy logic runs.
        listener = null;
        super.onDestroy();
    }

    @Override
    public SectionConfig getConfig() {
        return sectionProvider != null ? sectionProvider.getSectionDescriptor() : null;
    }
}
