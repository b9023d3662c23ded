package scanner;

import android.content.Intent;

/**
 * The screen a scanner's name and location are edited on (ScannerSupport): its intent names the
 * instrument and scan type (and the scanner's name and criteria when one is edited); the editor
 * ends it with its result.
 */
public interface FilterEditorHost {
    Intent getIntent();

    void setTitleResource(int resId);

    void setResult(int resultCode, Intent data);

    void finish();
}
