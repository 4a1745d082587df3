/*
 * Robolectric tests of OptionsActivity: how a stored camera record fills the form, how edits and
 * the click volume are saved, the error shown when no camera is stored, and the menus that move
 * between screens. Records are written with storeCameras before each activity is built, and the
 * saved result is read back with initCameraList and the preferences.
 */
package net.selnevik.jphoto

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceManager
import com.google.android.material.slider.Slider
import com.google.gson.Gson
import net.selnevik.jphoto.data.ListCameras
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OptionsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Three sizes with the second chosen, a flash unit set to on, and auto photo switched on with
     * its own count and time settings.
     */
    private val back = ListCameras("BACK CAMERA", 1, "1920x1080:1280x960:640x480", true, 1, false, true, true,
        true, false, true, 2, 3, 0, 1)
    // A camera with a single size: its size string has no colon.
    private val front = ListCameras("FRONT CAMERA", 0, "640x480", false, 2, false, false, false,
        false, false, false, 9, 10, 9, 10)

    /**
     * Stores the records and an all-granted permission record before the activity is built.
     * idleUntil with a condition that is already true runs the main looper just once.
     */
    private fun openOptions(vararg records: ListCameras): OptionsActivity {
        storeCameras(*records)
        prefs.edit().putString(ZExtension.DATA_PERMISION_LIST_NAME, Gson().toJson(ListPriviliges(true, true, true))).commit()
        val activity = Robolectric.buildActivity(OptionsActivity::class.java).setup().get()
        idleUntil { true }
        return activity
    }

    private fun OptionsActivity.switch(id: Int) = findViewById<SwitchCompat>(id)

    @Test
    fun formShowsTheStoredRecord() {
        val activity = openOptions(back, front)
        val density = activity.findViewById<RadioGroup>(R.id.camera_options_density_radiogroup)

        // The radio buttons list the sizes in their stored order.
        assertEquals(listOf("1920x1080", "1280x960", "640x480"),
            (0 until density.childCount).map { (density.getChildAt(it) as RadioButton).text.toString() })
        // The radio button ids equal the size indexes, so id 1 being checked means densityId is 1.
        assertEquals(1, density.checkedRadioButtonId)
        assertTrue(activity.findViewById<RadioButton>(R.id.flash_lamp_on_radioButton).isChecked)
        // The switch states follow the stored record: 16:9 off, best quality on, date, coordinates
        // and address stamps on, on and off, and auto photo on.
        assertEquals(listOf(false, true, true, true, false, true),
            listOf(R.id.format16_9, R.id.maximize_quality, R.id.show_date_on_photo, R.id.show_gps_location_on_photo,
                R.id.show_gps_address_on_photo, R.id.auto_photo_on).map { activity.switch(it).isChecked })
        // The auto-photo options are visible because auto photo is on in the stored record.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.auto_photo_options).visibility)
        // The spinners sit at the stored count and time indexes, 2 and 0.
        assertEquals(2, activity.findViewById<Spinner>(R.id.auto_photo_how_many_spinner).selectedItemPosition)
        assertEquals(0, activity.findViewById<Spinner>(R.id.auto_photo_time_spinner).selectedItemPosition)
    }

    @Test
    fun savingStoresTheEditedCameraFirstAndTheVolume() {
        val activity = openOptions(front, back)
        // Position 1 selects the back camera, which is stored second here.
        activity.findViewById<Spinner>(R.id.options_camera_spinner).setSelection(1)
        idleUntil { true }
        // Radio id 2 is the third size, so densityId becomes 2.
        activity.findViewById<RadioButton>(2).performClick()
        activity.findViewById<RadioButton>(R.id.flash_lamp_off_radioButton).performClick()
        activity.switch(R.id.format16_9).performClick()
        activity.switch(R.id.auto_photo_on).performClick()
        // Index 4 gives a count of 5, and index 3 gives a time of 4, as the expected record below
        // shows.
        activity.findViewById<Spinner>(R.id.auto_photo_how_many_spinner).setSelection(4)
        activity.findViewById<Spinner>(R.id.auto_photo_time_spinner).setSelection(3)
        // The volume label follows the slider, as the next assertion checks.
        activity.findViewById<Slider>(R.id.mediaplayer_volume_slider).value = 50f

        assertEquals(app.getString(R.string.volume_click) + " 50 %",
            activity.findViewById<TextView>(R.id.mediaplayer_volume).text.toString())
        activity.findViewById<View>(R.id.camera_options_save_button).performClick()

        val edited = back.copy(densityId = 2, flashLamp = 2, format16_9 = true, autoPhotoOn = false,
            autoPhotoHowManyIndex = 4, autoPhotoHowManyValue = 5, autoPhotoTimeIndex = 3, autoPhotoTimeValue = 4)
        // Saving puts the edited record first, making it the current camera, and keeps the other
        // record after it.
        assertEquals(listOf(edited, front), activity.initCameraList())
        assertEquals(50f, prefs.getFloat(ZExtension.MEDIAVOLUME, 0f))
        // Saving also returns to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun withNoCameraStoredTheErrorShowsInsteadOfTheForm() {
        val activity = openOptions()

        // With no records, the error text replaces the scrollable form.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.camera_options_error_textview).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.camera_scrollview).visibility)
        // The home button still leads back to MainActivity.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun menusOpenOptionsAndAbout() {
        val main = launchMain()
        // The main screen's options item opens OptionsActivity.
        shadowOf(main).clickMenuItem(R.id.menu_options)
        assertEquals(OptionsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // The options screen's about item shows the same about dialog as the main screen.
        shadowOf(openOptions(back)).clickMenuItem(R.id.menu_about)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.alert_about_tittle),
            dialog.findViewById<TextView>(R.id.about_info_tittle).text.toString())
        assertEquals(app.getString(R.string.alert_about_message),
            dialog.findViewById<TextView>(R.id.about_info_message).text.toString())
    }
}
