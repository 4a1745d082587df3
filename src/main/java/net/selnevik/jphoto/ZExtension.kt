/*
 * Provides an open base activity with helpers that its subclasses share: toolbar and system-bar
 * setup, JSON storage of camera and permission records plus a media volume in the default shared
 * preferences, camera discovery through the camera2 service, MediaStore image saving, timestamp
 * formatting, dialogs, snackbars and screen-based font sizing. Camera state flows from
 * checkCameraList, which reads each camera's JPEG sizes and flash flag, reconciles them with
 * cameraRecordsArrayList and writes that list back. initCameraList and convertToArrayList read the
 * stored data out again. The fontTextSize field sizes the save snackbars and the alert dialog
 * texts, while companion fields hold preference keys and values shared by every instance.
 */
package net.selnevik.jphoto

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Typeface
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.MediaPlayer
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.DisplayMetrics
import android.util.Size
import android.view.Display
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.get
import androidx.preference.PreferenceManager

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Calendar

import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.system.exitProcess

import net.selnevik.jphoto.data.ListCameras

/**
 * Open so that screen activities can extend it and call these helpers on themselves; it keeps
 * per-instance camera and display state that the methods below fill in.
 */
open class ZExtension  : AppCompatActivity() {
    var orientation : Int = Configuration.ORIENTATION_PORTRAIT
    /**
     * Set to true by checkCameraList when it finds a camera with the matching lens facing;
     * checkCameraList never sets them back to false.
     */
    var isBackCamera : Boolean = false
    var isFrontCamera : Boolean = false

    /**
     * Flash availability of the last back or front camera that checkCameraList examined, used when
     * it builds a new camera record.
     */
    private var backCameraHaveFlash : Boolean = false
    private var frontCameraHaveFlash : Boolean = false

    /**
     * JPEG output sizes of the last back or front camera examined; a later camera with the same
     * facing replaces the earlier list.
     */
    private var backCameraImageDimensionLists : ArrayList<Size> = ArrayList<Size>()
    private var frontCameraImageDimensionLists : ArrayList<Size> = ArrayList<Size>()

    /**
     * Record names used as keys: checkCameraName and removeCameraName match ListCameras entries
     * against these exact strings.
     */
    private val backCameraName = "BACK CAMERA"
    private val frontCameraName = "FRONT CAMERA"

    /**
     * The list that checkCameraList reconciles and saves under DATA_CAMERA_LIST_NAME.
     */
    private var cameraRecordsArrayList : ArrayList<ListCameras> = ArrayList<ListCameras>()
    private var priviligesRecords = ListPriviliges()

    private var isTablet:Boolean =  false


    /**
     * Default text size; startBeginSizeMode computes a replacement, and showAlert and the save
     * snackbars read this field.
     */
    private var fontTextSize : Float  = 24f

    // Accessors in the form the subclasses call them.
    fun getBackCameraImageDimensionLists() = backCameraImageDimensionLists
    /**
     * The setters swap in the caller's list reference rather than copying its contents.
     */
    fun setBackCameraImageDimensionLists(sizes: ArrayList<Size>) { backCameraImageDimensionLists = sizes }
    fun getFrontCameraImageDimensionLists() = frontCameraImageDimensionLists
    fun setFrontCameraImageDimensionLists(sizes: ArrayList<Size>) { frontCameraImageDimensionLists = sizes }
    fun getBackCameraName() = backCameraName
    fun getFrontCameraName() = frontCameraName
    fun getCameraRecordsArrayList() = cameraRecordsArrayList
    fun setCameraRecordsArrayList(records: ArrayList<ListCameras>) { cameraRecordsArrayList = records }
    fun getPriviligesRecords() = priviligesRecords
    fun setPriviligesRecords(records: ListPriviliges) { priviligesRecords = records }
    /**
     * Only sets the field; the isTablet(context) function below works from the configuration and
     * does not read it.
     */
    fun setTablet(tablet: Boolean) { isTablet = tablet }
    fun getFontTextSize() = fontTextSize
    fun setFontTextSize(size: Float) { fontTextSize = size }


    /**
     * Assigned only by initToolBar; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toolbar : Toolbar


    //*******************************************************

    companion object {

        /**
         * Keys in the default shared preferences: one for the camera list JSON, one for the
         * ListPriviliges JSON and one for the media volume float.
         */
        const val DATA_CAMERA_LIST_NAME = "DATA_CAMERA_LIST_NAME"
        const val DATA_PERMISION_LIST_NAME = "DATA_PERMISION_LIST_NAME"
        const val MEDIAVOLUME = "MEDIAVOLUME"


        /**
         * Real display size in pixels, overwritten each time getScreenSizeInches runs.
         */
        var screenSize: Point = Point(0, 0)

        /**
         * A percentage on a 0 to 100 scale, because setMediaPlayerVolume divides by 100; it lives
         * in the companion, so all activities see the same value.
         */
        var mediaPlayerVolume: Float = 25f

    }

    //*******************************************************

    // Para la  ToolBar **************************

     fun initToolBar(backPress : Boolean = false) {
        // Needs a content view that contains R.id.toolbar, so setContentView must run before this
        // call.
        toolbar = findViewById(R.id.toolbar)
        // Cleared so that the action bar shows no activity label.
        toolbar.setTitle("")

        if (backPress) {
            // Only draws the back icon; handling the press is left to the subclass.
            toolbar.navigationIcon  = ContextCompat.getDrawable(this, R.drawable.ic_back)
        }

        toolbar.overflowIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu)

        // Registering the toolbar as the support action bar is what makes onCreateOptionsMenu fill
        // it.
        setSupportActionBar(toolbar)
    }

    //---------------------------------------------------------------

    fun hideNavigationBar(mWindow : Window) {
        // Letting content draw behind the bars keeps the layout from shifting when the bars hide.
        WindowCompat.setDecorFitsSystemWindows(mWindow, false)
        val windowInsetsController =
            WindowInsetsControllerCompat(mWindow, mWindow.decorView.findViewById(android.R.id.content) )

        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        // The bars stay hidden; a swipe from the edge shows them for a moment before they hide
        // again.
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }


    //---------------------------------------------------------------------

    // SHARE PREFERENCES ****************************************

    // -----------------------------------------------------
    // PRIVILIGES *************************************************
    // -----------------------------------------------------

    fun saveDataPriviligesLists(context: Context, variable: String, listObject: ListPriviliges) {

        // Serializes the object with Gson into one string under variable; apply() commits in
        // memory at once and writes to disk in the background.
        val sharedPrefer = PreferenceManager.getDefaultSharedPreferences(context)
        val objectGson = Gson()

        try {
            // An OutOfMemoryError during serialization is swallowed, so the previously stored
            // value stays in place.
            sharedPrefer.edit().putString(variable, objectGson.toJson(listObject)).apply()

        } catch (ooe: OutOfMemoryError) {
        }

    }


    // -----------------------------------------------------

    private fun getDataListPriviliges(context: Context, variable: String): ListPriviliges {
        val sharedPrefer = PreferenceManager.getDefaultSharedPreferences(context)
        var previligesList = ListPriviliges()

        // When nothing is stored under the key, the default is the toString of a fresh
        // ListPriviliges, which fromJson then has to parse.
        val todosJSON = sharedPrefer.getString(variable, previligesList.toString())

        val objectGson = Gson()

        try {
            // If parsing throws either caught exception, previligesList keeps the fresh default
            // instance created above.
            previligesList = objectGson.fromJson<ListPriviliges>(todosJSON, ListPriviliges::class.java)

        } catch (e: IllegalStateException) {
        } catch (jse: JsonSyntaxException) {

        }

        return previligesList
    }

    // -----------------------------------------------------
    // CAMERAS *************************************************
    // -----------------------------------------------------

    fun saveDataCameraLists(context: Context, variable: String, listObject: ArrayList<ListCameras>) {

        val sharedPrefer = PreferenceManager.getDefaultSharedPreferences(context)
        val objectGson = Gson()

        try {
            // Uses the same storage scheme as the privileges list: a Gson JSON string under the
            // given key, written in the background.
            sharedPrefer.edit().putString(variable, objectGson.toJson(listObject)).apply()

        } catch (ooe: OutOfMemoryError) {
        }

    }

    // -----------------------------------------------------

    private fun getDataListCameras(context: Context, variable: String):  ArrayList<ListCameras>? {

        val sharedPrefer = PreferenceManager.getDefaultSharedPreferences(context)
        var cameraList: ArrayList<ListCameras>? = ArrayList<ListCameras>()
        // An empty ArrayList prints as "[]", so a missing key parses to an empty list.
        val todosJSON = sharedPrefer.getString(variable, cameraList.toString())

        val objectGson = Gson()
        // The anonymous TypeToken subclass keeps the ArrayList<ListCameras> type argument that
        // erasure would otherwise drop, so Gson builds ListCameras elements.
        cameraList = objectGson.fromJson(todosJSON, object : TypeToken<ArrayList<ListCameras>>() {

        }.type)

        return cameraList
    }


    // MEDIAVOLUME ********************************************

       fun saveDataMediaVolume(context: Context, variable: String, volume : Float) {
        val sharedPrefer = PreferenceManager.getDefaultSharedPreferences(context)


        try {
            // Stored as a raw float; getDataMediaVolume reads it back with the same key.
            sharedPrefer.edit().putFloat(variable, volume).apply()

        } catch (ooe: OutOfMemoryError) {

        }

    }

    // -----------------------------------------------------

     fun getDataMediaVolume(context: Context, variable: String): Float {
        val sharedPrefer = PreferenceManager.getDefaultSharedPreferences(context)

        // Returns 10 when no volume was ever saved under the key.
        return sharedPrefer.getFloat(variable, 10f)
    }

    //---------------------------------------------------------------------

    fun initPriviligesList(): ListPriviliges {
         // Reads the DATA_PERMISION_LIST_NAME key from this activity's default preferences.
         return getDataListPriviliges( this, DATA_PERMISION_LIST_NAME)
    }

    // Camera List -------------------------------------------------

    fun initCameraList(): ArrayList<ListCameras>  {
        // Substitutes an empty list when Gson returns null.
        return (getDataListCameras(this, DATA_CAMERA_LIST_NAME)) ?: ArrayList<ListCameras>()
    }

    //---------------------------------------------------------------------

    // CHECK CAMERA **************************************************************


   fun checkCameraList(activity: Activity) {
        // Recording current back camera and front camera format defenition in to the cameraRecordsArrayList

       val manager : CameraManager = activity.getSystemService(Context.CAMERA_SERVICE)as CameraManager

       // The first CameraAccessException stops the scan; flags and lists found so far stay, and
       // the reconciliation below still runs and saves.
       try {
            for (cameraId in manager.cameraIdList) {
                val cameraCharacteristics: CameraCharacteristics = manager.getCameraCharacteristics(cameraId)
                val streamMap : StreamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
                val  outSizeTemp : ArrayList<Size> = ArrayList()

                // Collects only JPEG output sizes, in the order the stream map reports them.
                for (sizeTemp in streamMap.getOutputSizes(ImageFormat.JPEG)) {
                    outSizeTemp.add(sizeTemp)

                }

                val flashAvailable : Boolean? =
                    cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)

                // If the camera is locked to a defined facing direction, identify the camera

                val facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)

                // Cameras with any other facing value are read but not recorded.
                when (facing) {
                    CameraCharacteristics.LENS_FACING_BACK -> {
                        isBackCamera = true
                        backCameraImageDimensionLists = outSizeTemp
                        backCameraHaveFlash = flashAvailable!!
                    }

                    CameraCharacteristics.LENS_FACING_FRONT -> {
                        isFrontCamera = true
                        frontCameraImageDimensionLists = outSizeTemp
                        frontCameraHaveFlash = flashAvailable!!
                    }

                }


            }

        } catch (e: CameraAccessException) {

        }

        // These checks read cameraRecordsArrayList as it stands, so the stored list must be loaded
        // into it first, for example with setCameraRecordsArrayList(initCameraList()). With an
        // empty list every camera is added afresh, and the save below replaces what was stored.
        val flagBackExistInList: Boolean = checkCameraName(backCameraName)
        val flagFrontExistInList: Boolean = checkCameraName(frontCameraName)


        if (isBackCamera) {
            // An existing record is kept as it is, so its stored sizes and settings are not
            // refreshed from the hardware.
            if (!flagBackExistInList) {
                // Sizes are stored as "WxH" entries joined by ":", for example
                // "4000x3000:1920x1080", the format convertToArrayList reads back.
                val cameraRecord = ListCameras(backCameraName, 0,
                    backCameraImageDimensionLists.joinToString(":"),
                    backCameraHaveFlash,
                    if (backCameraHaveFlash) 0 else 2,
                    false, true, true, false, false,false,
                    5, 5, 5, 5)

                cameraRecordsArrayList.add(cameraRecord)

            }

        } else {
            // A stored record for a camera that was not found this time is dropped.
            if (flagBackExistInList) {
                removeCameraName(backCameraName)

            }

        }

        if (isFrontCamera) {
            if (!flagFrontExistInList) {
                val cameraRecord = ListCameras(frontCameraName, 0,
                    frontCameraImageDimensionLists.joinToString(":"),
                    frontCameraHaveFlash,
                    if (frontCameraHaveFlash) 0 else 2,
                    false,  true, true, false, false,false,
                    5, 5, 5,5)

                cameraRecordsArrayList.add(cameraRecord)

            }

        } else {
            if (flagFrontExistInList) {
                removeCameraName(frontCameraName)

            }

        }

        // Saves the reconciled list on every call, whether or not anything changed.
        saveDataCameraLists(this, DATA_CAMERA_LIST_NAME, cameraRecordsArrayList)

    }

    //-----------------------------------------------------------------

    private fun checkCameraName(aNameCamera: String): Boolean {
        var repeat = 0

        // Counts every match, so duplicate names still report true.
        for (camera in cameraRecordsArrayList) {
            if  (camera.cameraName == aNameCamera) {
                repeat++

            }

        }

        return (repeat > 0)

    }

    //-----------------------------------------------------------------

    private fun removeCameraName ( aCameraName : String)  {
       // Builds a new list from every entry whose name differs, then swaps it in. All records with
       // that name go at once, and anyone holding the old list reference still sees the old
       // contents.
       val oldListCameras = ArrayList<ListCameras>()

        val cameraSize = cameraRecordsArrayList.size

        if (cameraSize > 0) {
            // With a size of 0, the guard above skips this loop.
            for (i in 0..(cameraSize - 1)) {
                val oldCamera = cameraRecordsArrayList[i]

                if (oldCamera.cameraName != aCameraName) {
                    oldListCameras.add(oldCamera)

                }

            }

        }


        cameraRecordsArrayList = oldListCameras


    }

    //-----------------------------------------------------------------

    fun convertToArrayList(density: String): ArrayList<Size> {

        val sizeList: ArrayList<Size> = ArrayList()
        var chunkString: List<String>

        // Example: "4000x3000:1920x1080" splits into two entries and yields Size(4000, 3000) and
        // then Size(1920, 1080).
        val dimensionStrings: ArrayList<String> = ArrayList(density.split(":"))

        for (stringTemp in dimensionStrings) {
            var a = 0
            var b = 0
            chunkString = stringTemp.split("x")

            // An entry that does not split into exactly two parts, such as "4000", becomes Size(0,
            // 0); a part that is not an integer makes toInt throw NumberFormatException.
            if (chunkString.size == 2) {
                a = chunkString[0].toInt()
                b = chunkString[1].toInt()

            }

            sizeList.add(Size(a, b))
        }

        return sizeList

    }


    // ON CREATE OPTIONS MENU **********************************************

    fun zCreateOptionsMenu(menuRes : Int, menu : Menu){
        // Inflates into the given menu; subclasses call this from onCreateOptionsMenu.
        menuInflater.inflate( menuRes, menu )

        // Rescales only top-level items; items inside submenus keep their normal size.
        for ( i in 0..menu.size() - 1) {
            val item: MenuItem = menu.getItem(i)

            val title = SpannableString(item.title.toString())

            // Enlarges the whole title to 1.7 times the theme size, so a 16sp title becomes about
            // 27sp.
            title.setSpan(RelativeSizeSpan(1.7f), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            item.title = title

        }

    }


    // Snackbar *******************************************************************************

    fun showSnackBar(
        message: String,
        fontSize: Float,
        howLong: Int,
        textColor: Int = Color.WHITE,
        backGroundColor: Int = Color.BLUE,
        numberRow: Int = 1
    ) {
        // Anchors the snackbar to the first child of the content frame, so the activity's layout
        // root must be a ViewGroup or the cast throws ClassCastException.
        val internalSnackBar  = Snackbar.make(
            (findViewById<View>(android.R.id.content)
                    as ViewGroup).getChildAt(0) as ViewGroup,
            message,
            howLong
        )

        // Looks up the message view by the Material library's id so that its style can be changed
        // after make().
        val textView = internalSnackBar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)

        // The textSize setter takes scaled pixels.
        textView.textSize = fontSize
        textView.setTypeface(textView.typeface, Typeface.BOLD)
        textView.setTextColor(textColor)
        textView.setBackgroundColor(backGroundColor)
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        // Lines past numberRow are cut off, so long messages need a higher count; the save
        // messages pass 2.
        textView.maxLines = numberRow

        internalSnackBar.show()
    }


    //Bitmap *********************************************************************************

   fun bitmapFlip( bInput  : Bitmap) : Bitmap {

        val matrix = Matrix()
        // Scaling x by -1 mirrors the image left to right; createBitmap then places the result
        // back within the source bounds.
        matrix.preScale(-1F, 1F)

        // Returns a new bitmap of the same width and height with filtering on; the input bitmap is
        // not modified.
        return Bitmap.createBitmap(
            bInput, 0, 0,
            bInput.width, bInput.height, matrix, true)

    }

    //----------------------------------------------------------------------

    fun saveBitmapToExternal(context: Context, bitmap: Bitmap, fileName: String,
                                      extension: String = "image/jpeg",
                                      compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
                                      qualityCompress: Int = 100
    ) {

        // One timestamp in milliseconds feeds both date columns, which take seconds: 1500000000000
        // ms becomes 1500000000.
        val currentTimeInMillis = System.currentTimeMillis()

        // On API 29 and up the image is saved through MediaStore with a relative path; older
        // versions write a file directly and then register it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val imageCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            val relativePath = Environment.DIRECTORY_DCIM + "/jphoto"
            val directory = File(relativePath)

            if (!directory.exists()){
                directory.mkdirs()
            }

            // IS_PENDING set to 1 hides the entry from other apps while its bytes are still being
            // written.
            val contentValues: ContentValues = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, extension)
                put(MediaStore.Images.Media.DATE_ADDED, currentTimeInMillis / 1000)
                put(MediaStore.Images.Media.DATE_MODIFIED, currentTimeInMillis / 1000)
                put(MediaStore.Images.Media.SIZE, bitmap.byteCount)
                put(MediaStore.Images.Media.WIDTH, bitmap.width)
                put(MediaStore.Images.Media.HEIGHT, bitmap.height)
                put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
                put(MediaStore.Images.Media.IS_PENDING, 1)

            }

            val uri = context.contentResolver.insert(imageCollection, contentValues)

            // use closes the stream whether compress succeeds or throws, and flagCompress is
            // compress's own result.
            val flagCompress: Boolean = context.contentResolver.openOutputStream(uri!!, "w").use { outputStream ->
                bitmap.compress(compressFormat, qualityCompress, outputStream!!)

            }

            if (flagCompress) {
                showSnackBar(resources.getString(R.string.photo_done), fontTextSize,  Snackbar.LENGTH_SHORT, numberRow = 2)

                // Clear the pending flag so the image becomes visible to other apps
                contentValues.clear()
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                context.contentResolver.update(uri, contentValues, null, null)


            } else {
                // After a failed compress the pending row is deleted, so no empty entry is left in
                // the gallery.
                context.contentResolver.delete(uri, null, null)

                showSnackBar(resources.getString(R.string.photo_add_error), fontTextSize,  Snackbar.LENGTH_SHORT, numberRow = 2)

            }

            // ******************   FOR SDK VERSION SMALLER THAN 29 ***********************************************************
        } else {
            // A path under the shared storage root, which on these versions needs the storage
            // write permission.
            val directory = File(Environment.getExternalStorageDirectory().toString() + "/DCIM/jphoto")

            if (!directory.exists()) {
                directory.mkdirs()

            }

            val imageFile = File(directory, fileName)

            // saveImageToStream closes the stream itself after compressing.
            val flagStream = saveImageToStream(bitmap, FileOutputStream(imageFile), compressFormat, qualityCompress)

            if (flagStream) {

                val contentValues: ContentValues = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.Media.MIME_TYPE, extension)
                    put(MediaStore.Images.Media.DATE_ADDED, currentTimeInMillis / 1000)
                    put(MediaStore.Images.Media.DATE_MODIFIED, currentTimeInMillis / 1000)
                    put(MediaStore.Images.Media.SIZE, bitmap.byteCount)
                    put(MediaStore.Images.Media.WIDTH, bitmap.width)
                    put(MediaStore.Images.Media.HEIGHT, bitmap.height)
                    // The DATA column points the MediaStore entry at the file already written, so
                    // the gallery can find it.
                    put(MediaStore.Images.Media.DATA, imageFile.absolutePath)

                }

                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

                showSnackBar(resources.getString(R.string.photo_done), fontTextSize,  Snackbar.LENGTH_SHORT, numberRow = 2)

            } else {
                // Removes any partial file left by a failed write.
                if (imageFile.exists()) {
                    imageFile.delete()

                }

                showSnackBar(resources.getString(R.string.photo_add_error), fontTextSize,  Snackbar.LENGTH_SHORT, numberRow = 2)

            }


        }

    }


    // ******************   FOR SDK VERSION SMALLER THAN 29 ***********************************************************


     private fun saveImageToStream(bitmap: Bitmap, outputStream: OutputStream?,
                                   compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
                                   qualityCompress: Int = 100
    ): Boolean {

        var flagCompress = false

        if (outputStream != null) {
            try {
                // The compress result is captured before close, so an exception from close still
                // returns that result; an exception from compress leaves false.
                flagCompress = bitmap.compress(compressFormat, qualityCompress, outputStream)
                outputStream.close()

            } catch (e: Exception) {

            }

        } else {
            flagCompress = false

        }


        return flagCompress
    }

    //------------------------------------------------------------------

    fun getDateTextFromTime(dateInMillis: Long, showSecond: Boolean = false): String {

        // Uses the default time zone and locale, so the same millis can show a different time on
        // another device.
        val calendar = Calendar.getInstance()

        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.timeInMillis = dateInMillis

        val year = calendar.get(Calendar.YEAR)


        // Calendar months count from 0, hence the +1; index 0 prints as "01".
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DATE)

        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)

        var dayName = StringBuilder()

        dayName.append("$year/")

        // Each field below 10 gets a leading zero, giving "yyyy/MM/dd HH:mm"; an hour of 9 and a
        // minute of 5 print as " 09:05".
        if (month < 10) {
            dayName.append("0$month")
        } else {
            dayName.append("$month")
        }


        if (day < 10) {
            dayName.append("/0$day")
        } else {
            dayName.append("/$day")
        }


        if (hour < 10) {
            dayName.append(" 0$hour")
        } else {
            dayName.append(" $hour")
        }


        if (minute < 10) {
            dayName.append(":0$minute")
        } else {
            dayName.append(":$minute")
        }


        // Appends seconds as ":ss" only when showSecond is true.
        if (second < 10) {
            if (showSecond) {
                dayName.append(":0$second")
            }
        } else {
            if (showSecond) {
                  dayName.append(":$second")
            }

        }


        return dayName.toString()

    }


    //------------------------------------------------------------------

    fun getFileNameFromTime(nameFile : String, dateInMillis: Long, showSecond: Boolean = false): String {

        val calendar = Calendar.getInstance()

        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.timeInMillis = dateInMillis

        val year = calendar.get(Calendar.YEAR)


        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DATE)

        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)

        var dayNameStringBuilder = StringBuilder()

        // Follows the same field logic as getDateTextFromTime but uses "_" as every separator, so
        // the result holds no "/" or ":".
        dayNameStringBuilder.append("$year" + "_")

        if (month < 10) {
            dayNameStringBuilder.append("0$month")
        } else {
            dayNameStringBuilder.append("$month")
        }


        if (day < 10) {
            dayNameStringBuilder.append("_0$day")
        } else {
            dayNameStringBuilder.append("_$day")
        }


        if (hour < 10) {
            dayNameStringBuilder.append("_0$hour")
        } else {
            dayNameStringBuilder.append("_$hour")
        }


        if (minute < 10) {
            dayNameStringBuilder.append("_0$minute")
        } else {
            dayNameStringBuilder.append("_$minute")
        }


        if (second < 10) {
            if (showSecond) {
                dayNameStringBuilder.append("_0$second")
            }
        } else {
            if (showSecond) {
                dayNameStringBuilder.append("_$second")
            }

        }

        // Example: with nameFile "IMG" and showSecond false the result is
        // "IMG_yyyy_MM_dd_HH_mm.jpg", with every field after the year padded to two digits.
        return nameFile + "_" + dayNameStringBuilder.toString() + ".jpg"

    }

    //----------------------------------------------------------------------------------

    // Radiogroup ******************************************

    fun radioGroupONOff(radioGroup: RadioGroup, onOff: Boolean) {

        // Toggles only direct children; the group's own enabled state is not changed.
        for (i in 0 until radioGroup.childCount) {
            radioGroup[i].setEnabled(onOff)

        }

    }

    // Exit from app **********************************

    fun exitFromApp() :Boolean {

        // Finishes this activity and every activity below it in the same task, then exitProcess
        // ends the process, so the function never returns a Boolean.
        this.finishAffinity()
        exitProcess(0)

    }

    //Media player *********************************

    fun setMediaPlayerVolume ( mediaPlayer : MediaPlayer ,  volumeInput : Float){

        // Converts a 0 to 100 percentage to MediaPlayer's 0 to 1 scale, so 25 becomes 0.25; the
        // same value goes to the left and right channels.
        val volumeUnit = volumeInput / 100f

        mediaPlayer.setVolume(volumeUnit, volumeUnit)

    }

   /**
    * title and message are string resource ids placed into the two text views of the custom
    * layout.
    */
   fun showAlert(context: Context, title: Int, message: Int, fontSize: Float) {

        // Not cancelable, so only the OK button, which calls cancel, closes the dialog.
        val dialog: AlertDialog = AlertDialog.Builder(context)
            .setCancelable(false)

            .setView(R.layout.alert_dialogview)

            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog?.cancel()
            }
            .create()

       // Hides the bars before show so that they are already gone when the dialog window appears.
       hideNavigationBar(dialog.window!!)


        dialog.show()
        dialog.window!!.clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE )

        // getButton and the findViewById calls below work only after show() has built the dialog's
        // views. The button uses fontSize, while both text views use the fontTextSize field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(fontSize)

        // R.layout.alert_dialogview must contain both ids; otherwise the null result cannot be
        // assigned to the non-null TextView.
        val titleTextView: TextView = dialog.findViewById(R.id.about_info_tittle)
        titleTextView.setTextSize(fontTextSize)
        titleTextView.setText(title)
        titleTextView.setGravity(Gravity.CENTER)

        val messageTextView: TextView = dialog.findViewById(R.id.about_info_message)
        messageTextView.setTextSize(fontTextSize)
        messageTextView.setText(message)
        messageTextView.setLinkTextColor(Color.BLUE)
        messageTextView.setGravity(Gravity.CENTER)

    }
    //----------------------------------------------------------------------------------

    fun isTablet (context : Context) : Boolean {
        // True for the large and xlarge size buckets, false for small and normal.
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE

    }

    //----------------------------------------------------------------------------------

    private fun getScreenSizeInches( activity : Activity): Double {
        val wm = activity.windowManager
        val display : Display  = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display!!
        } else {
            wm.defaultDisplay

        }

        val metrics = DisplayMetrics()
        display.getRealMetrics(metrics)

        var realWidth: Int = metrics.widthPixels
        var realHeight: Int = metrics.heightPixels

        try {
            val realSize = Point()
            // Calls the getRealSize method through reflection; if that fails, the getRealMetrics
            // values read above are kept.
            Display::class.java.getMethod("getRealSize", Point::class.java).invoke(display, realSize)
            realWidth = realSize.x
            realHeight = realSize.y
        } catch (e: Exception) {
        }

        // Side effect: every call stores the pixel size in the companion's screenSize.
        screenSize = Point(realWidth, realHeight)


        val dm = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display!!.getRealMetrics(dm)
        } else {
            activity.windowManager.defaultDisplay.getRealMetrics(dm)
        }
        // Computes the diagonal in inches from the pixel size and the physical dots per inch. For
        // 1080x2400 at 400 dpi on both axes, the sides are 2.7 and 6.0 inches, and sqrt(7.29 + 36)
        // is about 6.58.
        val x = (realWidth / dm.xdpi).toDouble().pow(2.0)
        val y = (realHeight / dm.ydpi).toDouble().pow(2.0)
        return sqrt(x + y)

    }

    //----------------------------------------------------------------------------------

      fun startBeginSizeMode(activity : Activity, aFontTextSize : Float) : Float{

        val wm = activity.windowManager
        val display : Display  = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display!!
        } else {
            wm.defaultDisplay

        }

        var width = 0

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Uses the window bounds on API 30 and up and the display width before that, both in
            // pixels; only the phone branch reads this value.
            width  =  activity.windowManager.currentWindowMetrics.bounds.width()

        } else {
           width = display.width

        }

        var fontSize : Float  = aFontTextSize

        val inchesSize : Double = getScreenSizeInches(this)

        // Tablets choose a size from one-inch diagonal bands, so an 8.5 inch screen gives 40.
        if (isTablet(this)) {

            if (inchesSize < 7){
                fontSize = 28f
            } else if ((inchesSize >= 7) && (inchesSize <8) ) {
                fontSize = 34f
            } else if ((inchesSize >=8) && (inchesSize < 9)) {
                fontSize = 40f
            } else if ((inchesSize >=9) && (inchesSize < 10)) {
                fontSize = 46f
            } else if (inchesSize >= 10) {
                fontSize = 52f
            }

        } else{
            // Phones choose a size by width in pixels, so a width of 720 gives 18 and a width of
            // 1440 gives 30.
            if (width < 320) {
                fontSize = 12f
            } else if ((320<= width) && (width < 769)) {
                fontSize = 18f
            } else if ((768<= width) && (width < 1080)) {
                fontSize = 24f
            } else {
                fontSize = 30f
            }


        }

        // The result is only returned; fontTextSize changes only if the caller passes it to
        // setFontTextSize.
        return fontSize

    }


}
