/*
 * Contract-details section showing a formatted quote text for the contract, a hint and a button
 * that launches a bot for the host's record. Views are looked up in onContentCreated, which also
 * fills the quote text once from the data source; setQuoteText and setTitle update the text and
 * header afterwards.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import app.contract.Contract;

import resources.ResourceStrings;

import common.StringUtils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import atws.shared.persistent.SectionDescriptor;
import atws.shared.util.RecordUtils;

import bot.BotLauncher;

public class QuoteDetailsSection extends BaseCdSectionWrapper {
    public final static SectionDescriptor persistenceType = SectionDescriptor.QUOTE_DETAILS;
    public TextView quoteText;

    public QuoteDetailsSection(ContractDetailsHost host, ViewGroup parent, Contract contract) {
        super(persistenceType.getSectionKey(), parent, host, contract, R.layout.contract_details_section_quote_details, persistenceType.getTitleResId());
    }

    @Override
    public void bindData(Object security) {
    }

    /** The section's header names the contract (the screen's title); empty keeps the section's own title. */
    public void setTitle(CharSequence title) {
        TextView titleText = getView().findViewById(R.id.section_title);
        if (titleText != null) {
            // Falls back to the descriptor's own title when the given title is null or empty.
            titleText.setText(title != null && title.length() > 0 ? title : persistenceType.getTitle());
        }
    }

    @Override
    public void onContentCreated() {
        // The "then" quote line is hidden in this section.
        getView().findViewById(R.id.quote_text_then).setVisibility(View.GONE);
        quoteText = (TextView) getView().findViewById(R.id.quote_text);
        setQuoteText(RecordUtils.formatInfo(getDataSource()));

        TextView tv = (TextView) getView().findViewById(R.id.quote_text_hint);
        tv.setText(R.string.quote_text_hint_security);
        // The hint is fixed to four lines.
        tv.setLines(4);

        Button startAlgo = (Button) getView().findViewById(R.id.start_algo);
        startAlgo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the bot with the "QuoteDetails" source tag and the host's current record.
                BotLauncher.openBot(getHost().getActivity3(), "QuoteDetails", getHost().getRecord(), null);
            }
        });
    }

    public void setQuoteText(CharSequence text) {
        // Does nothing before onContentCreated has set quoteText. The text must not be null, since
        // toString is called on it, and the shown text wraps it in the quote_data_text format.
        if (quoteText != null && !StringUtils.isEqual(quoteText.getText(), text.toString())) {
            quoteText.setText(String.format(ResourceStrings.getString(R.string.quote_data_text), text));
        }
    }
}
