/*
 * An edit-profile screen that fills a form from the stored account user, checks it, and sends a
 * newly built User to UserREST.updateProfile. It also links five social networks. When a network
 * is already connected, its button opens a menu to view or disconnect it; otherwise the button
 * starts that network's login and passes the resulting token to a UserSocialREST connect call,
 * with a callback object built from this activity. Connection state lives in socialNetworks, which
 * is loaded through UserREST.getUserSocialNetworks and drawn onto the buttons by
 * updateSocialNetworks. onActivityResult routes Spotify results by request code and Twitter or
 * Facebook results by pressed flags, so each flag must be set before its login starts.
 */
package priveria.crush.architecture.activities.profile

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageButton
import android.widget.TextView

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.spotify.sdk.android.authentication.AuthenticationClient
import com.spotify.sdk.android.authentication.AuthenticationRequest
import com.spotify.sdk.android.authentication.AuthenticationResponse
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterLoginButton

import java.util.Arrays
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_edit_profile.*

import priveria.crush.R
import priveria.crush.architecture.dialogs.SnapChatDialog
import priveria.crush.architecture.fragments.utils.InstagramLoginFragment
import priveria.crush.architecture.models.Profile
import priveria.crush.architecture.models.User
import priveria.crush.architecture.models.UserGender
import priveria.crush.architecture.models.networks.UserSocialNetworks
import priveria.crush.rest.services.UserREST
import priveria.crush.rest.services.UserSocialREST
import priveria.crush.utilities.data.Constants
import priveria.crush.utilities.extensions.formatedBirthday
import priveria.crush.utilities.extensions.shake
import priveria.crush.utilities.extensions.visible
import priveria.crush.utilities.helpers.AFAlerts
import priveria.crush.utilities.helpers.AFHelper
import priveria.crush.utilities.managers.AFAccountManager

class EditProfileActivity : AppCompatActivity(), InstagramLoginFragment.Listener, SnapChatDialog.Listener {

    /**
     * Read once when the activity is constructed, so later changes in AFAccountManager are not
     * seen here; when it is null, setValues and setSocialNetworks do nothing.
     */
    val user: User? = AFAccountManager.getUser()

    /**
     * Set only by the birthday picker. While it stays null (birthday untouched this session), the
     * future-date check in fieldsAreFilledCorrect is skipped.
     */
    private var selectedDate: Date? = null
    /**
     * The birthday string sent in Profile.birthday. It is seeded from the stored profile in
     * setValues and replaced whenever a date is picked, so an unchanged birthday is resent as it
     * was.
     */
    private var selectedBirthday: String? = null

    /**
     * NONE means no gender is chosen; updateUser then leaves the new Profile's gender at its
     * default rather than sending NONE.
     */
    private var userGender: UserGender = UserGender.NONE
    /**
     * Captured when the activity is constructed and used as "now" for the future-birthday check
     * for the whole life of the screen.
     */
    private val currentDate = Calendar.getInstance().time

    /**
     * Set just before the hidden Twitter login button is clicked, and cleared in onActivityResult
     * after the result has been forwarded to that button.
     */
    private var twitterButtonPressed = false
    /**
     * Created only inside callFacebookService; onActivityResult touches it only while
     * isFacebookPressed is true, which is set just before that call.
     */
    private lateinit var facebookCallbackManager: CallbackManager
    private var isFacebookPressed = false

    /**
     * Passed to openLoginActivity and matched in onActivityResult to pick out the Spotify login
     * result.
     */
    private var spotifyRequestCode = 1222

    /**
     * Starts as an empty instance until the social networks request fills it; every social button
     * branches on its is*Connected flags.
     */
    internal var socialNetworks = UserSocialNetworks()
    private lateinit var instagramLoginFragment: InstagramLoginFragment

    /**
     * Kept as a field and reused: setupSpotify sets the scopes on it each time before building a
     * request.
     */
    var spotifyBuilder = AuthenticationRequest.Builder(Constants.spotifyClientID, AuthenticationResponse.Type.TOKEN, Constants.spotifyRedirectURI)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        val toolbarLayout = findViewById<View>(R.id.edit)
        toolbarLayout.findViewById<ImageButton>(R.id.backButton).setOnClickListener { view ->
            finish()
        }

        toolbarLayout.findViewById<TextView>(R.id.titleBar).setText("Edit Profile")

        val sendBtn = toolbarLayout.findViewById<Button>(R.id.rightNavigationButton)
        sendBtn.visible()

        // setValues runs before the gender listener is attached below, so checking the stored
        // gender's radio button does not go through that listener; setValues assigns userGender
        // itself.
        setValues()
        setSocialNetworks()

        birthdayButton.setOnClickListener { view -> setupBirthdayPicker() }

        // Any other checked id leaves userGender as it was.
        segmentedGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.maleButton -> userGender = UserGender.MALE
                R.id.femaleButton -> userGender = UserGender.FEMALE
                else -> {
                }
            }
        }

        // Validation runs first; when it fails, an alert has already been shown and nothing is
        // sent.
        toolbarLayout.findViewById<Button>(R.id.rightNavigationButton).setOnClickListener { view ->
            if (!fieldsAreFilledCorrect()) {
                return@setOnClickListener
            }
            callUpdateProfileService()
        }


        // Each social button follows the same pattern: connected opens the view/disconnect menu,
        // otherwise the login flow starts. For Facebook the pressed flag is set first so
        // onActivityResult forwards the result.
        facebookButton.setOnClickListener { view ->
            if (socialNetworks.isFacebookConnected) {
                showFacebookConnectedAlert()
            } else {
                isFacebookPressed = true
                callFacebookService()
            }
        }

        twitterButton.setOnClickListener { view ->
            if (socialNetworks.isTwitterConnected) {
                showTwitterConnectedAlert()
            } else {
                twitterButtonPressed = true
                // The visible button only forwards the click to the hidden TwitterLoginButton;
                // that button's callback, registered below, receives the login outcome.
                findViewById<TwitterLoginButton>(R.id.twitter_default_button).performClick()
            }
        }


        twitter_default_button.setCallback(object : com.twitter.sdk.android.core.Callback<TwitterSession>() {
            // The result argument is not used; token and secret are read from the active session.
            override fun success(result: Result<TwitterSession>?) {
                val twitterCore = TwitterCore.getInstance()
                val session = twitterCore.sessionManager.activeSession
                val token = session.authToken.token
                val secret = session.authToken.secret

                connectTwitter(token, secret)
            }

            override fun failure(e: TwitterException?) {
                // Falls back to a fixed message when the exception or its message is null.
                AFAlerts.showErrorFromTop(this@EditProfileActivity, e?.localizedMessage ?: "Error fetching twitter")
            }
        })


        instagramButton.setOnClickListener { view ->
            if (socialNetworks.isInstagramConnected) {
                showInstagramConnectedAlert()
            } else {
                showInstagramFragment()
            }
        }


        snapchatButton.setOnClickListener { view ->
            if (socialNetworks.isSnapchatConnected) {
                showSnapchatConnectedAlert()
            } else {
                // The dialog reports the entered username back through onConnectClicked.
                val details = SnapChatDialog(this@EditProfileActivity, this)
                details.show()
            }
        }

        spotifyButton.setOnClickListener { view ->
            if (socialNetworks.isSpotifyConnected) {
                showSpotifyConnectedAlert()
            } else {
                setupSpotify()
            }
        }


    }

    private fun showInstagramFragment() {
        // A new fragment is made on every attempt, and its listener is set before showing so the
        // token comes back to onInstagramTokenRecieved.
        instagramLoginFragment = InstagramLoginFragment.newInstace()
        instagramLoginFragment.fragmentListener(this)
        instagramLoginFragment.show(supportFragmentManager, "")
    }

    override fun onInstagramTokenRecieved(accessToken: String) {
        connectWithInstagram(accessToken)
    }

    private fun connectWithInstagram(token: String) {
        // Disconnecting goes through a confirmation alert; the action object passed to it carries
        // the actual disconnect.
        UserSocialREST.connectInstagram(applicationContext, token, InstagramConnectCallback(this))
    }

    private fun disconnectInstagram() {
        AFAlerts.showDisconnectAlert(this, InstagramDisconnectAction(this))
    }

    private fun showInstagramConnectedAlert() {
        val alertDialogBuilder = AlertDialog.Builder(this)

        // Item indexes map to the array order: 0 is view profile, 1 is disconnect. Reordering the
        // strings needs the when branches changed to match.
        alertDialogBuilder.setItems(arrayOf<CharSequence>(getString(R.string.view_profile), getString(R.string.disconnect))) { dialog, which ->
            when (which) {
                0 -> viewInstagramProfile()

                1 -> disconnectInstagram()
            }
        }

        alertDialogBuilder
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, InstagramConnectedAlertOkListener)
                .setOnCancelListener(InstagramConnectedAlertCancelListener)
                .create()

        alertDialogBuilder.show()
    }

    private fun viewInstagramProfile() {
        // Nothing opens when the network's details are null, even if it is flagged connected.
        socialNetworks.instagram?.let { instagram ->
            AFHelper.startWebViewActivity(this, "Instagram", instagram.url)
        }
    }


    private fun callFacebookService() {
        // A fresh CallbackManager is made for each attempt. Logging out first clears any cached
        // Facebook token, so the login screen is shown again instead of reusing an earlier
        // session.
        facebookCallbackManager = CallbackManager.Factory.create()

        val manager = LoginManager.getInstance()
        manager.logOut()
        manager.logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_link", "user_gender"))
        // The callback is registered after login starts, but the outcome only arrives later
        // through onActivityResult, so it is already in place by then.
        manager.registerCallback(facebookCallbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(result: LoginResult) {
                        connectWithFacebook(result.accessToken.token)
                    }

                    // A cancelled login is ignored with no message.
                    override fun onCancel() {

                    }

                    override fun onError(error: FacebookException) {
                        AFAlerts.showErrorFromTop(this@EditProfileActivity, error.localizedMessage)
                    }
                })
    }

    private fun connectWithFacebook(token: String) {
        UserSocialREST.connectFacebook(applicationContext, token, FacebookConnectCallback(this))
    }

    private fun disconnectFacebook() {
        AFAlerts.showDisconnectAlert(this, FacebookDisconnectAction(this))
    }

    private fun showFacebookConnectedAlert() {
        val alertDialogBuilder = AlertDialog.Builder(this)

        alertDialogBuilder.setItems(arrayOf<CharSequence>(getString(R.string.view_profile), getString(R.string.disconnect))) { dialog, which ->
            when (which) {
                0 -> viewFacebookProfile()
                1 -> disconnectFacebook()
            }
        }

        alertDialogBuilder
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, FacebookConnectedAlertOkListener)
                .setOnCancelListener(FacebookConnectedAlertCancelListener)
                .create()

        alertDialogBuilder.show()
    }

    private fun viewFacebookProfile() {
        socialNetworks.facebook?.let { facebook ->
            AFHelper.startWebViewActivity(this, "Facebook", facebook.url)
        }
    }


    /**
     * Spotify results are matched by request code, and any response type other than TOKEN, such as
     * an error or cancel, is dropped. The pressed flags are then checked with Twitter first, so
     * each result goes to at most one SDK. Each flag is cleared after use so later results are not
     * forwarded again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == spotifyRequestCode) {
            val response = AuthenticationClient.getResponse(resultCode, data)

            when (response.type) {
                AuthenticationResponse.Type.TOKEN -> {
                    val token = response.accessToken
                    connectSpotify(token)
                }
                else -> {
                }
            }

        }

        if (twitterButtonPressed) {
            findViewById<TwitterLoginButton>(R.id.twitter_default_button).onActivityResult(requestCode, resultCode, data)
            twitterButtonPressed = false
        } else if (isFacebookPressed) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
            isFacebookPressed = false
        }
    }

    private fun connectTwitter(accessToken: String, accessSecret: String) {
        // The token and secret come from the active Twitter session in the login callback above.
        UserSocialREST.connectTwitter(applicationContext, accessToken, accessSecret, TwitterConnectCallback(this))
    }

    private fun disconnectTwitter() {
        AFAlerts.showDisconnectAlert(this, DisconnectTwitterAction(this))
    }


    private fun showTwitterConnectedAlert() {
        val alertDialogBuilder = AlertDialog.Builder(this)

        alertDialogBuilder.setItems(arrayOf<CharSequence>(getString(R.string.view_profile), getString(R.string.disconnect))) { dialog, which ->
            when (which) {
                0 -> viewTwitterProfile()

                1 -> disconnectTwitter()
            }
        }

        alertDialogBuilder
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, TwitterConnectedAlertOkListener)
                .setOnCancelListener(TwitterConnectedAlertCancelListener)
                .create()

        // show it
        alertDialogBuilder.show()
    }

    private fun viewTwitterProfile() {
        socialNetworks.twitter?.let { twitter ->
            AFHelper.startWebViewActivity(this, "Twitter", twitter.url)
        }
    }

    override fun onConnectClicked(username: String) {
        // An empty username returns silently, without calling the service or showing a message.
        if (username == "") {
            return
        }
        connectSnapchat(username)
    }

    private fun connectSnapchat(username: String) {
        UserSocialREST.connectSnapchat(applicationContext, username, SnapchatConnectCallback(this))
    }

    private fun disconnectSnapchat() {
        AFAlerts.showDisconnectAlert(this, SnapchatDisconnectAction(this))
    }

    private fun showSnapchatConnectedAlert() {
        val alertDialogBuilder = AlertDialog.Builder(this)

        alertDialogBuilder.setItems(arrayOf<CharSequence>(getString(R.string.view_profile), getString(R.string.disconnect))) { dialog, which ->
            when (which) {
                0 -> viewSnapchatProfile()

                1 -> disconnectSnapchat()
            }
        }

        alertDialogBuilder
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, SnapchatConnectedAlertOkListener)
                .setOnCancelListener(SnapchatConnectedAlertCancelListener)
                .create()

        alertDialogBuilder.show()
    }

    private fun viewSnapchatProfile() {
        socialNetworks.snapchat?.let { snapchat ->
            AFHelper.startWebViewActivity(this, "Snapchat", snapchat.url, true)
        }
    }


    private fun setupSpotify() {
        spotifyBuilder.setScopes(Constants.spotifyScopesArray)
        val request = spotifyBuilder.build()
        // The outcome comes back to onActivityResult under spotifyRequestCode.
        AuthenticationClient.openLoginActivity(this, spotifyRequestCode, request)
    }

    private fun connectSpotify(token: String) {
        UserSocialREST.connectSpotify(applicationContext, token, SpotifyConnectCallback(this))
    }

    private fun disconnectSpotify() {
        AFAlerts.showDisconnectAlert(this, DisconnectSpotifyAction(this))
    }

    private fun showSpotifyConnectedAlert() {
        val alertDialogBuilder = AlertDialog.Builder(this)

        alertDialogBuilder.setItems(arrayOf<CharSequence>(getString(R.string.view_profile), getString(R.string.disconnect))) { dialog, which ->
            when (which) {
                0 -> viewSpotifyProfile()

                1 -> disconnectSpotify()
            }
        }

        alertDialogBuilder
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, SpotifyConnectedAlertOkListener)
                .setOnCancelListener(SpotifyConnectedAlertCancelListener)
                .create()

// show it
        alertDialogBuilder.show()
    }

    private fun viewSpotifyProfile() {
        socialNetworks.spotify?.let { spotify ->
            AFHelper.startWebViewActivity(this, "Spotify", spotify.url)
        }
    }

    /**
     * The button colours are set first, then the text fields. The birthday is shown through
     * formatedBirthday(1), while the raw string is kept in selectedBirthday for sending.
     */
    private fun setValues() {

        setShapebackgroundColor()

        user?.let { user ->
            val profile = user.profile

            firstNameField.setText(user.firstName)
            lastNameField.setText(user.lastName)

            bioField.setText(user.bio)

            profile?.let { profile ->
                birthdayField.setText(profile.birthday?.formatedBirthday(1))
                selectedBirthday = profile.birthday

                occupationField.setText(profile.occupation)
                educationField.setText(profile.education)
                userGender = profile.userGender
                updateGenderFilter(userGender)
            }
        }
    }

    /**
     * Requests the connection state for the stored user's id; nothing is requested when there is
     * no user.
     */
    internal fun setSocialNetworks() {

        user?.let { userSafe ->
            UserREST.getUserSocialNetworks(applicationContext, userSafe.id, SetSocialNetworksCallback(this))
        }
    }

    /**
     * Each button gets its brand icon on the left and a check or not-check icon on the right,
     * depending on its connected flag. Instagram and Snapchat use the black icon variants, which
     * matches the white and yellow fills set in setShapebackgroundColor.
     */
    internal fun updateSocialNetworks() {

        val validIcon = this.getDrawable(R.drawable.check_icon)
        val notValidIcon = this.getDrawable(R.drawable.notcheck_icon)

        val notValiBlackIcon = this.getDrawable(R.drawable.notcheck_black_icon)
        val validBlackIcon = this.getDrawable(R.drawable.check_black_icon)

        val fbLinkIcon = this.getDrawable(R.drawable.fb_link_icon)
        val instaLinkIcon = this.getDrawable(R.drawable.insta_link_icon)
        val twittLinkIcon = this.getDrawable(R.drawable.twitt_link_icon)
        val snapLinkIcon = this.getDrawable(R.drawable.snap_link_icon)
        val spotLinkIcon = this.getDrawable(R.drawable.spot_link_icon)

        if (socialNetworks.isFacebookConnected) {
            facebookButton.text = "Facebook Connected"
            facebookButton.setCompoundDrawablesWithIntrinsicBounds(fbLinkIcon, null, validIcon, null)
        } else {
            facebookButton.text = "Click to link Facebook account"
            facebookButton.setCompoundDrawablesWithIntrinsicBounds(fbLinkIcon, null, notValidIcon, null)
        }

        if (socialNetworks.isInstagramConnected) {
            instagramButton.text = "Instagram Connected"
            instagramButton.setCompoundDrawablesWithIntrinsicBounds(instaLinkIcon, null, validBlackIcon, null)
        } else {
            instagramButton.text = "Click to link Instagram account"
            instagramButton.setCompoundDrawablesWithIntrinsicBounds(instaLinkIcon, null, notValiBlackIcon, null)
        }

        if (socialNetworks.isTwitterConnected) {
            twitterButton.text = "Twitter Connected"
            twitterButton.setCompoundDrawablesWithIntrinsicBounds(twittLinkIcon, null, validIcon, null)
        } else {
            twitterButton.text = "Click to link Twitter account"
            twitterButton.setCompoundDrawablesWithIntrinsicBounds(twittLinkIcon, null, notValidIcon, null)
        }

        if (socialNetworks.isSnapchatConnected) {
            snapchatButton.text = "Snapchat Connected"
            snapchatButton.setCompoundDrawablesWithIntrinsicBounds(snapLinkIcon, null, validBlackIcon, null)
        } else {
            snapchatButton.text = "Click to link Snapchat account"
            snapchatButton.setCompoundDrawablesWithIntrinsicBounds(snapLinkIcon, null, notValiBlackIcon, null)
        }

        if (socialNetworks.isSpotifyConnected) {
            spotifyButton.text = "Spotify Connected"
            spotifyButton.setCompoundDrawablesWithIntrinsicBounds(spotLinkIcon, null, validIcon, null)
        } else {
            spotifyButton.text = "Click to link Spotify account"
            spotifyButton.setCompoundDrawablesWithIntrinsicBounds(spotLinkIcon, null, notValidIcon, null)
        }
    }

    /**
     * Builds a new User rather than changing the stored one, so only the id, names, bio, optional
     * media id and profile fields set here are sent. mediaId is set only when a resourceId is
     * given, and the shown save path passes none.
     */
    private fun updateUser(resourceId: String? = null): User {
        val user = User()
        user.id = this.user!!.id
        user.bio = bioField.text.toString()
        user.firstName = firstNameField.text.toString()
        user.lastName = lastNameField.text.toString()
        if (resourceId != null) {
            user.mediaId = resourceId
        }

        val profile = Profile()
        // This holds either the original server string or the picker's value, whichever was set
        // last.
        profile.birthday = selectedBirthday
        profile.education = educationField.text.toString()
        profile.occupation = occupationField.text.toString()
        if (userGender != UserGender.NONE) {
            profile.userGender = userGender
        }
        user.profile = profile
        return user
    }

    private fun callUpdateProfileService(resourceId: String? = null) {
        // The returned user is stored and the screen closes only on success; an error leaves it open.
        UserREST.updateProfile(applicationContext, updateUser(resourceId), UpdateProfileCallback(this))
    }

    private fun setShapebackgroundColor() {
        // The cast requires each button's current background to be a GradientDrawable; any other
        // drawable type throws ClassCastException.
        val facebookShapeBackground = facebookButton.background.current as GradientDrawable
        facebookShapeBackground.setColor(Color.parseColor("#3b5998"))
        val twitterShapeBackground = twitterButton.background.current as GradientDrawable
        twitterShapeBackground.setColor(Color.parseColor("#00aced"))
        val instagramShapeBackground = instagramButton.background.current as GradientDrawable
        instagramShapeBackground.setColor(Color.parseColor("#ffffff"))
        val snapchatShapebackground = snapchatButton.background.current as GradientDrawable
        snapchatShapebackground.setColor(Color.parseColor("#ffff00"))
        val spotifyShapeBackground = spotifyButton.background.current as GradientDrawable
        spotifyShapeBackground.setColor(Color.parseColor("#1ed760"))

    }

    /**
     * NONE checks neither button, so the radio group keeps whatever the layout gives it.
     */
    fun updateGenderFilter(gender: UserGender) {
        if (gender == UserGender.FEMALE) {
            femaleButton.isChecked = true
        } else if (gender == UserGender.MALE) {
            maleButton.isChecked = true
        }
    }

    private fun setupBirthdayPicker() {

        // This calendar first supplies today's date as the picker's starting selection, and only
        // afterwards is it moved back to build maxDate.
        val cal = Calendar.getInstance()

        val day = cal.get(Calendar.DAY_OF_MONTH)
        val month = cal.get(Calendar.MONTH)
        val year = cal.get(Calendar.YEAR)


        val dpd = DatePickerDialog(this,
                android.R.style.Theme_Holo_Dialog,
                DatePickerDialog.OnDateSetListener { datePicker: DatePicker, year: Int, month: Int, day: Int ->


                    selectedDate = AFHelper.getDate(year, month, day)

                    // displayDate keeps the picker's zero-based month (5 March 2000 gives
                    // "2000-2-5"), while selectedBirthday is built with month + 1, giving (2000,
                    // 3, 5).
                    val displayDate = year.toString() + "-" + month + "-" + day
                    selectedBirthday = AFHelper.convertDateToString(year, month + 1, day)

                    birthdayField.setText(displayDate.formatedBirthday())
                }, year, month, day)

        // Users must be at least the minimum app age
        cal.add(Calendar.YEAR, -Constants.minimumYearsInApp)
        // cal now holds today minus Constants.minimumYearsInApp years, so later dates cannot be
        // chosen. For example, with today as 10 June 2024 and 18 years, the latest date is 10 June
        // 2006.
        dpd.datePicker.maxDate = cal.timeInMillis

        dpd.show()
    }

    /**
     * The checks run in order, and only the first failure sets the message and shakes its field.
     * isEmpty accepts names made only of spaces. The future-date test compares against
     * currentDate, taken when the activity was constructed.
     */
    private fun fieldsAreFilledCorrect(): Boolean {
        var errorMessage = ""

        if (firstNameField.text.isEmpty()) {
            errorMessage = "Please fill first name field to continue further!"
            firstNameField.shake()
        } else if (lastNameField.text.isEmpty()) {
            errorMessage = "Please fill last name field to continue further!"
            lastNameField.shake()
        } else if (selectedDate != null && selectedDate!!.compareTo(currentDate) > 0) {
            errorMessage = "This birthday is in the future. Please correct it!"
            birthdayField.shake()
        }

        // An empty message means every check passed.
        if (errorMessage.isNotEmpty()) {
            AFAlerts.showInfoFromTop(this@EditProfileActivity, "Fill fields", errorMessage)
            return false
        }
        return true
    }

}
