package atws.shared.util;

/**
 * Request codes of runtime permission requests.
 */
public class PermissionUtils {
    /** The camera (a web page takes a photo). */
    public static final int CAMERA_REQUEST_CODE = 1101;
}
