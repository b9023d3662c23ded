package camera.frame

import android.util.Size

/**
 * Being a data class, two instances are equal when both fields match.
 */
data class FrameMetadata(
    /**
     * True if the frame is aligned with the device.
     */
    val alignedWithDevice: Boolean,
    val size: Size
)
