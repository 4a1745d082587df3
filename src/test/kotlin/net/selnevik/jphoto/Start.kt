package net.selnevik.jphoto

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import java.time.Duration
import java.io.File
import net.selnevik.jphoto.stubs.Device
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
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
        println("start: ${main.javaClass.simpleName} shows the preview of ${main.getCameraRecordsArrayList()[0].cameraName}")
        screenshot(main, "main")

        shadowOf(main).clickMenuItem(R.id.menu_options)
        val options = Robolectric.buildActivity(OptionsActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get()
        idleUntil { true }
        screenshot(options, "options")
        options.findViewById<View>(R.id.camera_options_save_button).performClick()
        println("start: options saved, ${options.getCameraRecordsArrayList()[0]}; " +
            "next screen: ${shadowOf(options).nextStartedActivity.component!!.shortClassName}")
    }
}
