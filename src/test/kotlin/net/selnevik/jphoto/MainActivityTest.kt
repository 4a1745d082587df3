/*
 * Robolectric tests of MainActivity's start: which permissions get stored, what each refusal warns
 * about, which camera is shown, and the camera records that discovery stores or keeps. They use
 * the shared launch helpers and read the results back through initPriviligesList, initCameraList
 * and the bound camera.
 */
package net.selnevik.jphoto

import android.widget.TextView
import androidx.camera.core.CameraSelector
import net.selnevik.jphoto.stubs.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startRecordsGrantedPermissionsAndShowsBackCameraPreview() {
        Device.installCameras()
        val activity = launchMain()

        // All three permissions were granted, and that is what was stored.
        assertEquals(ListPriviliges(true, true, true), activity.initPriviligesList())
        assertEquals(CameraSelector.LENS_FACING_BACK, activity.camera!!.cameraInfo.lensFacing)
    }

    @Test
    fun refusedPermissionsAreStoredAndWarnedOf() {
        Device.installCameras()
        // -1 and 0 are Android's denied and granted results.
        val denied = IntArray(3) { -1 }
        for ((grant, warning) in listOf(
            denied to R.string.permissions_not_granted,
            intArrayOf(0, -1, -1) to R.string.permissions_not_write
        )) {
            // Nothing is granted at launch, so launchMain does not wait for CameraX and the
            // permission request stays open to be answered below.
            val activity = launchMain(*emptyArray())
            val request = shadowOf(activity).lastRequestedPermission
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grant)
            // With the camera granted, its preview starts.
            assertEquals(grant[0] == 0, idleUntil(2) { activity.camera != null })

            // Storage and location are refused in both rounds; only the camera differs.
            assertEquals(ListPriviliges(grant[0] == 0, false, false), activity.initPriviligesList())
            // A refused camera warns of missing permissions; a granted camera without storage
            // warns only about writing.
            assertEquals(app.getString(warning), snackbarText(activity))
        }
    }

    @Test
    fun discoveryRecordsBothCamerasAndKeepsStoredSettings() {
        Device.installCameras()
        // Nothing is stored yet, so the first start records what it discovers.
        val first = launchMain().initCameraList()

        assertEquals(listOf("BACK CAMERA", "FRONT CAMERA"), first.map { it.cameraName })
        // density is the device's sizes joined with colons.
        assertEquals(Device.sizes.joinToString(":"), first[0].density)
        // The back camera has a flash, set to auto (0); the front camera has none and is set to
        // off (2).
        assertEquals(true to 0, first[0].hasFlashUnit to first[0].flashLamp)
        assertEquals(false to 2, first[1].hasFlashUnit to first[1].flashLamp)

        // A stored front record with its own settings comes first: it stays, and its camera is shown.
        val front = first[1].copy(densityId = 2, showDateOnPicture = false)
        // The edited front record is stored first, which makes it the current camera.
        storeCameras(front, first[0])
        val activity = launchMain()

        assertEquals(listOf(front, first[0]), activity.initCameraList())
        assertEquals(CameraSelector.LENS_FACING_FRONT, activity.camera!!.cameraInfo.lensFacing)
    }

    @Test
    fun noCameraShowsTheDialog() {
        // No cameras are installed here, so neither camera is found.
        launchMain()
        val dialog = ShadowDialog.getLatestDialog()

        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.no_camera_tittle),
            dialog.findViewById<TextView>(R.id.about_info_tittle).text.toString())
        assertEquals(app.getString(R.string.no_camera_message),
            dialog.findViewById<TextView>(R.id.about_info_message).text.toString())
    }
}
