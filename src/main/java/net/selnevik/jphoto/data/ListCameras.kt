package net.selnevik.jphoto.data

/**
 * Klasa przechowwująca wszystkie parametry aktualnej lub nowej kamery
 *
 */
data class ListCameras(
    val cameraName: String,
    val densityId: Int,
    val density: String,
    val hasFlashUnit: Boolean,
    val flashLamp: Int,
    val format16_9: Boolean,
    val maximizeQuality: Boolean,
    val showDateOnPicture: Boolean,
    val showGPSLoacctionOnPicture: Boolean,
    val showGPSAddressOnPicture: Boolean,
    val autoPhotoOn: Boolean,
    val autoPhotoHowManyIndex: Int,
    val autoPhotoHowManyValue: Int,
    val autoPhotoTimeIndex: Int,
    val autoPhotoTimeValue: Int,
)
