/*
 * Shows a contract-details section whose text contains a tappable link, and a separate tappable
 * view, that both open the bot on the "QuoteDetails" topic for the current record. The section
 * logic is built from the fragment arguments when the fragment attaches, and every later call
 * reaches it through getSectionLogic. updateText builds the sentence from the contract's formatted
 * info and the link text, and places a themed clickable span over the link part. Each loaded
 * record runs updateText again. The fragment has no data subscription of its own.
 */
package atws.activity.contractdetails4.section;

import app.contract.Contract;

import resources.ResourceStrings;

import bot.BotLauncher;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.base.BaseActivity;
import atws.activity.base.BaseFragment;
import atws.activity.contractdetails.SectionSubscriptionHost;
import atws.activity.contractdetails4.ContractDetailsViewModel;
import atws.activity.contractdetails4.ContractDetails4FragmentHost;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RecordUtils;

import control.ControlRegistry;
import control.FieldFilter;
import control.Record;

import org.json.JSONException;

public class ContractDetails4AskIbotSectionFragment extends BaseFragment<BaseSubscription> implements ContractDetails4FragmentHost {

    public ContractDetails4SectionFragLogic logic;
    public TextView ibotTextView;

    @Override
    public void onAttachGuarded2(Context context) {
        super.onAttachGuarded2(context);
        // The logic is built at attach time so it exists before any view callback runs;
        // getSectionLogic throws until this line has run.
        logic = new ContractDetails4SectionFragLogic(requireArguments(), this);
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(2131624181, container, false);
    }

    @Override
    public void onBeforeDestroy() {
        // The logic releases its resources first; setting the field to null afterwards makes any
        // later getSectionLogic call throw instead of reaching a destroyed object.
        if (logic != null) {
            logic.onDestroy();
        }
        logic = null;
        super.onDestroy();
    }

    @Override
    public void clearRootView() {
        if (logic != null) {
            // Only the refresh receiver is dropped when the root view goes away; the logic object
            // itself lives on until onBeforeDestroy.
            logic.unregisterRefreshReceiver();
        }
        super.clearRootView();
    }

    @Override
    public SectionSubscriptionHost getPageFactory() {
        BaseActivity activity = getBaseActivity2();
        // Returns null when the hosting activity is not a SectionSubscriptionHost, including when
        // no activity is attached.
        if (activity instanceof SectionSubscriptionHost) {
            return (SectionSubscriptionHost) activity;
        }
        return null;
    }

    @Override
    public ContractDetailsViewModel getFragmentSubscription() {
        // Goes through getSectionLogic, so this throws IllegalStateException before attach or
        // after destroy.
        return getSectionLogic().getMainModel();
    }

    @Override
    public void onViewCreatedGuarded(View mainView, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(mainView, savedInstanceState);
        // This view is hidden in the simulated environment and shown otherwise.
        BaseUIUtil.setVisibleOrGone(mainView.findViewById(2131429577), !ControlRegistry.isSimulatedEnvironment());
        // ibotTextView must be assigned before the updateText call below, which reads and writes
        // it.
        ibotTextView = (TextView) mainView.findViewById(2131429578);
        mainView.findViewById(2131429579).setVisibility(View.GONE);
        // A tap on this view opens the same bot screen as the link inside the text.
        mainView.findViewById(2131427883).setOnClickListener(view -> openQuoteDetails(view));
        updateText();
    }

    public final void openQuoteDetails(View view) {
        Context context = view.getContext();
        BotLauncher.openBot(context, "QuoteDetails", getSectionLogic().getRecord(), null);
    }

    /**
     * Builds the full sentence, then finds where the link text sits by formatting the same
     * template a second time with the literal "{1}" in the link's place. Both strings share the
     * same prefix, so the placeholder's index is the link's start. For example, if the first
     * result is "Info: X — Ask our bot", the second is "Info: X — {1}", and the span starts at
     * that index and runs for the link text's length.
     */
    public final void updateText() {
        final String quoteOurBotText = ResourceStrings.getString(2132084278);
        Contract contract = getSectionLogic().requireContractDetailsData().getContract();
        String template = ResourceStrings.format(2132083745, RecordUtils.formatInfo(contract), quoteOurBotText);
        // The comparison is on plain text, so the spannable is rebuilt only when the wording
        // changes, not on every record update.
        if (!ibotTextView.getText().toString().equals(template)) {
            int start = ResourceStrings.format(2132083745, RecordUtils.formatInfo(contract), "{1}").indexOf("{1}");
            SpannableString spannableString = new SpannableString(template);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openQuoteDetails(view);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link takes its color from a theme attribute and has no underline, so it
                    // appears as colored text rather than as a default link.
                    ds.setColor(BaseUIUtil.getThemeColor(ibotTextView.getContext(), 2130968802));
                    ds.setUnderlineText(false);
                }
            }, start, start + quoteOurBotText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ibotTextView.setText(spannableString);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            ibotTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onRecordLoaded(Record record, FieldFilter filter) {
        // Each loaded record rebuilds the text, because the formatted contract info can change;
        // the equality check in updateText skips the work when nothing changed.
        updateText();
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... params) {
        // BaseSubscription.EMPTY is returned because this section has no data feed; its content
        // comes from the section logic's record and contract data.
        return BaseSubscription.EMPTY;
    }

    @Override
    public ContractDetails4SectionFragLogic getSectionLogic() {
        if (logic == null) {
            throw new IllegalStateException("Fragment logic was not initialized");
        }
        return logic;
    }

    @Override
    public String loggerName() {
        return "ContractDetails4AskIbotSectionFragment";
    }
}
