/*
 * One long session walks through the screens in order: the main screen with its position and
 * address, a back photo, zoom, a switch to the front camera and a front photo, the about dialog,
 * the options screen, then a new main screen taking an auto series. Each step relies on the state
 * the one before left, and the stub frame, places and media store are set before the main screen
 * starts. The run is read from its printed lines and PNGs; the only check is that CameraX binds on
 * the second main screen.
 */
package net.selnevik.jphoto

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Address
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.Spinner
import java.time.Duration
import androidx.camera.core.CameraSelector
import java.io.File
import java.util.Locale
import net.selnevik.jphoto.data.GPSPositionActual.GPSActual
import net.selnevik.jphoto.stubs.Device
import net.selnevik.jphoto.stubs.MediaStoreStub
import net.selnevik.jphoto.stubs.Places
import net.selnevik.jphoto.stubs.ShadowLocationServices
import net.selnevik.jphoto.stubs.ShadowPlacesGeocoder
import net.selnevik.jphoto.stubs.ShadowImageCapture
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start in its host (README: mvn -q test -Dtest=Start): launches it through the
 * manifest's launcher intent on a device with a back and a front camera, all permissions granted,
 * and writes a PNG of each screen it shows to target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowImageCapture::class, ShadowLocationServices::class, ShadowPlacesGeocoder::class])
class Start {
    /**
     * The folder is emptied and remade when the test class is built, so each run's screens and
     * photos replace the last run's.
     */
    private val out = File("target/start").apply { deleteRecursively(); mkdirs() }
    private lateinit var media: MediaStoreStub

    private fun screenshot(activity: Activity, name: String) = screenshot(activity.window.decorView, name)

    /**
     * A second of main-looper work runs first so layout and posted updates land; the bitmap takes
     * the view's laid-out size, and a zero size would make createBitmap throw.
     */
    private fun screenshot(view: View, name: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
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
        // The camera's frame, turned a quarter: a blue top half and a green bottom half.
        ShadowImageCapture.frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.GREEN)
            setPixels(IntArray(640 * 240) { Color.BLUE }, 0, 640, 0, 0, 640, 240)
        }
        ShadowImageCapture.rotationDegrees = 90
        // Where the device is, and the one place that the geocoder knows.
        Places.fix = Location("gps").apply { latitude = 59.9139; longitude = 10.7522 }
        // This is the only known place, so it is the geocoder's answer for the fix, which lies a
        // few hundred metres away.
        Places.known.add(Address(Locale.US).apply { setAddressLine(0, "Karl Johans gate 1, Oslo"); latitude = 59.91; longitude = 10.75 })

        val mainController = startMain()
        val main = mainController.get()
        // The wait lasts until the fix has been turned into an address, so the print and the first
        // screenshot show it.
        idleUntil { GPSActual.address.isNotEmpty() }
        println("start: ${main.javaClass.simpleName} shows the preview of ${main.getCameraRecordsArrayList()[0].cameraName}; " +
            "position ${GPSActual.latitude} ${GPSActual.longitude}, ${GPSActual.address}")
        screenshot(main, "main")
        main.click(R.id.camera_capture_imageview)
        photos("photo taken with the back camera")

        main.click(R.id.zoom_in_imageView, 2)
        main.click(R.id.zoom_out_imageView)
        println("start: zoom in twice, out once: zoom ratio ${main.camera!!.cameraInfo.zoomState.value!!.zoomRatio}")

        // A double click on the preview switches lenses; the wait ends once the bound camera faces
        // front.
        main.click(R.id.preview_view, 2)
        idleUntil { main.camera!!.cameraInfo.lensFacing == CameraSelector.LENS_FACING_FRONT }
        println("start: double click on the preview: lens facing ${main.camera!!.cameraInfo.lensFacing} (0 front, 1 back)")
        // Photo names count whole seconds, so a real second must pass here; otherwise this photo
        // would take the back photo's name and the stub would write over that file.
        Thread.sleep(1000)
        main.click(R.id.camera_capture_imageview)
        photos("mirrored photo taken with the front camera")

        shadowOf(main).clickMenuItem(R.id.menu_about)
        screenshot(ShadowDialog.getLatestDialog().window!!.decorView, "about")
        ShadowDialog.getLatestDialog().dismiss()

        shadowOf(main).clickMenuItem(R.id.menu_options)
        // Robolectric only records the options intent, so the main screen is paused and stopped
        // here and the options screen is built from that intent.
        mainController.pause().stop()
        val optionsController = Robolectric.buildActivity(OptionsActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val options = optionsController.get()
        idleUntil { true }
        for (id in listOf(R.id.auto_photo_on, R.id.show_gps_location_on_photo, R.id.show_gps_address_on_photo)) options.click(id)
        // Going by the closing message, position 2 is a series of three and position 0 one second
        // apart.
        options.findViewById<Spinner>(R.id.auto_photo_how_many_spinner).setSelection(2)
        options.findViewById<Spinner>(R.id.auto_photo_time_spinner).setSelection(0)
        screenshot(options, "options")
        options.click(R.id.camera_options_save_button)
        println("start: options saved, ${options.getCameraRecordsArrayList()[0]}")
        optionsController.pause().stop()

        // Saving the options started a new main screen; it is built from that intent so the series
        // settings are in force.
        val auto = Robolectric.buildActivity(MainActivity::class.java, shadowOf(options).nextStartedActivity).setup().get()
        // check throws with this message if CameraX never binds, since the shutter click below
        // needs a camera.
        check(idleUntil { auto.camera != null }) { "CameraX did not bind" }
        // App code reads the real clock: the series waits in real time too, so each photo gets its own name.
        auto.click(R.id.camera_capture_imageview)
        // Between photos, wall time and looper time both advance by a second: each sleep plus the
        // second idled in screenshot or on the next line releases one more photo of the three.
        Thread.sleep(1000)
        screenshot(auto, "main-auto-photo")
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        photos("auto photo series of 3, one a second, stamped with the date, the position and the address")
    }
}
