package atws.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONObject;

import control.Record;

/**
 * The option's dividend note (the ticket's and the option detail sheet's): the record's option
 * dividend field, each of its values on a line; hidden while the record has none.
 */
public class ImpactOptionDetailDividendView extends TextView {

    public ImpactOptionDetailDividendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    /** Shows the record's option dividend, or hides the view when it has none. */
    public void bind(Record record) {
        JSONObject dividend = record != null ? record.optionDividend() : null;
        StringBuilder text = new StringBuilder();
        if (dividend != null) {
            for (Iterator<String> keys = dividend.keys(); keys.hasNext(); ) {
                text.append(text.length() > 0 ? "\n" : "").append(dividend.optString(keys.next()));
            }
        }
        setText(text);
        setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /** The sheet's name for bind. */
    public void update(Record record) {
        bind(record);
    }
}
