package scanner;

import android.content.Intent;

/** The screen a new scanner's scan type is picked on: its intent names the instrument; it starts the next step for its result. */
public interface ScannerTypeHost {
    Intent getIntent();

    void startActivityForResult(Intent intent, int requestCode);
}
