package fingerprint;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether a fingerprint confirmation can run: the app may use the reader, and the reader is there with a finger
 * enrolled.
 */
public final class FingerprintSupport {
    private FingerprintSupport() {
    }

    /** The app holds the permission to use the fingerprint reader. */
    public static boolean isSupported(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNativeHardwareDetected(Context context, CriteriaFlow reader) {
        return reader.isHardwareDetected();
    }

    public static boolean hasNativeEnrolledFingerprint(Context context, CriteriaFlow reader) {
        return reader.hasEnrolledFingerprints();
    }
}
