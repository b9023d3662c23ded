// Stand-in for the ID camera vendor's SDK (a device library, not in the first commit): what a capture
// needs of a camera, its facing and the smallest picture size it takes.
package renbedex.camera.selector

import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import com.miteksystems.renbedex.core.RenbeDexSettings

abstract class CriteriaFlow(val facing: Int, private val minPixels: Int) {
    fun isSufficient(size: Size) = size.width * size.height >= minPixels
}

/** A document's picture: the back camera, at least 1920x1080. */
class DocumentBackCameraFlow(cameraSettings: RenbeDexSettings.Camera) : CriteriaFlow(CameraCharacteristics.LENS_FACING_BACK, 1920 * 1080)

class FaceFrontCameraFlow : CriteriaFlow(CameraCharacteristics.LENS_FACING_FRONT, 640 * 480)

class FaceBackCameraFlow : CriteriaFlow(CameraCharacteristics.LENS_FACING_BACK, 640 * 480)
