package atws.activity.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.ui.TwsBottomSheetDialogFragment;

/**
 * The menu of the login screen, under its title: one row for each of the screen's page configs
 * (live login, paper login, the paper trading FAQ); a tap runs the row's action and closes the sheet.
 */
public class LoginMenuBottomSheet extends TwsBottomSheetDialogFragment {

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * inflater.getContext().getResources().getDisplayMetrics().density);
        rows.setPadding(padding, padding, padding, padding);
        if (getActivity() instanceof ConfigMenuListener) {
            for (PageConfigContext item : (List<PageConfigContext>) ((ConfigMenuListener) getActivity()).getPageConfigs()) {
                TextView row = new TextView(inflater.getContext());
                row.setText(item.getTitle());
                row.setTextSize(18);
                row.setPadding(0, padding / 2, 0, padding / 2);
                row.setOnClickListener(v -> onRowClicked(item));
                rows.addView(row);
            }
        }
        return rows;
    }

    private void onRowClicked(PageConfigContext item) {
        dismiss();
        if (item.getAction() != null) {
            item.getAction().run();
        }
    }
}
