/*
 * Checks whether a usable camera can start for given settings and reports the result through a
 * callback rather than a return value. startCameraSupport first builds a frame producer: a_2 when
 * the settings yield a frame injector image, otherwise a CameraWrapper. It also builds a camera
 * selection flow picked by the settings' profile. bindFrameProducer then observes the producer's
 * events under the lifecycle owner and passes the flow to the producer's h. Each observed event is
 * mapped to Success or one Failure, and the producer is released after every notification.
 */
package renbedex.camera

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.miteksystems.renbedex.camera.frameproducers.CameraWrapper
import com.miteksystems.renbedex.camera.frameproducers.FrameProducer
import com.miteksystems.renbedex.camera.frameproducers.a_2
import com.miteksystems.renbedex.core.RenbeDexCameraInfo
import com.miteksystems.renbedex.core.RenbeDexSettings.Camera
import com.miteksystems.renbedex.core.f_2
import renbedex.camera.selector.CriteriaFlow
import renbedex.camera.selector.DocumentBackCameraFlow
import renbedex.camera.selector.FaceBackCameraFlow
import renbedex.camera.selector.FaceFrontCameraFlow
import renbedex.settings.getProfile

object RenbeDexCameraSupport {

    /**
     * Sealed, so a when over it can be exhaustive: Success carries the camera info, and the three
     * failures are singletons compared by identity.
     */
    sealed class CameraSupportResult {
        class Success(val cameraInfo: RenbeDexCameraInfo) : CameraSupportResult()

        sealed class Failure : CameraSupportResult() {
            object CameraNotAvailable : Failure()
            object InsufficientCamera : Failure()
            object UnknownFailure : Failure()
        }
    }

    @JvmStatic
    fun startCameraSupport(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        cameraSettings: Camera,
        cameraSupportResultListener: (cameraSupportResult: CameraSupportResult) -> Unit
    ) {
        bindFrameProducer(
            lifecycleOwner = lifecycleOwner,
            frameProducer = createFrameProducer(
                context,
                lifecycleOwner,
                cameraSettings
            ),
            cameraSelectorFilter = createCameraSelectorFilter(cameraSettings),
            cameraSupportResultListener
        )
    }

    private fun createFrameProducer(context: Context, lifecycleOwner: LifecycleOwner, cameraSettings: Camera): FrameProducer {
        val frameInjectorImage = cameraSettings.a.c()

        return when {
            // A non-null value read from the settings selects a_2 with the context and that value.
            // Otherwise a CameraWrapper is built from context, lifecycle owner and settings.
            frameInjectorImage != null -> a_2(
                context,
                frameInjectorImage
            )
            else -> CameraWrapper(
                context,
                lifecycleOwner,
                cameraSettings
            )
        }
    }

    /**
     * Exhaustive over the three profiles with no else branch. Only the document flow takes the
     * settings; both face flows are built without arguments.
     */
    fun createCameraSelectorFilter(cameraSettings: Camera): CriteriaFlow =
        when (cameraSettings.getProfile()) {
            Camera.Profile.DOCUMENT_BACK_CAMERA -> DocumentBackCameraFlow(cameraSettings)
            Camera.Profile.FACE_FRONT_CAMERA -> FaceFrontCameraFlow()
            Camera.Profile.FACE_BACK_CAMERA -> FaceBackCameraFlow()
        }

    fun bindFrameProducer(
        lifecycleOwner: LifecycleOwner,
        frameProducer: FrameProducer,
        cameraSelectorFilter: CriteriaFlow,
        cameraSupportResultListener: (CameraSupportResult) -> Unit
    ) {
        // The observer, scoped to lifecycleOwner, forwards each FrameProducer.Event together with
        // the producer to notifyCameraEvent.
        f_2.a.a(
            frameProducer.o(),
            lifecycleOwner,
            Observer<FrameProducer.Event> {
                notifyCameraEvent(cameraSupportResultListener, frameProducer, it)
            }
        )

        frameProducer.h(cameraSelectorFilter)
    }

    private fun notifyCameraEvent(
        cameraSupportResultListener: (CameraSupportResult) -> Unit,
        frameProducer: FrameProducer,
        event: FrameProducer.Event
    ) {
        // Any event other than these three, including any other initialization error, is reported
        // as UnknownFailure.
        when (event) {
            is FrameProducer.Event.CameraInitialized ->
                cameraSupportResultListener(
                    CameraSupportResult.Success(event.cameraInfo)
                )
            is FrameProducer.Event.InitializationError.InsufficientCamera ->
                cameraSupportResultListener(
                    CameraSupportResult.Failure.InsufficientCamera
                )
            is FrameProducer.Event.InitializationError.CameraNotAvailable ->
                cameraSupportResultListener(
                    CameraSupportResult.Failure.CameraNotAvailable
                )
            else -> // we might have other FrameProducer.Event(s)
                cameraSupportResultListener(
                    CameraSupportResult.Failure.UnknownFailure
                )
        }

        // Runs after every reported event, Success included, so the producer built here is not
        // kept once the result is delivered.
        frameProducer.release()
    }
}
