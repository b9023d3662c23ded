/*
 * Bottom sheet that shows content given as an HTML string. The raw string is kept in m_contentVal,
 * and formatContent parses it lazily into a cached Spanned. The content can be set before or after
 * the view exists and is saved in the instance state. When the sheet is recreated, only the raw
 * string comes back and is parsed again on demand.
 */
package atws.activity.lorvavia.depositcheck;

import atws.app.R;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.shared.ui.TwsBottomSheetDialogFragment;

public class LorvaViaCheckLimitFragment extends TwsBottomSheetDialogFragment {

    /**
     * This is null whenever there is no view, so updateContent then only stores the text.
     */
    public TextView m_content;

    public String m_contentVal;
    public Spanned m_contentFormatted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Only the raw string is restored; the formatted text is rebuilt when the view is
            // created.
            setContent(savedInstanceState.getString("LorvaViaCheckLimitFragment.content"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        m_content = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("LorvaViaCheckLimitFragment.content", m_contentVal);
    }

    // Lazily parses the HTML content and caches the result
    public final CharSequence formatContent() {
        if (m_contentFormatted == null && m_contentVal != null) {
            // The string is parsed once per content value. For null content the method returns
            // null, and the TextView shows no text.
            m_contentFormatted = Html.fromHtml(m_contentVal);
        }
        return m_contentFormatted;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_lorvavia_checkdeposit_limit, container, false);
        m_content = view.findViewById(R.id.content);
        m_content.setText(formatContent());
        return view;
    }

    public void updateContent(String text) {
        setContent(text);
        // Without a view, the new text waits until createContentView calls formatContent.
        if (m_content != null) {
            m_content.setText(formatContent());
        }
    }

    public final void setContent(String content) {
        m_contentVal = content;
        // Clearing the cache makes the next formatContent parse the new string.
        m_contentFormatted = null;
    }
}
