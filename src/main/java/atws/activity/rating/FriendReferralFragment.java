/*
 * Builds the shared "refer a friend" screen from a Bundle of layout, image, text and flag values:
 * createArguments writes them and createViewGuarded reads them back. Two ViewStubs are filled with
 * the caller's description and actions layouts. Subclasses then wire the share buttons in
 * setupActions and the form link in setupFormLink. Every button click ends in notifyAction, which
 * forwards an action type to the optional ReferralActionListener. A ProgressIndicator overlay
 * shows nothing, a sending state or an error, and its state survives recreation as an enum
 * ordinal.
 */
package atws.activity.rating;

import atws.app.R;
import login.MaintenanceManager;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;

import utils.Logger;

/**
 * Shared UI between TWS version of "refer a friend" screen.
 */
public abstract class FriendReferralFragment extends BaseFragment {
    /**
     * Bundle key under which onSaveState stores the indicator's State ordinal; onCreateGuarded2
     * reads it back.
     */
    private static final String PROGRESS_STATE = "FriendReferralFragment.progressState";
    /**
     * These argument keys are written only by createArguments and read in createViewGuarded, so
     * both sides must use the same constants.
     */
    private static final String SHARE_ACTIONS = "FriendReferralFragment.SHARE_ACTIONS";
    private static final String DESCRIPTION_LAYOUT = "FriendReferralFragment.DESCRIPTION_LAYOUT";
    private static final String ACTIONS_LAYOUT = "FriendReferralFragment.ACTIONS_LAYOUT";
    private static final String CONTENT_IMAGE = "FriendReferralFragment.CONTENT_IMAGE";
    private static final String TITLE_TEXT = "FriendReferralFragment.TITLE_TEXT";
    private static final String CONTENT_TEXT = "FriendReferralFragment.CONTENT_TEXT";
    private static final String BOLD_TITLES = "FriendReferralFragment.BOLD_TITLES";

    /**
     * May stay null; notifyAction then drops the click silently.
     */
    public ReferralActionListener m_listener;

    /**
     * Created together with the fragment, so a state can be set before any views exist; the views
     * catch up when bindViews runs.
     */
    public final ProgressIndicator m_progressIndicator = new ProgressIndicator();

    /**
     * shareActions is a bit mask that bindActionPair tests with each button's type bit. The two
     * layout ids are inflated into stubs, so they must be valid layout resources.
     */
    public static Bundle createArguments(int shareActions,
            int descriptionLayout,
            int actionsLayout,
            int imageResource,
            int titleResource,
            CharSequence description,
            boolean boldTitles) {
        Bundle b = new Bundle();
        b.putInt(SHARE_ACTIONS, shareActions);
        b.putInt(DESCRIPTION_LAYOUT, descriptionLayout);
        b.putInt(ACTIONS_LAYOUT, actionsLayout);
        b.putInt(CONTENT_IMAGE, imageResource);
        b.putInt(TITLE_TEXT, titleResource);
        b.putCharSequence(CONTENT_TEXT, description);
        b.putBoolean(BOLD_TITLES, boldTitles);

        return b;
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restoring by ordinal depends on the State constants keeping their order. A missing
            // key reads as 0, which is NONE.
            m_progressIndicator.setState(ProgressIndicator.State.values()[savedInstanceState.getInt(PROGRESS_STATE)]);
        }
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.refer_friend, container, false);
        int layoutId;

        // description content
        ViewStub viewStub = root.findViewById(R.id.descriptionStub);
        // The stub is replaced in place by the caller's layout, so views from that layout can be
        // looked up from root afterwards.
        layoutId = getArguments().getInt(DESCRIPTION_LAYOUT);
        viewStub.setLayoutResource(layoutId);
        viewStub.inflate();

        // actions content
        viewStub = root.findViewById(R.id.actionsStub);
        layoutId = getArguments().getInt(ACTIONS_LAYOUT);
        viewStub.setLayoutResource(layoutId);
        viewStub.inflate();

        ImageView image = root.findViewById(R.id.image);
        if (image != null) {
            // The image view is optional here, unlike title and text. ic_launcher is used only
            // when the CONTENT_IMAGE key is absent.
            image.setImageResource(getArguments().getInt(CONTENT_IMAGE, R.drawable.ic_launcher));
        }

        TextView title = root.findViewById(R.id.title);
        title.setText(getArguments().getInt(TITLE_TEXT));

        TextView text = root.findViewById(R.id.text);
        text.setText(getArguments().getCharSequence(CONTENT_TEXT));

        // Passes the share mask and the MaintenanceManager paper-work flag, which decides whether
        // each enabled action also shows its second button.
        setupActions(root, getArguments().getInt(SHARE_ACTIONS), MaintenanceManager.isPaperWorkEnabled());

        View loadingRoot = root.findViewById(R.id.loading_view);
        // This runs after the stubs are inflated. bindViews immediately calls updateViews, so a
        // state restored in onCreateGuarded2 shows at once.
        m_progressIndicator.bindViews(loadingRoot);

        TextView link = root.findViewById(R.id.faqLink);
        setupFormLink(link);

        // Bold mode changes only the title's top padding, keeping its left, right and total bottom
        // padding, and also bolds headerText, which must then exist in the layout.
        if (getArguments().getBoolean(BOLD_TITLES)) {
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
            title.setPadding(title.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.refer_friend_title_offser),
                    title.getPaddingRight(), title.getTotalPaddingBottom());
            TextView headerText = root.findViewById(R.id.headerText);
            headerText.setTypeface(headerText.getTypeface(), Typeface.BOLD);
        }

        return root;
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        // The screen has no data subscription.
        return BaseSubscription.NULL_SUBSCRIPTION;
    }

    public void setListener(ReferralActionListener listener) {
        m_listener = listener;
    }

    @Override
    public void onSaveState(Bundle out) {
        // Saved as an ordinal, which matches the lookup by values() on restore.
        out.putInt(PROGRESS_STATE, m_progressIndicator.getState().ordinal());
    }

    /**
     * Does nothing here; TwsFriendReferralFragment overrides it to reveal its share button.
     */
    public void setStatusMessage(String message) {
    }

    public void setProgressState(ProgressIndicator.State state) {
        m_progressIndicator.setState(state);
    }

    /** Inheritors must configure share actions. */
    public abstract void setupActions(View root, int shareActions, boolean paperWorkEnabled);

    /** Inheritors must configure faq/form links. */
    public abstract void setupFormLink(TextView link);

    /** Switches on/off specific share action. */
    public final void bindActionPair(View root, int firstId, int secondId, int firstType, int actionsConfig, boolean paperWorkAvailable) {
        final View first = root.findViewById(firstId);
        final View second = root.findViewById(secondId);
        if ((actionsConfig & firstType) > 0) {
            // share action enabled
            first.setVisibility(View.VISIBLE); // enable main share action
            first.setOnClickListener(v -> { onFirstActionClick(firstType, v); });

            if (paperWorkAvailable) {
                second.setVisibility(View.VISIBLE); // enable paper work action
                second.setOnClickListener(v -> {
                    onSecondActionClick(firstType, v);
                });
            } else {
                second.setVisibility(View.GONE); // disable paper work action
            }
        } else {
            // this share action is disabled
            first.setVisibility(View.GONE);
            second.setVisibility(View.GONE);
        }
    }

    private void onFirstActionClick(int type, View v) {
        notifyAction(type);
    }

    private void onSecondActionClick(int type, View v) {
        notifyAction(type);
    }

    /**
     * Without a listener the action is dropped and nothing else happens.
     */
    public void notifyAction(int type) {
        if (m_listener != null) {
            m_listener.onAction(type);
        }
    }


    /**
     * Drives one overlay whose loading and error children are mutually exclusive; in NONE the
     * whole root is hidden.
     */
    public static class ProgressIndicator {
        public enum State { NONE, LOADING, ERROR }

        public View m_rootView;
        public View m_loadingView;
        public View m_errorView;
        public TextView m_messageView;
        public State m_state = State.NONE;

        public State getState() {
            return m_state;
        }

        public void bindViews(View rootView) {
            m_rootView = rootView;
            m_loadingView = m_rootView.findViewById(R.id.loading);
            m_errorView = m_rootView.findViewById(R.id.error);
            m_messageView = m_rootView.findViewById(R.id.progressMessage);
            updateViews();
        }

        public void setState(State state) {
            // Setting the same state again does nothing. Before bindViews only the field changes,
            // and the views are refreshed later.
            if (m_state != state) {
                m_state = state;
                if (m_rootView != null) {
                    updateViews();
                }
            }
        }

        /**
         * Needs bindViews to have run first, because every branch uses m_rootView.
         */
        public final void updateViews() {
            switch (m_state) {
                case NONE: {
                    m_rootView.setVisibility(View.GONE);
                    break;
                }
                case LOADING: {
                    m_rootView.setVisibility(View.VISIBLE);
                    m_loadingView.setVisibility(View.VISIBLE);
                    m_errorView.setVisibility(View.GONE);
                    m_messageView.setText(R.string.REFER_FRIEND_STATUS_SENDING);
                    break;
                }
                case ERROR: {
                    m_rootView.setVisibility(View.VISIBLE);
                    m_loadingView.setVisibility(View.GONE);
                    m_errorView.setVisibility(View.VISIBLE);
                    m_messageView.setText(R.string.FAILED_TO_SUBMIT_FORM);
                    break;
                }

                // Reached only if State gains a constant that this switch does not handle; it
                // logs, hides the overlay and falls back to NONE.
                default: {
                    Logger.error("Unknown State was set to ProgressIndicator in \"Refer a Friend\" screen");
                    m_rootView.setVisibility(View.GONE);
                    m_state = State.NONE;
                    break;
                }
            }
        }
    }

    public interface ReferralActionListener {
        void onAction(int action);
    }
}
