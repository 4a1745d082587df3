/*
 * Stand-in for the camera's image. Under Robolectric CameraX binds but delivers no frame, so this
 * shadow of ImageCapture answers takePicture on the given executor with a JPEG frame made from
 * [ShadowImageCapture.frame], or with a capture error while no frame is set.
 */
package net.selnevik.jphoto.stubs

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(ImageCapture::class)
class ShadowImageCapture {
    companion object {
        var frame: Bitmap? = null
        var rotationDegrees = 0
        var pictures = 0
    }

    /**
     * Unlike CameraX's takePicture, this one ignores the flash and capture modes and needs no
     * bound camera; the frame is read at the call, but the rotation only when the executor runs
     * the task.
     */
    @Implementation
    fun takePicture(executor: Executor, callback: ImageCapture.OnImageCapturedCallback) {
        pictures++
        val bitmap = frame
        executor.execute {
            if (bitmap == null) {
                callback.onError(ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, "no frame", null))
            } else {
                callback.onCaptureSuccess(JpegFrame(bitmap, rotationDegrees))
            }
        }
    }
}

class JpegFrame(bitmap: Bitmap, private val rotation: Int) : ImageProxy {
    private val w = bitmap.width
    private val h = bitmap.height
    private val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
    private var crop = Rect(0, 0, w, h)

    override fun close() {}
    override fun getCropRect() = crop
    override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, w, h) }
    override fun getFormat() = ImageFormat.JPEG
    override fun getHeight() = h
    override fun getWidth() = w
    override fun getImage(): Image? = null
    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
        override fun getRowStride() = 0
        override fun getPixelStride() = 0
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
    })
    override fun getImageInfo(): ImageInfo = object : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp() = 0L
        override fun getRotationDegrees() = rotation
        override fun populateExifData(exifBuilder: ExifData.Builder) {}
    }
}
