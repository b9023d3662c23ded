/*
 * The challenge activity: it creates a host fragment from its launch intent and adds three menu
 * actions. The actions upload diagnostics through the host's controller, upload user logs, and
 * open a theme picker. The picker is a legacy managed dialog: showDialog(133) leads to
 * onCreateDialog(133), which builds a single-choice list of ThemeMode entries. Choosing one saves
 * it, applies it and recreates the activity. Outside the impact app type, the window theme is the
 * local login theme in its dark or light form.
 */
package atws.activity.lorvavia.challenge;

import settings.ThemeSettings;

import resources.ResourceStrings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import androidx.appcompat.app.AlertDialog;

import atws.app.R;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.log.Uploader;
import atws.shared.persistent.PersistentSettings;
import atws.shared.util.ThemeUtil;
import atws.shared.util.ThemeMode;

import control.AppType;

import lorvavia.BaseLorvaViaActivity;

import java.util.ArrayList;
import java.util.List;

public class LorvaViaChallengeActivity extends BaseLorvaViaActivity {

    private void showThemeDialog() {
        // The id must match the check in onCreateDialog; the Activity caches managed dialogs per
        // id after the first build.
        showDialog(133);
    }

    private void uploadUserLogs() {
        Uploader.upload(this, false, Uploader.LogType.USER);
    }

    private void uploadDiagnostics() {
        // The host may be absent or not yet attached, so a null host or controller makes the
        // action do nothing; the cast relies on createHostFragment having made a challenge host.
        LorvaViaChallengeHostFragment hostFragment = (LorvaViaChallengeHostFragment) getHostFragment();
        LorvaViaChallengeController controller = hostFragment != null ? (LorvaViaChallengeController) hostFragment.getController() : null;
        if (controller != null) {
            controller.sendDiagnostics();
        }
    }

    @Override
    public LorvaViaChallengeHostFragment createHostFragment() {
        LorvaViaChallengeHostFragment hostFragment = new LorvaViaChallengeHostFragment();
        // The whole launch intent goes along so the host can read its action, data and extras when
        // it builds its controller.
        hostFragment.setArguments(LorvaViaChallengeHostFragment.createArguments(getIntent()));
        return hostFragment;
    }

    @Override
    public List<PageConfigContext> getPageConfigs() {
        List<PageConfigContext> result = new ArrayList<>();
        // Menu entries appear in this order; the UPLOAD_DIAGNOSTICS label goes through the
        // controller, while the IB_KEY_UPLOAD_DIAGNOSTICS label runs uploadUserLogs and carries an
        // extra "UploadDiagnostics" value.
        result.add(new PageConfigContext(ResourceStrings.getString(R.string.UPLOAD_DIAGNOSTICS), PageConfigContext.PageConfigType.ACTION, this::uploadDiagnostics, null, null));
        result.add(new PageConfigContext(ResourceStrings.getString(R.string.THEME), PageConfigContext.PageConfigType.ACTION, this::showThemeDialog, null, null));
        result.add(new PageConfigContext(ResourceStrings.getString(R.string.IB_KEY_UPLOAD_DIAGNOSTICS), PageConfigContext.PageConfigType.ACTION, this::uploadUserLogs, null, "UploadDiagnostics"));
        return result;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.lorvavia_activity_header_ro;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        if (id == 133) {
            // The loop builds labels in entry order and records the current theme's index, so that
            // entry starts checked; for entries [A, B, C] with B current, checked becomes 1, and
            // if none matches it stays 0.
            List<ThemeMode> themes = ThemeMode.getEntries();
            String[] labels = new String[themes.size()];
            int checked = 0;
            int idx = 0;
            ThemeMode currentTheme = PersistentSettings.instance.getThemeMode();
            Resources resources = getResources();
            for (ThemeMode theme : themes) {
                if (theme == currentTheme) {
                    checked = idx;
                }
                labels[idx++] = theme.getLabel(resources);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.THEME)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The handler reads the entry at index `which` from a fresh getEntries call,
                    // so it depends on that list keeping the same order as the labels.
                    PersistentSettings.instance.setThemeMode(ThemeMode.getEntries().get(which));
                    ThemeSettings.applyTheme(LorvaViaChallengeActivity.this);
                    dialog.dismiss();
                    // The activity is recreated so the newly applied theme takes effect on every
                    // view; the dialog is dismissed first.
                    recreate();
                }
            });
            return builder.create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public int getThemeRes() {
        // The impact app type keeps the base theme, and every other app type picks the light or
        // dark login theme from the current dark-mode state.
        if (AppType.impact()) {
            return super.getThemeRes();
        }
        return ThemeUtil.isDarkTheme(this) ? R.style.LoginLocalDarkTheme : R.style.LoginLocalLightTheme;
    }
}
