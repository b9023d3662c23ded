/*
 * Shows the card on the pre-authorisation screen with its amount, a spend-limit warning, a
 * continue button and a switch that mirrors whether the spend limit is reached. The Card passed to
 * setSpendState drives the view. refreshViews picks the dimmed or rounded bitmap from the shared
 * BitmapFragment, shows the warning, disables continue and syncs the switch. User actions reach
 * the host only through CardPreAuthListener. When the feature flag is on, a
 * HowMuchCanISpendAdapter is created whose last amount and timestamp survive saved state.
 */
package atws.activity.lorvavia.debitcard;

import atws.app.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;

import app.lorvavia.merchant.Card;
import app.lorvavia.merchant.HowMuchCanISpendHost;

import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.shared.util.BaseUIUtil;

import resources.ResourceStrings;

import org.json.JSONException;

public class LorvaViaCardPreAuthCardFragment extends LorvaViaBaseFragment implements HowMuchCanISpendAdapter.HowMuchCanISpendListener {

    /**
     * Argument key for the shared-element transition name. When newInstanceWithTransition receives
     * null the key is absent, so the card image's transition name is set to null.
     */
    private static final String CARD_TRANSITION_NAME = "LorvaViaCardPreAuthCardFragment.cardTransitionName";

    public HowMuchCanISpendAdapter spendAdapter;
    public Card spendState;
    public Button continueButton;
    public SwitchCompat toggleSwitch;
    public TextView warningText;
    public TextView amountText;
    public ImageView cardImage;
    public CardPreAuthListener listener;
    public BitmapFragment bitmapFragment;

    public static LorvaViaCardPreAuthCardFragment newInstance() {
        return newInstanceWithTransition(null);
    }

    public static LorvaViaCardPreAuthCardFragment newInstanceWithTransition(String cardTransitionName) {
        LorvaViaCardPreAuthCardFragment fragment = new LorvaViaCardPreAuthCardFragment();
        Bundle args = new Bundle();
        if (cardTransitionName != null) {
            args.putString(CARD_TRANSITION_NAME, cardTransitionName);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.IB_KEY_HOW_MUCH_PREAUTH_TITLE;
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = R.layout.lorvavia_debit_card_preauth_card;
        // This is the same flag check as in setupSpendAdapter, so an adapter exists only alongside
        // the how-much-can-I-spend layout.
        if (HowMuchCanISpendHost.featureFlags.isEnabled(true)) {
            layoutId = R.layout.lorvavia_debit_card_how_much_can_i_spend_preauth_card;
        }
        View root = inflater.inflate(layoutId, container, false);
        cardImage = root.findViewById(R.id.debit_card_image);
        // Arguments are non-null when the fragment is built through the factory methods, because
        // both set a Bundle.
        ViewCompat.setTransitionName(cardImage, getArguments().getString(CARD_TRANSITION_NAME));
        setupSpendAdapter(root, savedInstanceState);
        amountText = root.findViewById(R.id.prof_amount_text);
        warningText = root.findViewById(R.id.prof_warning);

        continueButton = root.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenDetails();
                }
            }
        });
        // These lookups are not guarded by the flag, so both layouts must contain the toggle row,
        // switch and info icon ids.
        View toggleRoot = root.findViewById(R.id.how_much_can_i_spend_view);

        toggleSwitch = toggleRoot.findViewById(R.id.spend_switch);

        toggleRoot.findViewById(R.id.spend_info_icon).setOnClickListener(LorvaViaCardPreAuthCardFragment::showInfoTooltip);
        // Tapping anywhere on the row toggles the switch, which then goes through the same
        // checked-change listener as a direct switch tap.
        toggleRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSwitch.toggle();
            }
        });

        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // No callback happens before a Card is set. A change is forwarded only when it
                // disagrees with the card's state. When refreshViews sets the switch to match the
                // state, the two agree and nothing is reported back.
                if (spendState != null) {
                    if (isChecked != spendState.isSpendLimitReached()) {
                        listener.onToggled(isChecked);
                    }
                }
            }
        });
        return root;
    }

    public final void setupSpendAdapter(View rootView, Bundle savedInstanceState) {
        if (HowMuchCanISpendHost.featureFlags.isEnabled(true)) {
            // Restore order: saved state first, then the adapter from a previous view of this same
            // fragment instance. Otherwise the adapter starts with a null amount and a timestamp
            // of 0.
            String lastAmount = null;
            long lastTimestamp = 0;
            if (savedInstanceState != null) {
                lastAmount = savedInstanceState.getString("hmcis.last.amount");
                lastTimestamp = savedInstanceState.getLong("hmcis.last.timestamp", 0L);
            } else if (spendAdapter != null) {
                lastAmount = spendAdapter.getLastAmount();
                lastTimestamp = spendAdapter.getLastTimestamp();
            }
            // Each view creation replaces the adapter with one bound to the new root view.
            spendAdapter = new HowMuchCanISpendAdapter(rootView,lastAmount, lastTimestamp, this);
        }
    }

    @Override
    public void onBeforeDestroy() {
        if (spendAdapter != null) {
            // Releases the adapter's resources before the fragment is torn down.
            spendAdapter.destroy();
        }
    }

    public void setSpendListener(HowMuchCanISpendHost.SpendChangeListener listener) {
        // Has no effect when the feature flag is off or the view has not been created yet, because
        // no adapter exists then.
        if (spendAdapter != null) {
            spendAdapter.setSpendChangeListener(listener);
        }
    }

    private static void showInfoTooltip(View view) {
        BaseUIUtil.showPopupDropDown(view, ResourceStrings.getString(R.string.LORVAVIA_SPEND_INFO_TOOLTIP));
    }

    public void setBitmapFragment(BitmapFragment bitmapFragment) {
        this.bitmapFragment = bitmapFragment;
        // The bitmap is applied immediately only when both the view and a card exist; otherwise
        // refreshViews applies it later.
        if (cardImage != null && spendState != null) {
            boolean limitReached = spendState.isSpendLimitReached();
            cardImage.setImageBitmap(limitReached ? bitmapFragment.getDimmedBitmap() : bitmapFragment.getRoundedBitmap());
        }
    }

    public void setSpendState(Card card) {
        spendState = card;
        updateAmount();
    }

    private void updateAmount() {
        View view = getView();
        // Does nothing before the view exists or without a card. onViewCreatedGuarded calls this
        // again, so a card set early is shown once the view is ready.
        if (view != null && spendState != null) {
            amountText.setText(spendState.getAmountText());
            refreshViews();
        }
    }

    public void setListener(CardPreAuthListener listener) {
        this.listener = listener;
    }

    /**
     * Requires a non-null spendState and created views; updateAmount, its caller here, checks both
     * first.
     */
    public final void refreshViews() {
        if (bitmapFragment != null) {
            cardImage.setImageBitmap(spendState.isSpendLimitReached() ? bitmapFragment.getDimmedBitmap() : bitmapFragment.getRoundedBitmap());
        }
        BaseUIUtil.setVisibleOrGone(warningText, spendState.isSpendLimitReached());
        continueButton.setEnabled(!spendState.isSpendLimitReached());

        // The switch is set only when it differs from the card's state, matching the guard in the
        // switch listener.
        if (toggleSwitch.isChecked() != spendState.isSpendLimitReached()) {
            toggleSwitch.setChecked(spendState.isSpendLimitReached());
        }
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        if (spendAdapter != null) {
            // These keys must match the ones read back in setupSpendAdapter.
            outState.putString("hmcis.last.amount", spendAdapter.getLastAmount());
            outState.putLong("hmcis.last.timestamp", spendAdapter.getLastTimestamp());
        }
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        updateAmount();
    }

    @Override
    public void notifyCardTapped() {
        if (listener != null) {
            listener.onContinue();
        }
    }

    public interface CardPreAuthListener {
        void onContinue();

        void onOpenDetails();

        void onToggled(boolean isEnabled);
    }
}
