/*
 * Runs the name step of registration: the user enters a first and last name, and once both are
 * non-empty they are handed to the hosting RegisterActivity. The activity is then told to switch
 * to fragment position 1. The Next button and Enter or Done on the last-name field share that
 * path. The file also defines the requireView extension that the register fragments call to reach
 * their views.
 */
package priveria.crush.architecture.fragments.auth

import android.support.v4.app.Fragment
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import priveria.crush.R
import priveria.crush.architecture.activities.auth.RegisterActivity
import priveria.crush.utilities.helpers.AFAlerts

private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

/**
 * The support library served here (27.0.2) has no Fragment.requireView(); the register fragments
 * of this package call it between onViewCreated and onDestroyView, when the view exists.
 */
internal fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

/**
 * A simple [Fragment] subclass.
 */
class FirstLastNameFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_first_last_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.nextButton).setOnClickListener {
            checkFieldAndGoToNextScreen()
        }

        // The last-name field is the final input, so Enter or the Done action submits the form
        // just like the Next button. Returning false keeps the default editor handling.
        requireView().findViewById<EditText>(R.id.lastNameField).setOnEditorActionListener { v, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                checkFieldAndGoToNextScreen()
            }

            false
        }
    }

    override fun onResume() {
        // Each resume scrolls the form back to the top.
        requireView().findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
        super.onResume()
    }

    // The first name is checked first, so with both fields empty only "First name required" is
    // shown.
    private fun areFieldsFilledCorrect() : Boolean {
        var errorTitle = ""
        var toastDescription = ""

        if (requireView().findViewById<EditText>(R.id.firstNameField).text.isEmpty()) {
            errorTitle = "First name required"
            toastDescription = "Provide first name"
        } else if (requireView().findViewById<EditText>(R.id.lastNameField).text.isEmpty()) {
            errorTitle = "Last name required"
            toastDescription = "Provide last name"
        }

        if (toastDescription.isNotEmpty() && errorTitle.isNotEmpty() && activity != null) {
            AFAlerts.showInfoFromTop(activity!!, errorTitle, toastDescription)

            return false
        }

        return true
    }

    // The names are stored in the activity before the screen is switched. Input that fails
    // validation stops here after the alert.
    private fun checkFieldAndGoToNextScreen() {
        if (areFieldsFilledCorrect()) {
            val firstName = requireView().findViewById<EditText>(R.id.firstNameField).text.toString()
            val lastName = requireView().findViewById<EditText>(R.id.lastNameField).text.toString()

            (activity as RegisterActivity).getFirstAndLastName(firstName, lastName)
            (activity as RegisterActivity).changeFragmentPosition(1)
        }
    }
}
