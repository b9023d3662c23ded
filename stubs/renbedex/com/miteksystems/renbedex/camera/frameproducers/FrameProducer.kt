// Stand-in for the ID camera vendor's SDK (a device library, not in the first commit): a source of
// camera frames; h(selector) opens the camera the selector asks for and reports the outcome in o().
package com.miteksystems.renbedex.camera.frameproducers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.miteksystems.renbedex.core.RenbeDexCameraInfo
import renbedex.camera.selector.CriteriaFlow

abstract class FrameProducer {
    sealed class Event {
        class CameraInitialized(val cameraInfo: RenbeDexCameraInfo) : Event()

        sealed class InitializationError : Event() {
            object InsufficientCamera : InitializationError()
            object CameraNotAvailable : InitializationError()
        }
    }

    protected val events = MutableLiveData<Event>()

    fun o(): LiveData<Event> = events

    abstract fun h(selector: CriteriaFlow)

    open fun release() {
    }
}
