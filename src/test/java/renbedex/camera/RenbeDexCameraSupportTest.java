package renbedex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.miteksystems.renbedex.core.RenbeDexSettings;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ID camera's support check: a capture with an injected image gets that image as its camera; a device without
 * the camera the profile needs is told that none is available.
 */
@RunWith(RobolectricTestRunner.class)
public class RenbeDexCameraSupportTest {

    @Test
    public void aCaptureWithAnInjectedImageGetsTheImageAsItsCamera() {
        Bitmap image = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        List<RenbeDexCameraSupport.CameraSupportResult> results = start(new RenbeDexSettings.Camera(RenbeDexSettings.Camera.Profile.DOCUMENT_BACK_CAMERA, image));
        assertEquals(1, results.size());
        RenbeDexCameraSupport.CameraSupportResult.Success success = (RenbeDexCameraSupport.CameraSupportResult.Success) results.get(0);
        assertEquals(1920, success.getCameraInfo().getSize().getWidth());
        assertEquals(1080, success.getCameraInfo().getSize().getHeight());
    }

    @Test
    public void aDeviceWithoutAFrontCameraHasNoCameraForAFace() {
        List<RenbeDexCameraSupport.CameraSupportResult> results = start(new RenbeDexSettings.Camera(RenbeDexSettings.Camera.Profile.FACE_FRONT_CAMERA, null));
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof RenbeDexCameraSupport.CameraSupportResult.Failure.CameraNotAvailable);
    }

    private static List<RenbeDexCameraSupport.CameraSupportResult> start(RenbeDexSettings.Camera settings) {
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return lifecycle;
            }
        };
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.RESUMED);
        List<RenbeDexCameraSupport.CameraSupportResult> results = new ArrayList<>();
        RenbeDexCameraSupport.startCameraSupport(RuntimeEnvironment.getApplication(), owner, settings, result -> {
            results.add(result);
            return Unit.INSTANCE;
        });
        return results;
    }
}
