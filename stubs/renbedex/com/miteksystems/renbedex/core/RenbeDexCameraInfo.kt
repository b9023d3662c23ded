// Stand-in for the ID camera vendor's SDK (a device library, not in the first commit): the camera a
// session got, its id, facing (CameraCharacteristics.LENS_FACING_*) and largest picture size.
package com.miteksystems.renbedex.core

import android.util.Size

class RenbeDexCameraInfo(val cameraId: String, val facing: Int, val size: Size)
