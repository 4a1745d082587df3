package net.selnevik.jphoto

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button

import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar

import net.selnevik.jphoto.data.ListCameras

/**
 * Launcher and camera screen. It records the granted permissions and the cameras, then shows the
 * preview of the current camera, the one of the first stored record.
 */
class MainActivity : ZExtension() {
    private lateinit var previewView: PreviewView
    private lateinit var appExitButton: Button

    private var cameraProvider: ProcessCameraProvider? = null
    var camera: Camera? = null
        private set
    private var currentCamera: ListCameras? = null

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
        ZExtension.mediaPlayerVolume = getDataMediaVolume(this, MEDIAVOLUME)
        setTablet(isTablet(this))
        setFontTextSize(startBeginSizeMode(this, getFontTextSize()))
        initToolBar()

        previewView = findViewById(R.id.preview_view)
        appExitButton = findViewById(R.id.app_exit_button)
        appExitButton.setTextSize(getFontTextSize() * 0.8f)
        appExitButton.setOnClickListener { exitFromApp() }

        if (!isBackCamera && !isFrontCamera) {
            showAlert02(this, R.string.no_camera_tittle, R.string.no_camera_message, getFontTextSize())
        }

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

            R.id.menu_about -> showAlert02(
                this,
                R.string.alert_about_tittle,
                R.string.alert_about_message,
                getFontTextSize()
            )

            R.id.menu_exit -> exitFromApp()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun startCamera() {
        currentCamera = getCameraRecordsArrayList().firstOrNull() ?: return
        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener({
            cameraProvider = providerFuture.get()
            bindCamera()
        }, ContextCompat.getMainExecutor(this))
    }

    // Binds the preview of the current camera to this activity's lifecycle.
    private fun bindCamera() {
        val record = currentCamera ?: return
        val provider = cameraProvider ?: return
        val selector = if (record.cameraName == getFrontCameraName()) CameraSelector.DEFAULT_FRONT_CAMERA
        else CameraSelector.DEFAULT_BACK_CAMERA
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(previewView.surfaceProvider)

        provider.unbindAll()
        camera = provider.bindToLifecycle(this, selector, preview)
    }
}
