/*
 * Shows the signed-in user's name, age and profile picture from AFAccountManager, and opens the
 * edit, image, settings and discovery screens from its buttons. onViewCreated gets the
 * activity-scoped ShareViewModel, fills the views and attaches the click listeners. onResume reads
 * the user again and refills the views, so changes made in the launched activities appear when the
 * user returns. Only the discovery dialog receives the shared model.
 */
package priveria.crush.architecture.fragments.main

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_profile.view.*
import priveria.crush.R
import priveria.crush.architecture.activities.profile.EditProfileActivity
import priveria.crush.architecture.activities.profile.ImageProfileActivity
import priveria.crush.architecture.activities.settings.SettingsActivity
import priveria.crush.architecture.dialogs.DiscoverySettingsDialog
import priveria.crush.architecture.viewmodel.chat.ShareViewModel
import priveria.crush.utilities.extensions.loadUrl
import priveria.crush.utilities.managers.AFAccountManager

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ProfileFragment : Fragment() {
    /**
     * Read when the fragment is constructed and read again in every onResume, so it can lag behind
     * AFAccountManager between those points.
     */
    var user = AFAccountManager.user
    private lateinit var model: ShareViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        if (activity != null) {
            val model = ViewModelProviders.of(activity).get(ShareViewModel::class.java)
            if (model != null) {
                this.model = model
                setValues()
                this.view!!.editProfileButton.setOnClickListener {
                    val intent = Intent(this@ProfileFragment.context, EditProfileActivity::class.java)
                    startActivity(intent)
                }


                this.view!!.profileImageView.setOnClickListener {
                    val intent = Intent(this@ProfileFragment.context, ImageProfileActivity::class.java)
                    startActivity(intent)
                }

                this.view!!.settingsButton.setOnClickListener {
                    val intent = Intent(this@ProfileFragment.context, SettingsActivity::class.java)
                    startActivity(intent)
                }

                this.view!!.discoveryButton.setOnClickListener {
                    val discovery = DiscoverySettingsDialog(this@ProfileFragment.context)
                    discovery.setCancelable(true)
                    discovery.show()
                    // Inside the listener, this.model is the fragment's property, so the dialog
                    // works on the same activity-scoped model as the fragment.
                    discovery.setViewModel(this.model)
                }
            } else {
                throw Exception("Invalid Activity")
            }

        }else{
            throw Exception("Invalid Activity")
        }
    }

    /**
     * onResume also follows the first onViewCreated, so setValues runs twice on first display. The
     * second call picks up any user changes.
     */
    override fun onResume() {
        super.onResume()
        user = AFAccountManager.user
        setValues()
    }

    /**
     * Does nothing when there is no user. The image is loaded only when mediaUrl is non-null, so
     * otherwise the view keeps whatever it already shows.
     */
    private fun setValues() {
        if (user != null){
            view!!.nameLabel.text = user?.nameAndAge
            if (user?.mediaUrl != null){
                view!!.profileImageView.loadUrl(user?.mediaUrl!!)
            }
        }
    }
}
