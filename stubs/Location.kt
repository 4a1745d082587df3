/*
 * Stand-ins for Google Play services' location and for the geocoding service, neither of which
 * exists under Robolectric (the fused client's task never completes there, and Robolectric's
 * geocoder knows no places). ShadowLocationServices hands out a fused client whose
 * getCurrentLocation answers with [Places.fix], a Location made from the start's or the test's
 * input; ShadowPlacesGeocoder answers a position with the nearest of [Places.known].
 */
package net.selnevik.jphoto.stubs

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object Places {
    var fix: Location? = null
    val known = ArrayList<Address>()
    var requests = 0
}

@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        // The app calls only getCurrentLocation; any other call fails.
        @Implementation
        @JvmStatic
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            Proxy.newProxyInstance(
                FusedLocationProviderClient::class.java.classLoader,
                arrayOf(FusedLocationProviderClient::class.java)
            ) { _, method, _ ->
                if (method.name != "getCurrentLocation") throw UnsupportedOperationException(method.name)
                Places.requests++
                Tasks.forResult(Places.fix)
            } as FusedLocationProviderClient
    }
}

@Implements(Geocoder::class)
class ShadowPlacesGeocoder {
    /**
     * Unlike the platform geocoder, this never calls onError: it answers at once with the known
     * places nearest first, up to maxResults, however far away they are.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int, listener: Geocoder.GeocodeListener) {
        val distance = FloatArray(1)
        listener.onGeocode(Places.known.sortedBy {
            Location.distanceBetween(latitude, longitude, it.latitude, it.longitude, distance)
            distance[0]
        }.take(maxResults))
    }
}
