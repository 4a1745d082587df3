/*
 * Shows and saves the per-camera capture options and the click-sound volume. onCreate loads the
 * saved privileges, camera records and volume into the shared ZExtension state, then initOptions
 * binds the views and lists the cameras. Picking a camera in the first spinner runs showForms,
 * which binds the form views and fills them from that camera's record. saveNewDensity reads the
 * form back, rebuilds and persists the record list, stores the volume and opens MainActivity, so
 * it needs showForms to have run first.
 */
package net.selnevik.jphoto

import android.os.Bundle
import android.content.Intent
import android.util.Size
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.slider.Slider

import kotlin.system.exitProcess

import net.selnevik.jphoto.data.GPSPositionActual
import net.selnevik.jphoto.data.ListCameras

class OptionsActivity : ZExtension() {
    private lateinit var optionsCameraSpinner: Spinner
    private lateinit var cameraScrollview: ScrollView
    private lateinit var chooseDensityTextView: TextView
    private lateinit var cameraOptionsErrorTextView: TextView
    private lateinit var cameraOptionsDensityRadiogroup: RadioGroup
    private lateinit var flashLampRadioTextView: TextView
    private lateinit var flashLampRadioGroup: RadioGroup
    private lateinit var flashLampOffRadioButton: RadioButton
    private lateinit var flashLampOnRadioButton: RadioButton
    private lateinit var flashLampAutoRadioButton: RadioButton
    private lateinit var format169: SwitchCompat
    private lateinit var maximizeQuality: SwitchCompat

    private lateinit var autoPhotoON: SwitchCompat
    private lateinit var autoPhotoOptions: TableLayout
    private lateinit var autoPhotoHowManyTextView: TextView
    private lateinit var autoPhotoHowManySpinner: Spinner
    private lateinit var autoPhotoTimeTextView: TextView
    private lateinit var autoPhotoTimeSpinner: Spinner

    private lateinit var showDateOnPicture: SwitchCompat
    private lateinit var showGPSAddressOnPicture: SwitchCompat
    private lateinit var showGPSLocationOnPicture: SwitchCompat

    private lateinit var saveCameraDensityButton: Button

    private lateinit var mediaPlayerVolumeTextView: TextView
    private lateinit var mediaplayerVolumeSlider: Slider

    /**
     * Spinner labels, one per camera record whose name matches the back or front camera, added in
     * record order; the spinner position is later used directly as an index into
     * getCameraRecordsArrayList, so the labels rely on matching the records one to one.
     */
    private var cameraList: ArrayList<String> = ArrayList<String>()

    /**
     * Used only in showForms, where isGPS decides together with the location privilege whether the
     * GPS switches can be used.
     */
    private val gpsPositionActual = GPSPositionActual()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        hideNavigationBar(this.window)
        // The layout must be set before initOptions, because every findViewById there reads from
        // it.
        setContentView(R.layout.activity_options)
        //pobranie zapisanego rekordu z uprawnieniami
        setPriviligesRecords(initPriviligesList())
        //zwraca settings z zapamietanymi aparatami
        setCameraRecordsArrayList(initCameraList())
        //ustawienie glosnosci mediaplayera
        ZExtension.mediaPlayerVolume = getDataMediaVolume(this, MEDIAVOLUME)
        // check if Tablet or Phone
        setTablet(isTablet(this))
        // The font size is settled here because initOptions and showForms size every text from
        // getFontTextSize.
        setFontTextSize(startBeginSizeMode(this, getFontTextSize()))
        //toolbar
        initToolBar(true)
        //init
        initOptions()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar back arrow also saves and then opens MainActivity; with no camera
                // form shown there is nothing to save, so it only opens MainActivity.
                if (cameraList.size > 0) saveNewDensity() else startActivity(Intent(this, MainActivity::class.java))
            }

            // Starts a fresh OptionsActivity on top, which rebuilds the whole form from the saved
            // records.
            R.id.menu_options -> startActivity(Intent(this, OptionsActivity::class.java))

            R.id.menu_about -> showAlert(
                this,
                R.string.alert_about_tittle,
                R.string.alert_about_message,
                getFontTextSize()
            )

            R.id.menu_exit -> {
                // finishAffinity closes this task's activities and exitProcess(0) then ends the
                // process, so nothing after it in this branch runs.
                finishAffinity()
                exitProcess(0)
            }
        }
        // Every handled item also falls through to the superclass call, whose result is returned.
        return super.onOptionsItemSelected(item)
    }

    private fun initOptions(): Boolean {
        optionsCameraSpinner = findViewById(R.id.options_camera_spinner)
        cameraScrollview = findViewById(R.id.camera_scrollview)
        chooseDensityTextView = findViewById(R.id.choose_density_textView)
        cameraOptionsErrorTextView = findViewById(R.id.camera_options_error_textview)

        flashLampRadioTextView = findViewById(R.id.flash_lamp_textView)
        // Labels use fixed fractions of the shared font size: 0.8 for headings and switches, 0.7
        // for small labels and spinners.
        flashLampRadioTextView.setTextSize(getFontTextSize() * 0.8f)

        autoPhotoOptions = findViewById(R.id.auto_photo_options)
        autoPhotoON = findViewById(R.id.auto_photo_on)
        // Keeps the auto-photo table shown only while the switch is on; showForms sets visibility
        // directly too, because the listener fires only when the checked state changes.
        autoPhotoON.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) autoPhotoOptions.setVisibility(View.VISIBLE) else autoPhotoOptions.setVisibility(
                View.GONE
            )
        }
        autoPhotoON.setTextSize(getFontTextSize() * 0.8f)

        autoPhotoHowManyTextView = findViewById(R.id.auto_photo_how_many_textView)
        autoPhotoHowManyTextView.setTextSize(getFontTextSize() * 0.7f)
        autoPhotoHowManySpinner = findViewById(R.id.auto_photo_how_many_spinner)
        autoPhotoTimeTextView = findViewById(R.id.auto_photo_time_textView)
        autoPhotoTimeTextView.setTextSize(getFontTextSize() * 0.7f)
        autoPhotoTimeSpinner = findViewById(R.id.auto_photo_time_spinner)

        saveCameraDensityButton = findViewById(R.id.camera_options_save_button)

        mediaPlayerVolumeTextView = findViewById(R.id.mediaplayer_volume)
        mediaPlayerVolumeTextView.setTextSize(getFontTextSize() * 0.7f)
        // Text is the volume label, a space, the volume cut to a whole number and a percent sign,
        // so 42.7 is shown as 42 %.
        var mediaVolumeText = getResources().getText(R.string.volume_click).toString() + " " +
                ZExtension.mediaPlayerVolume.toInt() + " %"
        mediaPlayerVolumeTextView.setText(mediaVolumeText)

        mediaplayerVolumeSlider = findViewById(R.id.mediaplayer_volume_slider)
        mediaplayerVolumeSlider.setTickVisible(true)
        mediaplayerVolumeSlider.setValue(ZExtension.mediaPlayerVolume)
        // Each slider move writes the shared volume at once, but it is persisted only when
        // saveNewDensity runs.
        mediaplayerVolumeSlider.addOnChangeListener { _, value, _ ->
            ZExtension.mediaPlayerVolume = value
            mediaVolumeText = getResources().getText(R.string.volume_click).toString() + " " +
                    ZExtension.mediaPlayerVolume.toInt() + " %"
            mediaPlayerVolumeTextView.setText(mediaVolumeText)
        }

        chooseDensityTextView.setTextSize(getFontTextSize() * 0.8f)
        saveCameraDensityButton.setTextSize(getFontTextSize() * 0.8f)
        // The save button and the toolbar back arrow share saveNewDensity.
        saveCameraDensityButton.setOnClickListener { v: View? -> saveNewDensity() }

        for (cameras in getCameraRecordsArrayList()) {
            var cameraName = cameras.cameraName

            // A record whose name matches neither camera gets no label and no dimension list.
            if (cameraName == getBackCameraName()) {
                cameraList.add(getString(R.string.camera_back))
                // The stored density data is turned into the size list that showForms later turns
                // into radio buttons.
                setBackCameraImageDimensionLists(convertToArrayList(cameras.density))
            }

            if (cameraName == getFrontCameraName()) {
                cameraList.add(getString(R.string.camera_front))
                setFrontCameraImageDimensionLists(convertToArrayList(cameras.density))
            }
        }

        // With no recognised camera the whole form and spinner are hidden and an error text is
        // shown; arrayAdapter is not called, so the spinners get no adapters and showForms never
        // runs.
        if (cameraList.size == 0) {
            cameraScrollview.visibility = View.GONE
            optionsCameraSpinner.setEnabled(false)
            optionsCameraSpinner.visibility = View.GONE
            cameraOptionsErrorTextView.setTextSize(getFontTextSize())
            cameraOptionsErrorTextView.visibility = View.VISIBLE
            // onCreate ignores this result; the empty cameraList is what later keeps the back
            // arrow from saving.
            return false
        }
        arrayAdapter()

        return true
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        zCreateOptionsMenu(R.menu.menu_main, menu)
        return true
    }

    private fun arrayAdapter() {
        // Both auto-photo lists hold the strings "1" to "10", so position p shows the value p + 1.
        var autoPhotoHowManyList: ArrayList<String> = ArrayList<String>()
        for (i in 1..10) {
            autoPhotoHowManyList.add(i.toString())
        }

        var autoPhotoTimeList: ArrayList<String> = ArrayList<String>()
        for (i in 1..10) {
            autoPhotoTimeList.add(i.toString())
        }

        // Combo 1
        var arrayAdapter = JArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            cameraList,
            getFontTextSize()
        )
        // Assigning the adapter leads the spinner to report its first selection, which runs
        // showForms for position 0 and binds the form views that saveNewDensity reads.
        optionsCameraSpinner.setAdapter(arrayAdapter)

        optionsCameraSpinner.setOnItemSelectedListener(
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // position is both the label index and the index into the camera records.
                    showForms(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            })

        // Combo 2
        arrayAdapter = JArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            autoPhotoHowManyList,
            getFontTextSize() * 0.7f
        )
        autoPhotoHowManySpinner.setAdapter(arrayAdapter)
        // The auto-photo spinners need no reaction on selection; their positions and texts are
        // read only when saving.
        autoPhotoHowManySpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        })
        // Defaults to the last entry, position 9, which shows "10", until showForms loads the
        // stored index.
        autoPhotoHowManySpinner.setSelection(autoPhotoHowManySpinner.count - 1)

        // Combo 3
        arrayAdapter = JArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            autoPhotoTimeList,
            getFontTextSize() * 0.7f
        )
        autoPhotoTimeSpinner.setAdapter(arrayAdapter)
        autoPhotoTimeSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        })
        // Uses the count of the how-many spinner, which equals this one's since both lists hold
        // ten entries, so this also selects position 9, value "10".
        autoPhotoTimeSpinner.setSelection(autoPhotoHowManySpinner.count - 1)
    }

    private fun saveNewDensity() {
        var chooseCameras: ListCameras
        var density_id: Int
        // Stays -1 when no flash button is checked.
        var flashlamp = -1
        var format: Boolean
        var maximizequality: Boolean
        var showdate: Boolean
        var showgpslocation: Boolean
        var showgpsaddress: Boolean
        var autoPhoto: Boolean

        // For an ArrayAdapter the item id equals the position, so this is the record index picked
        // in the spinner.
        var cameraIndx = optionsCameraSpinner.getSelectedItemId().toInt()
        chooseCameras = getCameraRecordsArrayList().get(cameraIndx)

        var cameraRecordsList1 = ArrayList<ListCameras>()
        // The radio ids are the size indexes assigned in showForms, so this stores the chosen size
        // index, or -1 when none is checked.
        density_id = cameraOptionsDensityRadiogroup.checkedRadioButtonId
        // Flash codes: 2 off, 1 on, 0 auto, matching the when block in showForms.
        if (flashLampOffRadioButton.isChecked()) flashlamp = 2 else if (flashLampOnRadioButton.isChecked()) flashlamp =
            1 else if (flashLampAutoRadioButton.isChecked()) flashlamp = 0
        format = format169.isChecked
        maximizequality = maximizeQuality.isChecked
        showdate = showDateOnPicture.isChecked
        showgpslocation = showGPSLocationOnPicture.isChecked
        showgpsaddress = showGPSAddressOnPicture.isChecked
        autoPhoto = autoPhotoON.isChecked
        // Index and value are both kept; position 4 gives index 4 and, parsed from the text "5",
        // value 5.
        var autoPhotoHowManyIndx = autoPhotoHowManySpinner.getSelectedItemId().toInt()
        var autoPhotoHowManyValue = autoPhotoHowManySpinner.getSelectedItem().toString().toInt()
        var autoPhotoTimeIndx = autoPhotoTimeSpinner.getSelectedItemId().toInt()
        var autoPhotoTimeValue = autoPhotoTimeSpinner.getSelectedItem().toString().toInt()

        // Copies each record unchanged except the chosen camera, whose fields are replaced from
        // the form while its name, density data and flash-unit flag are kept.
        for (camera in getCameraRecordsArrayList()) {
            if (chooseCameras.cameraName == camera.cameraName) {
                // The edited record is put first and the rest keep their order, so editing front
                // in [back, front] gives [front, back]; the next load lists the spinner labels in
                // that new order.
                cameraRecordsList1.add(
                    0, ListCameras(
                        camera.cameraName,
                        density_id,
                        camera.density,
                        camera.hasFlashUnit,
                        flashlamp,
                        format,
                        maximizequality,
                        showdate,
                        showgpslocation,
                        showgpsaddress,
                        autoPhoto,
                        autoPhotoHowManyIndx,
                        autoPhotoHowManyValue,
                        autoPhotoTimeIndx,
                        autoPhotoTimeValue
                    )
                )
            } else {
                cameraRecordsList1.add(camera)
            }
        }

        // The list is empty only when there were no records at all, and then nothing is saved.
        if (cameraRecordsList1.size > 0) {

            setCameraRecordsArrayList(cameraRecordsList1)
            //zapisanie nowej listy Camera ListCameras<>
            saveDataCameraLists(this, DATA_CAMERA_LIST_NAME, getCameraRecordsArrayList())

        }

        // The volume is saved on every path through here, even when no camera list was written.
        saveDataMediaVolume(this, MEDIAVOLUME, ZExtension.mediaPlayerVolume)
        startActivity(Intent(this, MainActivity::class.java))
    }

    /**
     * Binds the form views on every call, resets the switches to off, then rebuilds the size
     * buttons and loads every control from the record at indx.
     */
    private fun showForms(indx: Int) {
        var imageList: ArrayList<Size> = ArrayList()

        cameraOptionsDensityRadiogroup = findViewById(R.id.camera_options_density_radiogroup)
        flashLampRadioGroup = findViewById(R.id.flash_lamp_radiogroup)
        flashLampOffRadioButton = findViewById(R.id.flash_lamp_off_radioButton)
        flashLampOffRadioButton.setTextSize(getFontTextSize() * 0.7f)
        flashLampOnRadioButton = findViewById(R.id.flash_lamp_on_radioButton)
        flashLampOnRadioButton.setTextSize(getFontTextSize() * 0.7f)
        flashLampAutoRadioButton = findViewById(R.id.flash_lamp_auto_radioButton)
        flashLampAutoRadioButton.setTextSize(getFontTextSize() * 0.7f)

        format169 = findViewById(R.id.format16_9)
        format169.setChecked(false)
        format169.setTextSize(getFontTextSize() * 0.8f)
        // A checked 16:9 switch disables the size radio group and an unchecked one enables it; the
        // listener is set before the record is loaded so that loading also sets the group state.
        format169.setOnCheckedChangeListener { compoundButton: CompoundButton?, isChecked: Boolean ->
            if (isChecked) radioGroupONOff(cameraOptionsDensityRadiogroup, false)
            else radioGroupONOff(cameraOptionsDensityRadiogroup, true)
        }


        maximizeQuality = findViewById(R.id.maximize_quality)
        maximizeQuality.setChecked(false)
        maximizeQuality.setTextSize(getFontTextSize() * 0.8f)

        showDateOnPicture = findViewById(R.id.show_date_on_photo)
        showDateOnPicture.setChecked(false)
        showDateOnPicture.setTextSize(getFontTextSize() * 0.8f)

        showGPSLocationOnPicture = findViewById(R.id.show_gps_location_on_photo)
        showGPSLocationOnPicture.setChecked(false)
        showGPSLocationOnPicture.setTextSize(getFontTextSize() * 0.8f)

        showGPSAddressOnPicture = findViewById(R.id.show_gps_address_on_photo)
        showGPSAddressOnPicture.setChecked(false)
        showGPSAddressOnPicture.setTextSize(getFontTextSize() * 0.8f)

        // Cleared here so that a record with auto photo on still changes the state below and fires
        // the visibility listener.
        autoPhotoON.setChecked(false)


        // Clears the previous camera's size buttons before new ones are added.
        cameraOptionsDensityRadiogroup.removeAllViews()

        var cameras: ListCameras = getCameraRecordsArrayList().get(indx)
        var cam_name = cameras.cameraName
        var rbDensityId = cameras.densityId
        //get image dimension list for the camera
        if (cam_name == getFrontCameraName()) imageList = getFrontCameraImageDimensionLists()
        else if (cam_name == getBackCameraName()) imageList = getBackCameraImageDimensionLists()
        var rb: RadioButton
        // imageList stays empty for a name matching neither camera, and then no size buttons are
        // made.
        var counter = imageList.size
        if (imageList.size > 0) {
            //create radiobuttons for cameras
            for (i in 0..<counter) {
                rb = RadioButton(this)
                // Size.toString gives width x height, for example 4000x3000.
                rb.setText(imageList.get(i).toString())
                // The id is the list index, which saveNewDensity stores as the density id, so a
                // stored densityId of 2 checks the third size.
                rb.setId(i)
                //getDefault value for density
                if (rb.getId() == rbDensityId) rb.setChecked(true)
                rb.setTextSize(getFontTextSize())
                cameraOptionsDensityRadiogroup.addView(rb)
            }
        }

        //flash lamp
        if (cameras.hasFlashUnit) {
            // enable radiobuttons flashlamp
            for (i in 0..<flashLampRadioGroup.getChildCount()) {
                val radioButton = flashLampRadioGroup.getChildAt(i)
                radioButton.setEnabled(true)
                radioButton.setClickable(true)
            }

            // Any code other than 0, 1 or 2 checks no flash button.
            when (cameras.flashLamp) {
                0 -> flashLampAutoRadioButton.setChecked(true)
                1 -> flashLampOnRadioButton.setChecked(true)
                2 -> flashLampOffRadioButton.setChecked(true)
            }
        } else {
            // disable radiobuttons flashlamp
            for (i in 0..<flashLampRadioGroup.getChildCount()) {
                val radioButton = flashLampRadioGroup.getChildAt(i)
                radioButton.setEnabled(false)
                radioButton.setClickable(false)
            }
        }

        //format
        format169.setChecked(cameras.format16_9)

        //maximizeQuality
        maximizeQuality.setChecked(cameras.maximizeQuality)

        showDateOnPicture.setChecked(cameras.showDateOnPicture)

        // The GPS switches can be used only with the fine-location privilege and a true isGPS;
        // otherwise they are unchecked, so saving writes false for both.
        if (getPriviligesRecords().accessFineLocation && gpsPositionActual.isGPS(this)) {
            showGPSLocationOnPicture.setEnabled(true)
            showGPSLocationOnPicture.setClickable(true)
            showGPSLocationOnPicture.setChecked(cameras.showGPSLoacctionOnPicture)

            showGPSAddressOnPicture.setEnabled(true)
            showGPSAddressOnPicture.setClickable(true)
            showGPSAddressOnPicture.setChecked(cameras.showGPSAddressOnPicture)
        } else {
            showGPSLocationOnPicture.setEnabled(false)
            showGPSLocationOnPicture.setClickable(false)
            showGPSLocationOnPicture.setChecked(false)

            showGPSAddressOnPicture.setEnabled(false)
            showGPSAddressOnPicture.setClickable(false)
            showGPSAddressOnPicture.setChecked(false)
        }

        // Visibility is set directly as well as through the switch, since setChecked(false) fires
        // no listener when the switch is already off.
        if (cameras.autoPhotoOn) {
            autoPhotoOptions.visibility = View.VISIBLE
            autoPhotoON.setChecked(true)
        } else {
            autoPhotoOptions.visibility = View.GONE
            autoPhotoON.setChecked(false)
        }

        counter = autoPhotoHowManySpinner.getCount()
        var temprepeat = 0
        // For an ArrayAdapter getItemIdAtPosition returns i, so a stored index of 2 selects
        // position 2, showing "3"; an index outside 0 to 9 leaves the earlier selection.
        for (i in 0..<counter) {
            temprepeat = autoPhotoHowManySpinner.getItemIdAtPosition(i).toInt()
            if (temprepeat == cameras.autoPhotoHowManyIndex) autoPhotoHowManySpinner.setSelection(temprepeat)
        }

        //time interwal
        counter = autoPhotoTimeSpinner.getCount()
        temprepeat = 0
        // Same search for the time interval; the matching id is used as the position to select.
        for (i in 0..<counter) {
            temprepeat = autoPhotoTimeSpinner.getItemIdAtPosition(i).toInt()
            if (temprepeat == cameras.autoPhotoTimeIndex) autoPhotoTimeSpinner.setSelection(temprepeat)
        }
    }
}
