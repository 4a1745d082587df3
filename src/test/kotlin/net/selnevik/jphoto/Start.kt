package net.selnevik.jphoto

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.Spinner
import java.time.Duration
import java.io.File
import net.selnevik.jphoto.stubs.Device
import net.selnevik.jphoto.stubs.MediaStoreStub
import net.selnevik.jphoto.stubs.ShadowImageCapture
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start in its host (README: mvn -q test -Dtest=Start): launches it through the
 * manifest's launcher intent on a device with a back and a front camera, all permissions granted,
 * and writes a PNG of each screen it shows to target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowImageCapture::class])
class Start {
    private val out = File("target/start").apply { deleteRecursively(); mkdirs() }
    private lateinit var media: MediaStoreStub

    private fun screenshot(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(out, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: screen $name -> $file")
    }

    private fun photos(what: String) {
        shadowOf(Looper.getMainLooper()).idle()
        println("start: $what; saved: " + media.rows.keys.map { media.file(it).name })
    }

    @Test
    fun start() {
        Device.installCameras()
        Device.installClickSound()
        media = MediaStoreStub.install(File(out, "DCIM/jphoto"))
        // The camera's frame: a blue left half and a green right half.
        ShadowImageCapture.frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.GREEN)
            setPixels(IntArray(320 * 480) { Color.BLUE }, 0, 320, 0, 0, 320, 480)
        }
        ShadowImageCapture.rotationDegrees = 90

        val main = launchMain()
        println("start: ${main.javaClass.simpleName} shows the preview of ${main.getCameraRecordsArrayList()[0].cameraName}")
        screenshot(main, "main")
        main.findViewById<View>(R.id.camera_capture_imageview).performClick()
        photos("photo taken with the back camera")

        shadowOf(main).clickMenuItem(R.id.menu_options)
        val options = Robolectric.buildActivity(OptionsActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get()
        idleUntil { true }
        options.findViewById<View>(R.id.auto_photo_on).performClick()
        options.findViewById<Spinner>(R.id.auto_photo_how_many_spinner).setSelection(2)
        options.findViewById<Spinner>(R.id.auto_photo_time_spinner).setSelection(0)
        screenshot(options, "options")
        options.findViewById<View>(R.id.camera_options_save_button).performClick()
        println("start: options saved, ${options.getCameraRecordsArrayList()[0]}")

        val auto = Robolectric.buildActivity(MainActivity::class.java, shadowOf(options).nextStartedActivity).setup().get()
        idleUntil { auto.imageCapture != null }
        // App code reads the real clock: the series waits in real time too, so each photo gets its own name.
        auto.findViewById<View>(R.id.camera_capture_imageview).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(1000)
        screenshot(auto, "main-auto-photo")
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        photos("auto photo series of 3, one a second")
    }
}
