// Stand-in for the ID camera vendor's SDK (a device library, not in the first commit): the device's
// camera, chosen from the system's cameras by the selector's facing and checked for its largest size.
package com.miteksystems.renbedex.camera.frameproducers

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import androidx.lifecycle.LifecycleOwner
import com.miteksystems.renbedex.core.RenbeDexCameraInfo
import com.miteksystems.renbedex.core.RenbeDexSettings
import renbedex.camera.selector.CriteriaFlow

class CameraWrapper(context: Context, lifecycleOwner: LifecycleOwner, cameraSettings: RenbeDexSettings.Camera) : FrameProducer() {
    private val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    override fun h(selector: CriteriaFlow) {
        val id = manager.cameraIdList.firstOrNull { manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == selector.facing }
        if (id == null) {
            events.value = Event.InitializationError.CameraNotAvailable
            return
        }
        val sizes = manager.getCameraCharacteristics(id).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.getOutputSizes(ImageFormat.JPEG)
        val size = sizes?.maxByOrNull { it.width * it.height } ?: Size(0, 0)
        events.value = if (selector.isSufficient(size)) Event.CameraInitialized(RenbeDexCameraInfo(id, selector.facing, size)) else Event.InitializationError.InsufficientCamera
    }
}
