/*
 * Robolectric tests of MainActivity's zoom buttons, the double-click camera switch and the
 * location stamps. The location client and geocoder are replaced by shadow classes fed from
 * Places. Each test starts the app through launchMain and checks the bound camera or the GPSActual
 * values.
 */
package net.selnevik.jphoto

import android.location.Address
import android.location.Location
import android.os.Looper
import androidx.camera.core.CameraSelector
import java.util.Locale
import net.selnevik.jphoto.data.GPSPositionActual.GPSActual
import net.selnevik.jphoto.stubs.Device
import net.selnevik.jphoto.stubs.Places
import net.selnevik.jphoto.stubs.ShadowLocationServices
import net.selnevik.jphoto.stubs.ShadowPlacesGeocoder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class, ShadowPlacesGeocoder::class])
class CameraControlsTest {
    @Test
    fun zoomStepsWithinTheCameraRange() {
        Device.installCameras()
        val activity = launchMain()
        val zoom = { activity.camera!!.cameraInfo.zoomState.value!!.zoomRatio }

        // The expected ratios fit steps of 0.3, a tenth of a 1 to 4 range: two steps in from 1.0
        // give 1.6, and one step out gives 1.3.
        activity.click(R.id.zoom_in_imageView, 2)
        assertEquals(1.6f, zoom(), 0.001f)
        activity.click(R.id.zoom_out_imageView)
        assertEquals(1.3f, zoom(), 0.001f)
        activity.click(R.id.zoom_out_imageView, 5)
        // Five steps out would pass below 1.0, so the ratio stops at the minimum.
        assertEquals(1f, zoom(), 0.001f)
        activity.click(R.id.zoom_in_imageView, 15)
        // Fifteen steps in stop at the maximum of 4.0.
        assertEquals(4f, zoom(), 0.001f)
    }

    @Test
    fun doubleClickOnThePreviewSwitchesCamera() {
        Device.installCameras()
        val activity = launchMain()
        // The facing is read only after the rebind has set a camera.
        val facing = { idleUntil { activity.camera != null }; activity.camera!!.cameraInfo.lensFacing }

        // Two clicks in one click call reach the listener as a double click.
        activity.click(R.id.preview_view, 2)
        assertEquals(CameraSelector.LENS_FACING_FRONT, facing())
        activity.click(R.id.preview_view, 2)
        assertEquals(CameraSelector.LENS_FACING_BACK, facing())
    }

    @Test
    fun locationFillsTheStampsOnlyWithFineLocation() {
        // Places.fix and Places.known feed the shadowed location client and geocoder, and
        // Places.requests counts the location requests they receive.
        Places.fix = Location("gps").apply { latitude = 59.9139; longitude = 10.7522 }
        Places.known.clear()
        for ((line, lat, lng) in listOf(Triple("Karl Johans gate 1, Oslo", 59.9127, 10.7461), Triple("Bergen", 60.39, 5.32))) {
            Places.known.add(Address(Locale.US).apply { setAddressLine(0, line); latitude = lat; longitude = lng })
        }
        Places.requests = 0
        val refused = launchMain(*emptyArray())
        val request = shadowOf(refused).lastRequestedPermission
        // 0 grants and -1 refuses: camera and storage are granted but fine location is not, so
        // locate makes no request.
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0, -1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, Places.requests)

        launchMain()
        // The address arrives after the coordinates, so the test waits for it.
        idleUntil { GPSActual.address.isNotEmpty() }
        // The coordinates are formatted to six decimals, and the address is the known place nearer
        // the fix.
        assertEquals(listOf("59.913900", "10.752200", "Karl Johans gate 1, Oslo"),
            listOf(GPSActual.latitude, GPSActual.longitude, GPSActual.address))
    }
}
