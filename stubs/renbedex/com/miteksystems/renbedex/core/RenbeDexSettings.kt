// Stand-in for the ID camera vendor's SDK (a device library, not in the first commit): the camera
// session's settings, its profile and, in a, the image to inject in place of the camera's frames.
package com.miteksystems.renbedex.core

import android.graphics.Bitmap

class RenbeDexSettings {
    class Camera(val profile: Profile, frameInjectorImage: Bitmap? = null) {
        enum class Profile { DOCUMENT_BACK_CAMERA, FACE_FRONT_CAMERA, FACE_BACK_CAMERA }

        class Advanced(private val frameInjectorImage: Bitmap?) {
            fun c(): Bitmap? = frameInjectorImage
        }

        val a = Advanced(frameInjectorImage)
    }
}
