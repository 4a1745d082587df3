package net.selnevik.jphoto

import android.Manifest
import android.os.Looper
import androidx.camera.lifecycle.ProcessCameraProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val permissions = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.ACCESS_FINE_LOCATION
)

// Runs the main looper until the condition holds; CameraX works on its own threads too.
fun idleUntil(seconds: Int = 15, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(10)
    }
    return false
}

// Starts the app as the launcher does, with the given permissions granted.
fun launchMain(vararg granted: String = permissions): MainActivity {
    // CameraX keeps one provider per process: drop the one that an earlier test's app made.
    val shutdown = ProcessCameraProvider.shutdown()
    idleUntil { shutdown.isDone }
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(*granted)
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    // Waits until CameraX has bound the camera: left half started, it would fail in a later test.
    if (Manifest.permission.CAMERA in granted && activity.getCameraRecordsArrayList().isNotEmpty()) {
        check(idleUntil { activity.camera != null }) { "CameraX did not bind" }
    }
    return activity
}
