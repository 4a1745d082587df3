package net.selnevik.jphoto

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import net.selnevik.jphoto.stubs.Device
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start in its host (README: mvn -q test -Dtest=Start): launches it through the
 * manifest's launcher intent on a device with a back and a front camera, all permissions granted,
 * and writes a PNG of each screen it shows to target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    private val out = File("target/start").apply { mkdirs() }

    private fun screenshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(out, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: screen $name -> $file")
    }

    @Test
    fun start() {
        Device.installCameras()
        Device.installClickSound()
        val main = launchMain()
        check(idleUntil { main.camera != null }) { "CameraX did not bind" }
        println("start: ${main.javaClass.simpleName} shows the preview of ${main.getCameraRecordsArrayList()[0].cameraName}")
        screenshot(main, "main")
    }
}
