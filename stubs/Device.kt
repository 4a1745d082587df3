/*
 * Stand-ins for the phone's devices under Robolectric: its back and front cameras, registered in
 * Robolectric's CameraManager with the characteristics that the app and CameraX read, and the click
 * sound, registered with Robolectric's media player so that MediaPlayer.create can play it.
 */
package net.selnevik.jphoto.stubs

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Range
import android.util.Size
import net.selnevik.jphoto.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.shadows.util.DataSource

object Device {
    // Output sizes of both cameras, at and below the display size so that CameraX finds a preview size.
    val sizes = listOf(Size(1920, 1080), Size(1280, 960), Size(640, 480), Size(320, 240))

    fun installCameras(back: Boolean = true, front: Boolean = true) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
        if (back) shadowOf(manager).addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK, true, 90))
        if (front) shadowOf(manager).addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT, false, 270))
    }

    fun installClickSound() {
        val app = RuntimeEnvironment.getApplication()
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.clickphoto}"),
            ShadowMediaPlayer.MediaInfo(40, 0)
        )
    }

    /**
     * Unlike a real camera2 device, each camera here reports only these few keys, a LIMITED
     * hardware level, a single 15–30 fps range and the same output sizes for all three formats.
     */
    private fun characteristics(facing: Int, flash: Boolean, orientation: Int): CameraCharacteristics {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = Shadow.extract<ShadowCameraCharacteristics>(characteristics)
        shadow.set(CameraCharacteristics.LENS_FACING, facing)
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash)
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation)
        shadow.set(
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED
        )
        shadow.set(
            CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
            intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE)
        )
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30)))
        shadow.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, Range(1f, 4f))
        // The builder takes HAL formats: 0x21 JPEG (BLOB), 0x22 PRIVATE, 0x23 YUV_420_888.
        val map = StreamConfigurationMapBuilder.newBuilder()
        for (format in 0x21..0x23) for (size in sizes) map.addOutputSize(format, size)
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
        return characteristics
    }
}
