/*
 * Robolectric tests of the photo path. Before each test, two stub cameras, the click sound and a
 * media store in the app's cache are installed. The test then launches the main screen, clicks the
 * shutter and checks the inserted rows and the JPEG decoded from the written file. The shadowed
 * ImageCapture answers with the frame and rotation kept in its companion, so each test shapes
 * those before launching, and a null frame makes the capture fail. Camera records are copies of
 * the back and front templates with only the fields under test changed.
 */
package net.selnevik.jphoto

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.util.Size
import android.view.View
import android.widget.Button
import androidx.camera.core.AspectRatio
import androidx.camera.core.ImageCapture
import java.io.File
import java.time.Duration
import net.selnevik.jphoto.data.ListCameras
import net.selnevik.jphoto.stubs.Device
import net.selnevik.jphoto.stubs.MediaStoreStub
import net.selnevik.jphoto.stubs.ShadowImageCapture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowImageCapture::class])
class PhotoTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var mediaStore: MediaStoreStub
    /**
     * Size.toString gives "1920x1080", so the records carry "1920x1080:1280x960:640x480:320x240",
     * the same sizes the stub cameras report.
     */
    private val sizes = Device.sizes.joinToString(":")
    private val back = ListCameras("BACK CAMERA", 0, sizes, true, 0, false, true, true, false, false, false, 5, 6, 5, 6)
    private val front = ListCameras("FRONT CAMERA", 0, sizes, false, 2, false, true, false, false, false, false, 5, 6, 5, 6)

    @Before
    fun device() {
        Device.installCameras()
        Device.installClickSound()
        mediaStore = MediaStoreStub.install(File(app.cacheDir, "DCIM"))
        // The frame is made anew before every test, because tests repaint it or set it to null.
        ShadowImageCapture.frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        ShadowImageCapture.rotationDegrees = 0
    }

    /**
     * rows keeps insertion order, so this is the first photo saved, read back from the file the
     * stub wrote for it.
     */
    private fun savedPhoto(): Bitmap = BitmapFactory.decodeFile(mediaStore.file(mediaStore.rows.keys.first()).path)

    @Test
    fun captureIsSetFromTheCurrentRecord() {
        // The asserts pin the mapping: flashLamp 1 gives FLASH_MODE_ON, maximizeQuality false
        // gives the latency mode, and densityId 2 gives a bound size of 640×480.
        storeCameras(back.copy(flashLamp = 1, densityId = 2, maximizeQuality = false), front)
        val capture = launchMain().imageCapture!!
        assertEquals(ImageCapture.FLASH_MODE_ON to ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY, capture.flashMode to capture.captureMode)
        assertEquals(Size(640, 480), capture.resolutionSelector!!.resolutionStrategy!!.boundSize)

        storeCameras(back.copy(format16_9 = true), front)
        val wide = launchMain().imageCapture!!
        assertEquals(ImageCapture.FLASH_MODE_AUTO to ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY, wide.flashMode to wide.captureMode)
        assertEquals(AspectRatio.RATIO_16_9, wide.resolutionSelector!!.aspectRatioStrategy.preferredAspectRatio)
    }

    @Test
    fun backPhotoIsTurnedUprightStampedWithTheDateAndSaved() {
        // A quarter turn stands the 320×240 frame upright as 240×320, which the size check below
        // expects.
        ShadowImageCapture.rotationDegrees = 90
        val activity = launchMain()
        activity.click(R.id.camera_capture_imageview)

        val row = mediaStore.rows.values.single()
        // The name is jphoto_, a four-digit year, then five two-digit fields joined by
        // underscores, then .jpg; IS_PENDING 0 shows the save was finished.
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches(Regex("jphoto_\\d{4}(_\\d\\d){5}\\.jpg")))
        assertEquals("image/jpeg" to 0, row.getAsString(MediaStore.MediaColumns.MIME_TYPE) to row.getAsInteger(MediaStore.MediaColumns.IS_PENDING))
        // The media store's dates are in seconds.
        assertEquals(System.currentTimeMillis() / 1000.0, row.getAsLong(MediaStore.MediaColumns.DATE_ADDED).toDouble(), 60.0)
        val photo = savedPhoto()
        assertEquals(240 to 320, photo.width to photo.height)
        // The date stamp is yellow, at the bottom left.
        assertTrue((0 until 120).any { x -> (300 until 320).any { y -> Color.blue(photo.getPixel(x, y)) < 60 } })
        assertEquals(app.getString(R.string.photo_done), snackbarText(activity))
    }

    @Test
    fun frontPhotoIsMirrored() {
        storeCameras(front, back)
        ShadowImageCapture.frame!!.eraseColor(Color.RED)
        // The left 160 columns turn blue and the right half stays red; with rotation 0, a mirrored
        // photo has red at x 40 and blue at x 280.
        ShadowImageCapture.frame!!.setPixels(IntArray(160 * 240) { Color.BLUE }, 0, 160, 0, 0, 160, 240)
        launchMain().click(R.id.camera_capture_imageview)

        val photo = savedPhoto()
        assertTrue(Color.red(photo.getPixel(40, 120)) > 200 && Color.blue(photo.getPixel(280, 120)) > 200)
    }

    @Test
    fun captureErrorShowsPhotoCaptureFailed() {
        // With no frame, the shadow reports ERROR_CAPTURE_FAILED through onError, so no row may be
        // inserted.
        ShadowImageCapture.frame = null
        val activity = launchMain()
        activity.click(R.id.camera_capture_imageview)

        assertEquals(app.getString(R.string.photo_capture_failed), snackbarText(activity))
        assertTrue(mediaStore.rows.isEmpty())
    }

    @Test
    fun autoPhotoTakesTheSeriesAndCancelStopsIt() {
        // This is a series of three photos one second apart: the click saves the first, and the
        // counter shows the 2 still to come.
        storeCameras(back.copy(autoPhotoOn = true, autoPhotoHowManyValue = 3, autoPhotoTimeValue = 1), front)
        val activity = launchMain()
        val counter = activity.findViewById<Button>(R.id.auto_camera_counter_button)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.auto_camera_on_textview).visibility)

        activity.click(R.id.camera_capture_imageview)
        assertEquals(1 to "2", mediaStore.rows.size to counter.text.toString())
        // Looper time, not wall time, releases the next photo of the series.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2 to "1", mediaStore.rows.size to counter.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(3 to View.GONE, mediaStore.rows.size to counter.visibility)

        // A new series is cancelled right after its first photo; five more seconds bring no
        // further rows, so the total stays at 4.
        activity.click(R.id.camera_capture_imageview)
        activity.click(R.id.camera_cancel_button)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(4 to View.GONE, mediaStore.rows.size to counter.visibility)
    }
}
