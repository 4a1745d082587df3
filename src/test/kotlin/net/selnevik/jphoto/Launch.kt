/*
 * Test helpers that start MainActivity the way the launcher does, with chosen permissions, and
 * drive its main looper until CameraX and posted work have caught up. They also store camera
 * records in the app's preferences and read back the current snackbar text. CameraX keeps one
 * provider per process, so startMain shuts down any earlier provider before each launch and waits
 * for the binding afterwards.
 */
package net.selnevik.jphoto

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import java.time.Duration
import net.selnevik.jphoto.data.ListCameras
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The same three permissions MainActivity asks for, all granted by default.
 */
val permissions = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.ACCESS_FINE_LOCATION
)

// Runs the main looper until the condition holds; CameraX works on its own threads too.
fun idleUntil(seconds: Int = 15, condition: () -> Boolean): Boolean {
    // This is wall-clock time: 15 seconds gives a 15000 ms limit. The result is false when the
    // condition never holds within it.
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(10)
    }
    return false
}

// Clicks the view as a user would, then runs what the clicks posted.
fun Activity.click(id: Int, times: Int = 1) {
    // All clicks are made before the looper runs, so a double-click listener sees them together.
    repeat(times) { findViewById<View>(id).performClick() }
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * With no arguments, all three permissions are granted.
 */
fun launchMain(vararg granted: String = permissions): MainActivity = startMain(*granted).get()

// Starts the app as the launcher does, with the given permissions granted.
fun startMain(vararg granted: String = permissions): ActivityController<MainActivity> {
    // CameraX keeps one provider per process: drop the one that an earlier test's app made.
    val shutdown = ProcessCameraProvider.shutdown()
    // Waits for the shutdown before a new provider is requested.
    idleUntil { shutdown.isDone }
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(*granted)
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // setup runs create, start and resume, so the permission request has already been sent when it
    // returns.
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val activity = controller.get()
    // Waits until CameraX has bound the camera: left half started, it would fail in a later test.
    if (Manifest.permission.CAMERA in granted && activity.getCameraRecordsArrayList().isNotEmpty()) {
        // Binding can happen only with the camera granted and a camera record present; check
        // throws with this message on timeout.
        check(idleUntil { activity.camera != null }) { "CameraX did not bind" }
    }
    return controller
}

// Stores camera records as the app does, the first one being the current camera.
fun storeCameras(vararg records: ListCameras) {
    // Writes a JSON array of the records under the key the app reads. commit writes synchronously,
    // before the next activity starts.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString(ZExtension.DATA_CAMERA_LIST_NAME, Gson().toJson(records)).commit()
}

// The text of the activity's snackbar. One snackbar shows at a time: a new one waits until the one
// before it, perhaps of an earlier test's activity, has timed out.
fun snackbarText(activity: ZExtension): String? {
    // Up to 50 tries of 100 ms each, about 5 seconds of looper time, before giving up with null.
    repeat(50) {
        val text = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text
        if (text != null) return text.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
    return null
}
