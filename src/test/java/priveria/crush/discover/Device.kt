/*
 * Puts the test device at a given place: location permission granted, GPS enabled, and a last
 * known GPS fix at the coordinates.
 */
package priveria.crush.discover

import android.Manifest
import android.location.Location
import android.location.LocationManager
import org.robolectric.Shadows.shadowOf
import priveria.crush.AppTest
import priveria.crush.utilities.managers.AFLocationManager

/** The device: location permission given, GPS on with a last fix at [lat], [lng]. */
fun AppTest.deviceAt(lat: Double, lng: Double) {
    // The cached static location is cleared so it is read again from the location manager.
    AFLocationManager.currentLocation = null
    shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val locations = shadowOf(context.getSystemService(LocationManager::class.java))
    locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
        // The fix is stamped with the current time.
        latitude = lat; longitude = lng; time = System.currentTimeMillis()
    })
}
