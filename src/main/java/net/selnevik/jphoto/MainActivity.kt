/*
 * Runs the camera screen: on create it sets up the permission and camera records, sizes the
 * controls and asks for camera, storage and fine location permissions. The answer to that request
 * is stored and starts a location request; when the camera is granted, it gets the CameraX
 * provider and binds preview and capture for the first camera record. A shutter tap goes through
 * capture, which takes one photo or starts a timed series driven by a main-looper Handler. Each
 * captured ImageProxy goes to savePhoto, which turns it upright, mirrors it, stamps it and writes
 * it out, using the shared currentCamera record.
 */
package net.selnevik.jphoto

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar

import net.selnevik.jphoto.data.GPSPositionActual
import net.selnevik.jphoto.data.ListCameras

/**
 * Launcher and camera screen. It records the granted permissions and the cameras, then shows the
 * preview of the current camera, the one of the first stored record, and takes photos, one at a
 * time or in an auto-photo series, with that record's settings.
 */
class MainActivity : ZExtension() {
    private lateinit var previewView: PreviewView
    private lateinit var appExitButton: Button
    private lateinit var cameraCaptureImageView: ImageView
    private lateinit var zoomInImageView: ImageView
    private lateinit var zoomOutImageView: ImageView
    private lateinit var autoCameraOnTextView: TextView
    private lateinit var autoCameraCounterButton: Button
    private lateinit var cameraCancelButton: Button

    /**
     * Stays null until the provider future completes, and bindCamera returns early while it is
     * null.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Readable from outside and set only by bindCamera; it stays null when no camera record exists
     * or the camera is refused, and zoom then does nothing.
     */
    var camera: Camera? = null
        private set
    var imageCapture: ImageCapture? = null
        private set
    /**
     * The record that drives binding, capture settings, mirroring and stamping; startCamera and
     * switchCamera set it.
     */
    private var currentCamera: ListCameras? = null
    private val gpsPositionActual = GPSPositionActual()

    // Photos still to take in the running auto-photo series.
    private var autoPhotosLeft = 0
    /**
     * Bound to the main looper, so delayed shots run on the UI thread, where the counter button
     * can be updated.
     */
    private val autoPhotoHandler = Handler(Looper.getMainLooper())
    /**
     * One Runnable instance is kept so that removeCallbacks in stopAutoPhoto can find and drop the
     * pending shot.
     */
    private val autoPhotoRunnable: Runnable = Runnable { takeAutoPhoto() }

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity is started. A permission missing from the result map counts as refused, since
     * only an explicit true passes.
     */
    private val permissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            setPriviligesRecords(
                ListPriviliges(
                    granted[Manifest.permission.CAMERA] == true,
                    granted[Manifest.permission.WRITE_EXTERNAL_STORAGE] == true,
                    granted[Manifest.permission.ACCESS_FINE_LOCATION] == true
                )
            )
            saveDataPriviligesLists(this, DATA_PERMISION_LIST_NAME, getPriviligesRecords())
            // locate reads the fine-location flag that was just stored, so it must run after the
            // records are replaced.
            locate()

            // Without the camera, nothing is bound. A refused storage permission only adds a
            // warning, and the camera still starts.
            if (!getPriviligesRecords().camera) {
                showSnackBar(getString(R.string.permissions_not_granted), getFontTextSize(), Snackbar.LENGTH_LONG, numberRow = 2)
            } else {
                if (!getPriviligesRecords().writeExternalStorage) {
                    showSnackBar(getString(R.string.permissions_not_write), getFontTextSize(), Snackbar.LENGTH_LONG, numberRow = 2)
                }
                startCamera()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        hideNavigationBar(this.window)
        setContentView(R.layout.activity_main)
        setPriviligesRecords(initPriviligesList())
        setCameraRecordsArrayList(initCameraList())
        checkCameraList(this)
        // Read once here; every click sound in takePhoto uses this volume.
        ZExtension.mediaPlayerVolume = getDataMediaVolume(this, MEDIAVOLUME)
        setTablet(isTablet(this))
        setFontTextSize(startBeginSizeMode(this, getFontTextSize()))
        initToolBar()

        previewView = findViewById(R.id.preview_view)
        appExitButton = findViewById(R.id.app_exit_button)
        appExitButton.setTextSize(getFontTextSize() * 0.8f)
        appExitButton.setOnClickListener { exitFromApp() }
        autoCameraOnTextView = findViewById(R.id.auto_camera_on_textview)
        autoCameraOnTextView.setTextSize(getFontTextSize() * 0.7f)
        autoCameraCounterButton = findViewById(R.id.auto_camera_counter_button)
        autoCameraCounterButton.setTextSize(getFontTextSize() * 0.8f)
        cameraCancelButton = findViewById(R.id.camera_cancel_button)
        cameraCancelButton.setTextSize(getFontTextSize() * 0.8f)
        cameraCancelButton.setOnClickListener { stopAutoPhoto() }
        cameraCaptureImageView = findViewById(R.id.camera_capture_imageview)
        cameraCaptureImageView.setOnClickListener { capture() }
        zoomInImageView = findViewById(R.id.zoom_in_imageView)
        zoomInImageView.setOnClickListener { zoom(1) }
        zoomOutImageView = findViewById(R.id.zoom_out_imageView)
        zoomOutImageView.setOnClickListener { zoom(-1) }
        // Only the listener's double-click callback is handled, so single taps on the preview do
        // nothing here.
        previewView.setOnClickListener(DoubleClickListener(callback = object : DoubleClickListener.Callback {
            override fun doubleClicked() {
                switchCamera()
            }
        }))

        // The dialog does not stop the start: the permission request below still runs.
        if (!isBackCamera && !isFrontCamera) {
            showAlert(this, R.string.no_camera_tittle, R.string.no_camera_message, getFontTextSize())
        }

        // The answer arrives in permissionsLauncher's callback, which is where the camera gets
        // started.
        permissionsLauncher.launch(
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        )
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        zCreateOptionsMenu(R.menu.menu_main, menu)
        return true
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_options -> startActivity(Intent(this, OptionsActivity::class.java))

            R.id.menu_about -> showAlert(
                this,
                R.string.alert_about_tittle,
                R.string.alert_about_message,
                getFontTextSize()
            )

            R.id.menu_exit -> exitFromApp()
        }
        // Every item, handled or not, also reaches the superclass call, and its result is
        // returned.
        return super.onOptionsItemSelected(item)
    }

    private fun startCamera() {
        // With no camera record stored, the method returns here and nothing is ever bound.
        currentCamera = getCameraRecordsArrayList().firstOrNull() ?: return
        val providerFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so bindCamera touches views on the UI thread.
        providerFuture.addListener({
            cameraProvider = providerFuture.get()
            bindCamera()
        }, ContextCompat.getMainExecutor(this))
    }

    // Binds the preview and the capture of the current camera to this activity's lifecycle.
    private fun bindCamera() {
        val record = currentCamera ?: return
        val provider = cameraProvider ?: return
        // Only an exact match with the front camera's name picks the front camera; every other
        // record uses the back one.
        val selector = if (record.cameraName == getFrontCameraName()) CameraSelector.DEFAULT_FRONT_CAMERA
        else CameraSelector.DEFAULT_BACK_CAMERA
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(previewView.surfaceProvider)
        imageCapture = buildImageCapture(record)

        // Everything is unbound first, so after a switch only one camera is bound and the new
        // ImageCapture replaces the old one.
        provider.unbindAll()
        camera = provider.bindToLifecycle(this, selector, preview, imageCapture)
        // The auto-photo marker follows whichever record was just bound.
        autoCameraOnTextView.visibility = if (record.autoPhotoOn) View.VISIBLE else View.GONE
    }

    private fun switchCamera() {
        // With a single record there is no other name, and the call returns without rebinding.
        // With two records, each double click alternates between them.
        currentCamera = getCameraRecordsArrayList().firstOrNull { it.cameraName != currentCamera?.cameraName } ?: return
        bindCamera()
    }

    // Steps the zoom ratio by a tenth of the camera's range, within that range.
    private fun zoom(direction: Int) {
        val camera = camera ?: return
        val state = camera.cameraInfo.zoomState.value ?: return
        // The step is a tenth of the range. With a range of 1 to 4 the step is 0.3, so two steps
        // in from 1.0 reach 1.6, and any step past 4.0 is clamped back to 4.0.
        val ratio = state.zoomRatio + direction * (state.maxZoomRatio - state.minZoomRatio) / 10
        camera.cameraControl.setZoomRatio(ratio.coerceIn(state.minZoomRatio, state.maxZoomRatio))
    }

    // Asks for the position that the photo stamps show, when fine location is granted and GPS is on.
    private fun locate() {
        if (getPriviligesRecords().accessFineLocation && gpsPositionActual.isGPS(this)) {
            gpsPositionActual.getLocation(this)
        }
    }

    // flashLamp holds CameraX's own flash codes: 0 auto, 1 on, 2 off.
    private fun buildImageCapture(record: ListCameras): ImageCapture {
        val builder = ImageCapture.Builder().setCaptureMode(
            if (record.maximizeQuality) ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY
            else ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY
        )
        // Without a flash unit the builder keeps CameraX's default flash mode.
        if (record.hasFlashUnit) builder.setFlashMode(record.flashLamp)

        // densityId indexes the list built from density. An index outside that list gives null,
        // and the size is then left to CameraX unless 16:9 is set.
        val size = convertToArrayList(record.density).getOrNull(record.densityId)
        // The 16:9 switch wins over any chosen size. Its fallback lets CameraX use another ratio
        // when 16:9 is not offered.
        if (record.format16_9) {
            builder.setResolutionSelector(
                ResolutionSelector.Builder()
                    .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY).build()
            )
        } else if (size != null) {
            // When the exact size is not offered, the closest smaller size is taken, and a larger
            // one only if no smaller size exists.
            builder.setResolutionSelector(
                ResolutionSelector.Builder().setResolutionStrategy(
                    ResolutionStrategy(size, ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER_THEN_HIGHER)
                ).build()
            )
        }
        return builder.build()
    }

    private fun capture() {
        val record = currentCamera ?: return
        // A tap during a running series is ignored, because autoPhotosLeft is then above zero.
        if (!record.autoPhotoOn) {
            takePhoto()
        } else if (autoPhotosLeft == 0) {
            // For example, a count of 1 takes one photo, and takeAutoPhoto ends the series at
            // once.
            autoPhotosLeft = record.autoPhotoHowManyValue
            autoCameraCounterButton.visibility = View.VISIBLE
            cameraCancelButton.visibility = View.VISIBLE
            takeAutoPhoto()
        }
    }

    // One photo of the series now, the next one autoPhotoTimeValue seconds later.
    private fun takeAutoPhoto() {
        // With a count of 3 and a time of 2: a photo now and the counter shows 2, another after
        // 2000 ms and the counter shows 1, then the third photo, the counter shows 0 and
        // stopAutoPhoto hides the buttons.
        takePhoto()
        autoPhotosLeft--
        autoCameraCounterButton.text = autoPhotosLeft.toString()
        if (autoPhotosLeft > 0) {
            autoPhotoHandler.postDelayed(autoPhotoRunnable, currentCamera!!.autoPhotoTimeValue * 1000L)
        } else {
            stopAutoPhoto()
        }
    }

    private fun stopAutoPhoto() {
        // Removing the callback keeps a cancelled series from taking one more shot. Resetting the
        // count to zero lets the next tap start a new series.
        autoPhotoHandler.removeCallbacks(autoPhotoRunnable)
        autoPhotosLeft = 0
        autoCameraCounterButton.visibility = View.GONE
        cameraCancelButton.visibility = View.GONE
    }

    private fun takePhoto() {
        val capture = imageCapture ?: return
        // The fix arrives asynchronously, so a stamp shows whatever position has reached GPSActual
        // by the time the frame is saved.
        locate()
        // MediaPlayer.create returns null when the sound cannot be prepared; the photo is still
        // taken without it. Each player releases itself when it finishes.
        val player = MediaPlayer.create(this, R.raw.clickphoto)
        if (player != null) {
            setMediaPlayerVolume(player, ZExtension.mediaPlayerVolume)
            player.setOnCompletionListener { it.release() }
            player.start()
        }

        // The in-memory capture hands back an ImageProxy instead of a file, and the callbacks run
        // on the main thread.
        capture.takePicture(ContextCompat.getMainExecutor(this), object : ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                savePhoto(image)
            }

            override fun onError(exception: ImageCaptureException) {
                showSnackBar(getString(R.string.photo_capture_failed), getFontTextSize(), Snackbar.LENGTH_SHORT, numberRow = 2)
            }
        })
    }

    // Turns the frame upright, mirrors a front camera's frame, stamps it and saves it.
    private fun savePhoto(image: ImageProxy) {
        // The time is read once, so the date stamp and the file name agree.
        val now = System.currentTimeMillis()
        val record = currentCamera!!
        val frame = image.toBitmap()
        val matrix = Matrix()
        // A rotation of 90 or 270 swaps the width and height in the bitmap built below.
        matrix.postRotate(image.imageInfo.rotationDegrees.toFloat())
        // The ImageProxy is closed as soon as its bitmap and rotation are read, so CameraX can
        // deliver the next image. The frame bitmap stays usable after that.
        image.close()
        var bitmap = Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, matrix, true)
        // This uses the same name test as bindCamera, so a frame is mirrored exactly when the
        // front selector was used.
        if (record.cameraName == getFrontCameraName()) bitmap = bitmapFlip(bitmap)

        // The stamp lines run top to bottom as date, coordinates and address. A line is added even
        // when its value is still empty.
        val stamps = ArrayList<String>()
        if (record.showDateOnPicture) stamps.add(getDateTextFromTime(now, true))
        if (record.showGPSLoacctionOnPicture) {
            stamps.add(getString(R.string.latitude) + " " + GPSPositionActual.GPSActual.latitude + "  " +
                    getString(R.string.longitude) + " " + GPSPositionActual.GPSActual.longitude)
        }
        if (record.showGPSAddressOnPicture) stamps.add(GPSPositionActual.GPSActual.address)
        // When nothing is to be stamped, the bitmap is saved without a copy.
        if (stamps.isNotEmpty()) bitmap = stampText(bitmap, stamps)

        saveBitmapToExternal(this, bitmap, getFileNameFromTime(PHOTO_NAME, now, true))
    }

    // Writes the lines at the bottom left of the photo, the last one lowest.
    private fun stampText(bitmap: Bitmap, lines: List<String>): Bitmap {
        // The copy is mutable because a Canvas can only draw on a mutable bitmap.
        val stamped = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.YELLOW
        // The text height is a thirtieth of the photo's height; for example, 100 px on a 3000 px
        // photo.
        paint.textSize = stamped.height / 30f
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK)
        val canvas = Canvas(stamped)
        for ((i, line) in lines.withIndex()) {
            // With 100 px text the line pitch is 120 px and the left margin is 50 px. For two
            // lines on a 3000 px photo, the first baseline is at 3000 - 1.5 × 120 = 2820 and the
            // second at 3000 - 0.5 × 120 = 2940.
            canvas.drawText(line, paint.textSize / 2, stamped.height - (lines.size - i - 0.5f) * paint.textSize * 1.2f, paint)
        }
        return stamped
    }

    companion object {
        /**
         * The file-name prefix, combined with the capture time in savePhoto.
         */
        const val PHOTO_NAME = "jphoto"
    }
}
