/*
 * Obtains a last-known device location and keeps it in a companion field shared by every instance.
 * startLocation() reads the GPS provider's cached fix when fine location is granted and GPS was on
 * at the first check. Otherwise it asks the fused provider, whose result arrives asynchronously.
 * Until that listener runs, getters may return null or 0.0. destroyLocation() clears the shared
 * value for all instances.
 */
package priveria.crush.utilities.managers

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Service
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.support.v4.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

class AFLocationManager {

    //region Fields
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var locationManager: LocationManager? = null
    /**
     * Read only once, when locationManager is first created, so this instance does not see later
     * GPS toggles.
     */
    private var gpsEnable = false
    //endregion

    fun startLocation(activity: Activity) {
        // The returned location is discarded; callers read it later through the getters.
        getLastKnowLocation(activity)
    }

    fun getCurrentLocation(): Location? {
        return currentLocation
    }

    fun getLatitude(): Double {
        // Gives 0.0 when no location is known yet, the same value as a real zero coordinate.
        return currentLocation?.latitude ?: 0.0
    }

    fun getLongitude(): Double {
        return currentLocation?.longitude ?: 0.0
    }

    @SuppressLint("MissingPermission")
    private fun getLastKnowLocation(activity: Activity): Location? {
        val mContext = activity.applicationContext
        try {
            if (locationManager == null) {
                locationManager = mContext.getSystemService(Service.LOCATION_SERVICE) as LocationManager
                gpsEnable = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            }

            if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //FOR ACCESS_COARSE_LOCATION
                fusedLocation(activity)

            } else if (!gpsEnable) {
                //GPS IS OFF
                fusedLocation(activity)
            } else {
                //GOOD FOR ACCESS_FINE_LOCATION
                currentLocation = this.locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            }
        } catch (e: SecurityException) {
            // A SecurityException from the provider calls yields null and leaves currentLocation
            // as it was.
            return null
        }

        return currentLocation
    }

    fun destroyLocation() {
        currentLocation = null
    }

    private fun fusedLocation(activity: Activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
            // The listener may run after startLocation returns, and a null location from it clears
            // currentLocation.
            mFusedLocationClient!!.lastLocation.addOnSuccessListener { location -> currentLocation = location }

        }

    }

    companion object {
        var currentLocation: Location? = null
    }


}
