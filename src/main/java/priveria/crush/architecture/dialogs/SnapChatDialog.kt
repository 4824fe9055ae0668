/*
 * Asks for a username or email address and hands it to the listener on connect. An empty field
 * shows a toast, shakes the field and keeps the dialog open; cancel just dismisses.
 */
package priveria.crush.architecture.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import priveria.crush.R
import priveria.crush.utilities.extensions.shake

class SnapChatDialog(val mcontect: Context, var listener: Listener) : Dialog(mcontect) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_snapchat)
        findViewById<Button>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.connectButton).setOnClickListener {
            // isEmpty checks only for zero length, so a field holding just spaces passes.
            if (findViewById<EditText>(R.id.userNameField).text.isEmpty()) {
                Toast.makeText(mcontect, "Please provide an username or email address to continue further!", Toast.LENGTH_SHORT).show()
                shake(findViewById<EditText>(R.id.userNameField))
                // Returning early skips dismiss, so the user can type again.
                return@setOnClickListener
            } else {
                // The text goes to the listener as typed, untrimmed, before the dialog closes.
                listener.onConnectClicked(findViewById<EditText>(R.id.userNameField).text.toString())
                dismiss()
            }
        }
    }

    interface Listener {
        fun onConnectClicked(username: String)
    }

}
