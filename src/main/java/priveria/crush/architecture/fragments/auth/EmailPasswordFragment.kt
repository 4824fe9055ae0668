/*
 * Runs the email-and-password step of registration: the user types both, and valid input is handed
 * to the hosting RegisterActivity. While the email field changes, each well-formed address is
 * checked with the server after a one-second wait. The reply sets emailIsTaken and shows a check
 * or cross icon. The Next button and the keyboard's Enter or Done on the password field both go
 * through the same validation, which reads emailIsTaken, so the availability result decides
 * whether the step can be left. A label toggles the password between hidden and visible.
 */
package priveria.crush.architecture.fragments.auth

import android.support.v4.app.Fragment
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import priveria.crush.R
import priveria.crush.architecture.activities.auth.RegisterActivity
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.extensions.gone
import priveria.crush.utilities.extensions.isEmail
import priveria.crush.utilities.extensions.visible
import priveria.crush.utilities.helpers.AFAlerts
import priveria.crush.utilities.helpers.delay

private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

class EmailPasswordFragment : Fragment() {

    /**
     * Set from the most recent server reply for the email field and read by
     * areFieldsFilledCorrect; it keeps that value until another reply arrives.
     */
    internal var emailIsTaken = false
    private var isShowPassword = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_email_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hidden until a server reply says whether the typed email is free.
        view.findViewById<ImageView>(R.id.emailStatusImageView).gone()

        requireView().findViewById<Button>(R.id.nextButton).setOnClickListener {
            requireView().findViewById<Button>(R.id.nextButton).let {
                checkFieldAndGoToNextScreen(it)
            }
        }

        requireView().findViewById<EditText>(R.id.emailField).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Blank or malformed text hides the status icon at once and schedules no server
                // check.
                if (s != null && !s.isBlank() && s.toString().isEmail()) {
                    if (s.toString().isEmail()) {
                        // Wait a moment before asking the server whether the email is free
                        delay(1000) {
                            // The text may have changed during the one-second wait, so it is
                            // re-validated before calling the server. Every qualifying change
                            // schedules its own check; none runs once the screen is left.
                            if (s.toString().isEmail() && context != null) {
                                // A successful reply means the email is free. The callback is
                                // moved to the UI thread before any view is touched.
                                UserREST.checkEmail(context!!, s.toString()) { success, error ->
                                    activity?.runOnUiThread {
                                        // The reply can arrive after the view is destroyed, when
                                        // requireView would throw, so it is dropped.
                                        if (view == null) return@runOnUiThread
                                        requireView().findViewById<ImageView>(R.id.emailStatusImageView).visible()
                                        emailIsTaken = !success

                                        if (success) {
                                            requireView().findViewById<ImageView>(R.id.emailStatusImageView)
                                                .setBackgroundResource(R.drawable.check_icon)
                                        } else {
                                            requireView().findViewById<ImageView>(R.id.emailStatusImageView)
                                                .setBackgroundResource(R.drawable.uncheck_icon)
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Only the icon is hidden; emailIsTaken keeps the value of the last reply.
                    requireView().findViewById<ImageView>(R.id.emailStatusImageView).gone()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        requireView().findViewById<EditText>(R.id.passwordField).setOnEditorActionListener { v, actionId, event ->
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                requireView().findViewById<Button>(R.id.nextButton).let {
                    checkFieldAndGoToNextScreen(it)
                }
            }

            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }

        requireView().findViewById<TextView>(R.id.showHideLabel).setOnClickListener {
            // isShowPassword starts false, so the first tap reveals the password and sets the
            // label to the hide text.
            isShowPassword = !isShowPassword

            if (isShowPassword) {
                requireView().findViewById<TextView>(R.id.showHideLabel).text = getString(R.string.hide)
                requireView().findViewById<EditText>(R.id.passwordField).inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                // Changing inputType can move the cursor, so it is put back after the last
                // character.
                requireView().findViewById<EditText>(R.id.passwordField)
                        .setSelection(requireView().findViewById<EditText>(R.id.passwordField).text.length)
            } else {
                requireView().findViewById<TextView>(R.id.showHideLabel).text = getString(R.string.show)
                requireView().findViewById<EditText>(R.id.passwordField).inputType =
                        InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                requireView().findViewById<EditText>(R.id.passwordField)
                        .setSelection(requireView().findViewById<EditText>(R.id.passwordField).text.length)
            }
        }
    }

    override fun onResume() {
        // Each resume scrolls the form back to the top.
        requireView().findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
        super.onResume()
    }

    /**
     * The rules are checked in order and only the first failure is reported. For example, a free,
     * valid email with password "abc12" passes the email checks and stops at the 6-character
     * minimum, showing "Incorrect password".
     */
    private fun areFieldsFilledCorrect() : Boolean {
        var errorTitle = ""
        var toastDescription = ""

        if (requireView().findViewById<EditText>(R.id.emailField).text.isEmpty()) {
            errorTitle = "Email required"
            toastDescription = "Provide an email"
        } else if (!requireView().findViewById<EditText>(R.id.emailField).text.toString().isEmail()) {
            errorTitle = "Incorrect email"
            toastDescription = "Provided email is not valid!"
        } else if (emailIsTaken) {
            errorTitle = "Wrong email"
            toastDescription = "This email has already been taken!"
        } else if (requireView().findViewById<EditText>(R.id.passwordField).text.isEmpty()) {
            errorTitle = "Password required"
            toastDescription = "Provide password"
        } else if (requireView().findViewById<EditText>(R.id.passwordField).text.length < 6) {
            errorTitle = "Incorrect password"
            toastDescription = "Password must contain at least 6 characters!"
        }

        if (toastDescription.isNotEmpty() && errorTitle.isNotEmpty() && activity != null) {
            AFAlerts.showInfoFromTop(activity!!, errorTitle, toastDescription)

            return false
        }

        return true
    }

    /**
     * The tapped button is passed on with the values, and nothing is sent unless every rule
     * passes.
     */
    private fun checkFieldAndGoToNextScreen(sender: Button) {
        if (areFieldsFilledCorrect()) {
            val email = requireView().findViewById<EditText>(R.id.emailField).text.toString()
            val password = requireView().findViewById<EditText>(R.id.passwordField).text.toString()

            (activity as RegisterActivity).getEmailAndPassword(sender, email, password)
        }
    }
}
