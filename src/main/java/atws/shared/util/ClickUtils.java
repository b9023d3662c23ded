package atws.shared.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listeners that ignore a second click that comes too soon (a double tap on "transmit").
 */
public class ClickUtils {
    /** Clicks closer than this (ms) count as one. */
    public static final long CLICK_INTERVAL = 500L;

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            private long m_last;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (now - m_last >= CLICK_INTERVAL) {
                    m_last = now;
                    listener.onClick(v);
                }
            }
        });
    }
}
