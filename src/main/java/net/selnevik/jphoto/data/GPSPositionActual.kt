/*
 * Gets the device's current position from the fused location provider and turns it into text for
 * the photo stamps: latitude and longitude with six decimals, plus one address line from Geocoder.
 * The results are written into the GPSActual companion, which is shared by the whole process and
 * read by MainActivity when it saves a photo. getLocation only starts the request and returns at
 * once. Later, the success listener stores the coordinates and then calls getAddressFromPosition,
 * so the address is updated after the coordinates and can lag behind them.
 */
package net.selnevik.jphoto.data

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnTokenCanceledListener
import java.util.Locale

/**
 * Funkcje pobierająca współrzędne GPS polozenia Actual
 *
 */
class GPSPositionActual {

    /**
     * Reports only whether the GPS provider is switched on; it says nothing about permission or
     * whether a fix exists.
     */
    fun isGPS(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }


    /**
     * The lint warning is suppressed because the permission check is done by hand just below.
     */
    @SuppressLint("MissingPermission")
    fun getLocation(context: Context) {
        val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        // Either fine or coarse location permission is enough; with neither, no request is made.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Asks for a single high-accuracy fix rather than continuous updates. The token never
        // reports cancellation and hands listeners a fresh, unused token, so the request runs
        // until it completes.
        val currentLocationTask = mFusedLocationClient.getCurrentLocation(
            PRIORITY_HIGH_ACCURACY,
            object : CancellationToken() {
                override fun onCanceledRequested(onTokenCanceledListener: OnTokenCanceledListener): CancellationToken {
                    return CancellationTokenSource().token
                }

                override fun isCancellationRequested(): Boolean {
                    return false
                }
            })
        // Results arrive asynchronously. A null location leaves latitude, longitude and address at
        // their previous values.
        currentLocationTask.addOnSuccessListener { location: Location? ->
            if (location != null) {
                // Six decimals, e.g. 52.2297 becomes "52.229700". String.format uses the default
                // locale, so the separator may be a comma.
                GPSActual.latitude = String.format("%.6f", location.latitude)
                GPSActual.longitude = String.format("%.6f", location.longitude)
                getAddressFromPosition(
                    context,
                    location.latitude,
                    location.longitude
                )
            }
        }
    }

    private fun getAddressFromPosition(context: Context, lat: Double, lng: Double) {
        // The default locale decides the language of the returned address line.
        val geocoder = Geocoder(context, Locale.getDefault())
        // From API 33 the callback overload is used; older versions call the blocking form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // At most one result is asked for, and only its first address line is kept.
            geocoder.getFromLocation(lat, lng, 1) { addresses ->
                if (addresses.isNotEmpty()) {
                    GPSActual.address = addresses[0].getAddressLine(0)
                } else {
                    GPSActual.address = ""
                }
            }
        } else {
            // Any geocoder failure leaves the previous address in place.
            try {
                val addresses = geocoder.getFromLocation(lat, lng, 1)
                if (!addresses.isNullOrEmpty()) {
                    GPSActual.address = addresses[0].getAddressLine(0)
                } else {
                    GPSActual.address = ""
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Process-wide shared results, holding empty strings until the first successful fix.
     */
    companion object GPSActual {
        /**
         * The values are held as text and stamped onto photos exactly as stored.
         */
        var latitude = ""
        var longitude = ""
        /**
         * Reset to empty when the geocoder finds no address for a fix.
         */
        var address = ""
    }
}
