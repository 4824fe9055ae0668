/*
 * Announces a match by showing the user's name and age, plus their photo when they have one. Send
 * message notifies the listener and then closes; close only dismisses.
 */
package priveria.crush.architecture.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import priveria.crush.R
import priveria.crush.architecture.models.User
import priveria.crush.utilities.extensions.loadUrl

class MatchUserDialog(mcontext: Context?, val user: User, val listener: SendMessageListener) : Dialog(mcontext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_match_user)
        setValues()

        findViewById<Button>(R.id.sendMessageButton).setOnClickListener {
            // The listener runs before dismiss, so the caller can act while the dialog is still
            // showing.
            listener.sendMessageButtonClicked()
            dismiss()
        }
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
    }

    private fun setValues() {
        findViewById<TextView>(R.id.nameLabel).text = user.nameAndAge
        // The URL is loaded only when hasImage is true, which the `!!` on mediaUrl depends on.
        if (user.hasImage()) {
            val imageView = findViewById<ImageView>(R.id.userImageView)
            loadUrl(imageView, user.mediaUrl!!)
        }
    }

    interface SendMessageListener {
        fun sendMessageButtonClicked()
    }


}
