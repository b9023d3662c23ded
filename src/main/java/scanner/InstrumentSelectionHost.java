package scanner;

import android.content.Intent;

/** The screen a new scanner's instrument is picked on: it starts the next step for its result. */
public interface InstrumentSelectionHost {
    void startActivityForResult(Intent intent, int requestCode);
}
