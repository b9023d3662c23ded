package atws.shared.cqe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.app.R;
import atws.shared.ui.TwsBottomSheetDialogFragment;

import help.HelpLauncher;

/**
 * The sheet of a pending portal tasks bulletin (BulletinMessages): its message as the title and a button, with
 * the bulletin's link caption, that opens the portal page; the arguments are "cqe.message", "cqe.linkcaption"
 * and "cqe.url". Subclasses pick the layout.
 */
public abstract class BaseCqePendingTasksBottomSheetFragment extends TwsBottomSheetDialogFragment {

    public abstract int getLayoutId();

    public String getTitleText() {
        return argument("cqe.message");
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        TextView title = view.findViewById(R.id.cqe_title);
        title.setText(getTitleText());
        TextView link = view.findViewById(R.id.cqe_link);
        link.setText(argument("cqe.linkcaption"));
        link.setOnClickListener(v -> {
            HelpLauncher.openWebApp(requireContext(), argument("cqe.url"));
            dismissSafely();
        });
        return view;
    }

    private String argument(String key) {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getString(key) : null;
    }
}
