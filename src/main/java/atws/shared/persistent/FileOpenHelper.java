package atws.shared.persistent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import utils.Logger;

/**
 * Opens a saved file (a downloaded cost report PDF) in an app that views its type, through the
 * app's file provider, which shares it for reading.
 */
public final class FileOpenHelper {
    public static final String AUTHORITY = "atws.fileprovider";

    private FileOpenHelper() {
    }

    public static void open(File file, Activity activity, String mimeType) {
        try {
            Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            Logger.logError("FileOpenHelper.open: can't open " + file, e);
        }
    }
}
