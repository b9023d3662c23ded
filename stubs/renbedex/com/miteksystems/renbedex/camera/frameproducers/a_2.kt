// Stand-in for the ID camera vendor's SDK (a device library, not in the first commit): the frame
// injector, which gives a fixed image as the camera's frames (the image's size is the camera's).
package com.miteksystems.renbedex.camera.frameproducers

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import com.miteksystems.renbedex.core.RenbeDexCameraInfo
import renbedex.camera.selector.CriteriaFlow

class a_2(context: Context, private val image: Bitmap) : FrameProducer() {
    override fun h(selector: CriteriaFlow) {
        val size = Size(image.width, image.height)
        events.value = if (selector.isSufficient(size)) Event.CameraInitialized(RenbeDexCameraInfo("injected", selector.facing, size)) else Event.InitializationError.InsufficientCamera
    }
}
