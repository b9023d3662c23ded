package atws.activity.portfolio.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import atws.activity.base.BaseActivity;
import atws.activity.portfolio.PortfolioPages;
import atws.app.R;
import atws.shared.persistent.UserPersistentStorage;

import resources.ResourceStrings;

/**
 * The editor of the portfolio screen's pages: the pages the session allows, in the user's order, each
 * with a switch (on: its tab shows) and moves up and down. Save keeps the order and the switches in the
 * user's storage ("symbol:enabled" pairs); leaving the editor tells the portfolio screen
 * ("PortfolioPagesEditorClosed"), which builds its tabs again.
 */
public class PortfolioPagesEditActivity extends BaseActivity {
    public static final String EDITOR_CLOSED = "PortfolioPagesEditorClosed";

    private final List<PortfolioPages> m_pages = new ArrayList<>();
    private final List<Boolean> m_enabled = new ArrayList<>();
    private LinearLayout m_list;

    public static Intent createIntent(Context context) {
        return new Intent(context, PortfolioPagesEditActivity.class);
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        // the pages on in the user's order, then the ones the user turned off
        List<PortfolioPages> on = PortfolioPages.userOrderedSystemEnabledPages().collect(Collectors.toList());
        for (PortfolioPages page : on) {
            m_pages.add(page);
            m_enabled.add(Boolean.TRUE);
        }
        PortfolioPages.systemEnabledPages().filter(page -> !on.contains(page)).forEach(page -> {
            m_pages.add(page);
            m_enabled.add(Boolean.FALSE);
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        m_list = new LinearLayout(this);
        m_list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(m_list);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button save = new Button(this);
        save.setText(ResourceStrings.getString(R.string.SAVE));
        save.setOnClickListener(v -> save());
        root.addView(save);
        setContentView(root);
        showPages();
    }

    private void showPages() {
        m_list.removeAllViews();
        for (int i = 0; i < m_pages.size(); i++) {
            final int index = i;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            CheckBox box = new CheckBox(this);
            box.setText(m_pages.get(i).title());
            box.setChecked(m_enabled.get(i));
            box.setOnCheckedChangeListener((view, checked) -> m_enabled.set(index, checked));
            row.addView(box, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(moveButton("↑", index, index - 1));
            row.addView(moveButton("↓", index, index + 1));
            m_list.addView(row);
        }
    }

    private Button moveButton(String text, int from, int to) {
        Button button = new Button(this);
        button.setText(text);
        button.setEnabled(to >= 0 && to < m_pages.size());
        button.setOnClickListener(v -> {
            m_pages.add(to, m_pages.remove(from));
            m_enabled.add(to, m_enabled.remove(from));
            showPages();
        });
        return button;
    }

    private void save() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        if (storage != null) {
            List<Pair> pairs = new ArrayList<>();
            for (int i = 0; i < m_pages.size(); i++) {
                pairs.add(new Pair<>(m_pages.get(i).symbol(), m_enabled.get(i)));
            }
            storage.setPortfolioPages(pairs.stream());
        }
        finish();
    }

    @Override
    public void onDestroy() {
        if (isFinishing()) {
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(EDITOR_CLOSED));
        }
        super.onDestroy();
    }
}
