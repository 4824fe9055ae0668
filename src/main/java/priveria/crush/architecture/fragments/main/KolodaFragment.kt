/*
 * Shows a swipeable deck of nearby user profiles, with a loader animation and a small map centred
 * on the device's location. onViewCreated loads the saved search filter, registers with
 * MainActivity for permission results and asks it to check location permission. Once location is
 * allowed, getLocation gets a fix from AFLocationManager or from a one-shot network listener,
 * uploads it once, places the map marker and runs search. search sends the filter and coordinates
 * to SearchREST, then rebuilds users and the adapter on the UI thread, and each swipe or button
 * sends a like or dislike through crush. search and setMapMarker do nothing until both
 * isLocationAllowed and userLocation are set, and one shared Timer drives the rotating loader
 * text.
 */
package priveria.crush.architecture.fragments.main

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.yalantis.library.KolodaListener

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.fragment_koloda.*

import priveria.crush.R
import priveria.crush.architecture.activities.main.MainActivity
import priveria.crush.architecture.adapters.recyclerview.KolodaAdapter
import priveria.crush.architecture.dialogs.MatchUserDialog
import priveria.crush.architecture.dialogs.OptionType
import priveria.crush.architecture.dialogs.ReportUserDialog
import priveria.crush.architecture.models.Pagination
import priveria.crush.architecture.models.SearchFilter
import priveria.crush.architecture.models.User
import priveria.crush.architecture.viewmodel.chat.ShareViewModel
import priveria.crush.rest.services.SearchREST
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.extensions.gone
import priveria.crush.utilities.extensions.isnotNull
import priveria.crush.utilities.extensions.visible
import priveria.crush.utilities.helpers.delay
import priveria.crush.utilities.managers.AFAccountManager
import priveria.crush.utilities.managers.AFLocationManager

/**
 * The listener interfaces connect the outside callbacks: MainActivity reports permission results,
 * each card's report click and the report dialog's chosen reason arrive here, and the match
 * dialog's send button leads to the messages screen.
 */
class KolodaFragment : Fragment(), MainActivity.LocationListener, KolodaAdapter.KolodaReportListener, ReportUserDialog.ReportListener, MatchUserDialog.SendMessageListener {
    private var firstTimePermission = true
    lateinit var adapter: KolodaAdapter
    private lateinit var model: ShareViewModel
    /**
     * Set by every permission callback, while firstTimePermission allows only the first one to
     * fetch a location; search and setMapMarker return early while this is false.
     */
    var isLocationAllowed = false
    private var location = AFLocationManager()
    /**
     * Cleared after the first upload on either location path, so updateUserLocation runs at most
     * once per fragment instance.
     */
    private var firstTimeInKoloda = true
    private var listenerLocation: LocationListener? = null
    private var locationManager: LocationManager? = null
    /**
     * Null until AFLocationManager or the network listener supplies a fix, and search and
     * setMapMarker read it with !! only after checking it here.
     */
    private var userLocation: Location? = null
    /**
     * Replaced by the new list on each non-empty search result, not refilled, and the swipe
     * callbacks read it by card position.
     */
    var users = ArrayList<User>()
    private var searchFilter = SearchFilter()
    internal var user: User? = AFAccountManager.getUser()
    /**
     * Overwritten by each search response that carries both users and pagination; the empty-deck
     * callback uses hasNext to choose between another search and the no-results screen.
     */
    internal var pagination = Pagination()
    /**
     * One timer serves the whole fragment: tasks are cancelled one by one, and the timer itself
     * only in onDestroy, after which it can no longer schedule tasks.
     */
    val timer = Timer()
    private var textTask: TimerTask? = null
    internal var reportedUser: User? = null
    /**
     * Cycles 1, 2, 0, 1 and so on in startLoader's task, so it always indexes within the
     * three-element lists below.
     */
    internal var countTextAnimation = 1
    /**
     * Both lists are read with the same index and the counter wraps after 2, so each needs at
     * least three entries.
     */
    internal val titlesArray = listOf<String>("Searching...", "Analyzing...", "Exploring...")
    internal val descriptionArray = listOf<String>(
            "crushes around you.", "potencial crushes.", "crushes that perfect fits"
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_koloda, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Mapbox is set up with the application context before mapView.onCreate below; a missing
        // activity or a null instance aborts with an exception.
        if (Mapbox.getInstance(activity?.applicationContext ?: throw Exception("Invalid Activity"), "YOUR_MAPBOX_ACCESS_TOKEN") == null) {
            throw Exception("Invalid Activity")
        }

        // The filter is loaded before any search can run, and the fragment registers as
        // locationListener before the permission check so the result reaches isLocationAllowed.
        getSearchFilter()
        (activity as MainActivity).locationListener = this
        (activity as MainActivity).checkForPermissionsLocation()

        // Scoped to the activity, so whatever code holds the same activity's ShareViewModel shares
        // its isChangeDiscover value.
        this.model = ViewModelProviders.of(activity ?: throw Exception("Invalid Activity")).get(ShareViewModel::class.java)

        mapView.onCreate(savedInstanceState)


        // The deck starts on the still-empty users list; search later builds a new adapter over
        // the fetched list.
        this.adapter = KolodaAdapter(this.context, users, this@KolodaFragment)
        this.koloda.adapter = this.adapter
        this.initializeDeck()

        this.dislikeButton.setOnClickListener {
            this.koloda.onButtonClick(false)
        }

        this.likeButton.setOnClickListener {
            this.koloda.onButtonClick(true)
        }

        // Only a true value acts; resetting it to null afterwards stops the same change from
        // running again when LiveData hands its last value to a new observer, for example after
        // the view is recreated.
        this.model.isChangeDiscover.observe(this, Observer {
            if (it != null && it) {
                getSearchFilter()
                setMapMarker()
                search()
                this.model.setChange(null)
            }
        })
    }

    override fun isLocationAllowed(allowed: Boolean) {
        isLocationAllowed = allowed
        // Location is fetched only on the first permission callback that allows it; later callbacks
        // just update isLocationAllowed.
        if (this.firstTimePermission && allowed) {
            getLocation()
            firstTimePermission = false
        }
    }

    private fun getSearchFilter() {
        // If get returns null, the current filter stays in use, at first the defaults from
        // SearchFilter().
        SearchFilter.get(this.context ?: throw Exception("Invalid Context"))?.let { searchFilter = it }
    }

    private fun initializeDeck() {
        this.koloda.setKolodaListener(object : KolodaListener {
            // The onEmptyDeck flag is set by each non-empty search and cleared here, so one
            // emptied deck leads to at most one follow-up search or one no-results screen.
            override fun onEmptyDeck() {
                super.onEmptyDeck()
                if (onEmptyDeck) {
                    if (pagination.hasNext())
                        search()
                    else
                        showNoResultsKeepSearching()

                    onEmptyDeck = false
                }
            }

            override fun onClickLeft(position: Int) {
                super.onClickLeft(position)
                crush(this@KolodaFragment.users[position + 1], "dislike")
            }

            override fun onClickRight(position: Int) {
                super.onClickRight(position)
                crush(this@KolodaFragment.users[position + 1], "like")
            }

            override fun onCardSwipedLeft(position: Int) {
                super.onCardSwipedLeft(position)
                crush(this@KolodaFragment.users[position + 1], "dislike")
            }

            override fun onCardSwipedRight(position: Int) {
                super.onCardSwipedRight(position)
                crush(this@KolodaFragment.users[position + 1], "like")
            }

            // Positive progress shows only the crush icon and negative progress only the nope
            // icon, each with alpha |progress| + 0.3; for example, progress -0.4 gives nope alpha
            // 0.7 and crush alpha 0. Within ±0.05 both are hidden, so a card that has barely moved
            // shows no badge.
            override fun onCardDrag(position: Int, cardView: View, progress: Float) {
                super.onCardDrag(position, cardView, progress)
                Log.e("swt223", "Progress is " + progress)
                if (progress > 0) {
                    cardView.findViewById<ImageView>(R.id.nopeImageIcon).alpha = 0f
                    cardView.findViewById<ImageView>(R.id.crushImageIcon).alpha = progress + 0.3f //0.3 serve per far raggiungere il valore ad 1 piu velocemente
                } else {
                    cardView.findViewById<ImageView>(R.id.nopeImageIcon).alpha = (progress * -1) + 0.3f
                    cardView.findViewById<ImageView>(R.id.crushImageIcon).alpha = 0f
                }
                if (((progress > -0.05f) && (progress < 0.05)) || progress == 0.0f) {
                    cardView.findViewById<ImageView>(R.id.nopeImageIcon).alpha = 0f
                    cardView.findViewById<ImageView>(R.id.crushImageIcon).alpha = 0f
                }
            }
        })
    }

    /**
     * Sends one like or dislike for the given user. The response may come off the UI thread, so
     * the dialog is posted through runOnUiThread, only the response "match" opens it, and a
     * non-null error shows its message as a toast.
     */
    private fun crush(user: User, state: String) {
        activity?.let {
            val applicationContext = it.applicationContext

            UserREST.requestCrush(applicationContext, user.id, state) { responseSTATE, e ->
                if (responseSTATE != null) {
                    Log.e("ResponseSTATE1", responseSTATE)
                    if (responseSTATE == "match") {
                        it.runOnUiThread {
                            // The match dialog shows the user passed to crush.
                            val matchUserDialog = MatchUserDialog(this.context, user, this)
                            matchUserDialog.show()
                        }
                    }
                }
                if (e != null) {
                    Toast.makeText(this.context, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Called by MatchUserDialog's send-message button, and moves MainActivity to its messages
     * position.
     */
    override fun sendMessageButtonClicked() {
        (activity as MainActivity).setCurrentPositionToMessages()
    }

    /**
     * Without permission or a fix it returns before starting the loader; otherwise the loader
     * starts before the request and its rotating text runs until the response arrives.
     */
    private fun search() {
        if (!isLocationAllowed) return
        if (userLocation == null) return
        val activity = activity
        startLoader()
        activity?.let {
            val applicationContext = it.applicationContext

            val gender = searchFilter.gender
            val minAge = searchFilter.minAge
            val maxAge = searchFilter.maxAge
            val distance = searchFilter.distance
            val latitude = userLocation?.latitude
            val longitude = userLocation?.longitude

            SearchREST.search(applicationContext, gender, minAge, maxAge, distance, latitude, longitude) { mUsers, paginationLocal, e ->
                it.runOnUiThread {
                    // A null list, as on error, or a non-empty list stops the loader. For an empty
                    // list the loader stays up and showNoResultsKeepSearching below replaces its
                    // text.
                    if (mUsers?.isEmpty() != true) stopLoader()
                    if (mUsers != null && paginationLocal != null) {
                        Log.e("USERS10", "number of users: ${mUsers.size}")
                        if (mUsers.size > 0) {
                            this.users.clear()
                            // A new adapter is built because the old one still holds the previous
                            // list object, and re-arming onEmptyDeck lets the fresh deck trigger
                            // one follow-up when it runs out.
                            this.users = mUsers
                            this.adapter = KolodaAdapter(this.context, this.users, this)
                            this.koloda.adapter = this.adapter
                            this.koloda.reloadAdapterData()
                            this.kolodaLinearLayout.visible()
                            this.onEmptyDeck = true
                        } else {
                            this.showNoResultsKeepSearching()
                            this.kolodaLinearLayout.gone()
                        }

                        this.pagination = paginationLocal
                    }

                    if (e != null) Toast.makeText(this.context, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Sends latitude and longitude as strings. A returned user replaces this.user and the cached
     * account in memory and in storage, and both steps run on the UI thread.
     */
    private fun updateUserLocation(location: Location) {
        val user = this.user
        val activity = activity

        if (activity != null && user != null) {
            val attributes = mapOf("latitude" to location.latitude.toString(), "longitude" to location.longitude.toString())
            UserREST.updateProfile(activity, user, attributes) { user, e ->
                activity.runOnUiThread(Runnable {
                    if (user != null) {
                        this.user = user
                        AFAccountManager.setUser(user)
                        AFAccountManager.save(activity, user)
                    }
                    if (e != null) Toast.makeText(activity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                })
            }
        }
    }

    /**
     * AFLocationManager's current fix is used when it has one. Otherwise a network-provider
     * listener with zero time and distance thresholds handles the first non-null fix the same way
     * and then unregisters itself.
     */
    private fun getLocation() {
        if (activity.isnotNull()) {
            location.startLocation(this.activity!!)
            if (location.getCurrentLocation() != null) {
                userLocation = location.getCurrentLocation()
                if (firstTimeInKoloda) {
                    updateUserLocation(userLocation!!)
                    firstTimeInKoloda = false
                }
                setMapMarker()
                search()
            } else {
                locationManager = this.activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                listenerLocation = object : android.location.LocationListener {
                    override fun onLocationChanged(newLocation: Location?) {
                        if (newLocation.isnotNull()) {
                            userLocation = newLocation
                            // The fix is also stored in AFLocationManager's shared
                            // currentLocation, so a later getLocation can use it directly.
                            AFLocationManager.currentLocation = newLocation
                            if (firstTimeInKoloda) {
                                updateUserLocation(userLocation!!)
                                firstTimeInKoloda = false
                            }
                            setMapMarker()
                            search()

                            locationManager?.removeUpdates(listenerLocation)
                        }
                    }

                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                    }

                    override fun onProviderEnabled(provider: String?) {
                    }

                    override fun onProviderDisabled(provider: String?) {
                    }
                }

                // Updates are requested only when fine-location permission is granted; otherwise
                // no fix arrives on this path and search is never reached from it.
                if (ContextCompat.checkSelfPermission(this.activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, listenerLocation)
                }
            }
        }
    }

    var onEmptyDeck = true
    private fun startLoader() {
        this.ripple.startRippleAnimation()
        // First text change after 3 s, then every 3 s on the shared timer; each call to
        // startLoader (onResume and every search) replaces the previous task.
        textTask?.cancel()
        textTask = object : TimerTask() {
            override fun run() {
                try {
                    this@KolodaFragment.activity!!.runOnUiThread {
                        this@KolodaFragment.text1.animateText(titlesArray[countTextAnimation])
                        this@KolodaFragment.text2.animateText(descriptionArray[countTextAnimation])

                        if (countTextAnimation == 2) countTextAnimation = 0 else countTextAnimation++
                    }
                } catch (e: Exception) {
                    Log.e("EvaporateTextView11", e.localizedMessage)
                }
            }
        }
        timer.schedule(textTask, 3000, 3000)
        this.loaderKoloda.visible()
    }

    /**
     * Cancelling the text task keeps the fixed message on screen. The ripple and loader stay
     * visible until stopLoader runs after a later non-empty search.
     */
    internal fun showNoResultsKeepSearching() {
        textTask?.cancel()
        this.ripple.startRippleAnimation()
        this.loaderKoloda.visible()
        this.text1.animateText("No crushes around you")
        this.text2.animateText("Don't give up, come back later...")
    }

    /**
     * The loader hides 8000 ms later rather than at once, so the animation stays up for a while
     * after results arrive; if the fragment has no activity by then, nothing happens.
     */
    internal fun stopLoader() {
        delay(8000) {
            this.activity?.let {
                it.runOnUiThread {
                    this.ripple.stopRippleAnimation()
                    // The text animation task is cancelled; purge drops it from the timer.
                    textTask?.cancel()
                    timer.purge()
                    this.loaderKoloda.gone()
                }
            }
        }
    }

    /**
     * Needs the same two preconditions as search. The camera is centred on the fix and zoomed so
     * that the map's width spans the filter distance.
     */
    private fun setMapMarker() {
        if (!isLocationAllowed) return
        if (userLocation == null) return
        this.mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mapboxMap: MapboxMap) {
                val iconFactory = IconFactory.getInstance(this@KolodaFragment.context!!)
                val icon = iconFactory.fromResource(R.drawable.map_badge_icon)

                mapboxMap.uiSettings.setAllGesturesEnabled(false)
                mapboxMap.addMarker(MarkerOptions().position(LatLng(this@KolodaFragment.userLocation!!.latitude, this@KolodaFragment.userLocation!!.longitude)).icon(icon))

                val metrics: DisplayMetrics = this@KolodaFragment.resources.displayMetrics
                // The pixel width is divided by scaledDensity to get dp; for example, 1080 px at
                // 3.0 gives 360.
                val mapWidthDp = mapboxMap.width / metrics.scaledDensity
                mapboxMap.cameraPosition = CameraPosition.Builder().target(LatLng(this@KolodaFragment.userLocation!!.latitude, this@KolodaFragment.userLocation!!.longitude)).zoom(this@KolodaFragment.getZoomForMetersWide(this@KolodaFragment.searchFilter.distance.toDouble(), mapWidthDp.toDouble(), this@KolodaFragment.userLocation!!.latitude)).build()
            }
        })
    }

    /**
     * desiredKilometers is the filter distance and mapWidth is in dp. A distance of 0 divides by
     * zero, so the result is infinite.
     */
    fun getZoomForMetersWide(desiredKilometers: Double, mapWidth: Double, latitude: Double): Double {
        val earthRadius = 6371009
        // Zoom z shows mapWidth * 2^-z * 256 ... solved for z: log2(mapWidth * R * cos(lat) /
        // (desiredKilometers*1000*256)), hence the *1000.
        // Example: width 360 dp, distance 10, latitude 0 gives log2(360*6371009/2560000) ≈ 9.8.
        return Math.log((mapWidth * earthRadius * Math.cos(Math.PI * latitude / 180)) / (desiredKilometers * 1000 * 256)) / Math.log(2.0)
    }

    override fun onStart() {
        super.onStart()
        this.mapView.onStart()
    }

    /**
     * Each resume restarts the rotating loader text even when no search is pending; startLoader
     * replaces any earlier task.
     */
    override fun onResume() {
        super.onResume()
        this.mapView.onResume()
        this.startLoader()
    }

    override fun onPause() {
        super.onPause()
        this.mapView.onPause()
        // purge removes only cancelled tasks, so the text task scheduled in onResume keeps running
        // while the fragment is paused.
        this.timer.purge()
    }

    override fun onStop() {
        super.onStop()
        this.mapView.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        this.mapView.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        this.mapView.onLowMemory()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.mapView.onDestroy()
        // Only the text task stops here: a new view's onResume schedules on the same timer, which
        // is cancelled for good in onDestroy.
        textTask?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.timer.cancel()
        // A listener still waiting for its first fix is released with the fragment.
        locationManager?.removeUpdates(listenerLocation)
    }

    /**
     * Remembers the card's user so that onReportClicked can report it once the dialog returns a
     * reason.
     */
    override fun onClicked(user: User?) {
        if (user != null && this.context != null) {
            ReportUserDialog(this.context!!, this, user.firstName, OptionType.REPORT).show()
            this.reportedUser = user

            Log.e("reportedUSR1", this.reportedUser?.firstName)
        }
    }

    override fun onReportClicked(reason: String, state: OptionType) {
        when (state) {
            OptionType.REPORT -> {
                this.reportUser(reason)
            }
            OptionType.BLOCK -> {

            }
        }
    }

    /**
     * reportedUser is cleared only after a successful report, so after a failure the same user is
     * still set for the next reason the dialog sends.
     */
    private fun reportUser(message: String) {
        if (this.reportedUser != null && this.context != null) {
            UserREST.report(this.context!!, message, this.reportedUser!!.id) { success, error ->
                this.activity?.runOnUiThread {
                    if (success) {
                        Toast.makeText(this.context, "Thank you for your report", Toast.LENGTH_SHORT).show()
                        this.reportedUser = null
                    }
                    if (error.isnotNull()) Toast.makeText(this.context, error?.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun calculateZoomLevel(screenWidth: Int, km: Double): Double {
        var width = screenWidth.toDouble()
        var equatorLength = 40075004.0 // in meters
        var metersPerPixel = equatorLength / 256
        var zoomLevel = 1

        while ((metersPerPixel * width) > (km * 1000)) {
            metersPerPixel /= 2
            ++zoomLevel
        }
        return zoomLevel.toDouble()
    }
}
