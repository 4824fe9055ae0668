/*
 * Tests the feedback screen in the two modes chosen by the IS_REPORT extra: plain feedback without
 * a photo, and bug reports that may carry one. attachPhoto chains the gallery, the filter screen
 * and the result hand-back by hand, because under Robolectric a started activity does not run and
 * return its result by itself. Both modes post to feedback and close after a delay. In report mode
 * the photo is uploaded before the feedback request names it.
 */
package priveria.crush.settings

import android.content.Intent
import android.view.View
import android.widget.Button
import kotlinx.android.synthetic.main.activity_feedback.*
import kotlinx.android.synthetic.main.activity_filter_picture.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import priveria.crush.photo.PhotoHost
import priveria.crush.R
import priveria.crush.architecture.activities.filter.FilterPictureActivity
import priveria.crush.architecture.activities.settings.FeedbackActivity
import priveria.crush.utilities.helpers.StringsHelper

class FeedbackTest : PhotoHost() {

    private fun open(report: Boolean): FeedbackActivity = start(FeedbackActivity::class.java, Intent(context, FeedbackActivity::class.java).putExtra(StringsHelper.IS_REPORT, report))

    private fun send(a: FeedbackActivity, banner: String) {
        a.feedback.findViewById<Button>(R.id.rightNavigationButton).performClick()
        waitUntil(banner) { banner(a).contains(banner) }
    }

    /** The gallery hands back a JPEG; the filter screen's Done returns it to the feedback screen. */
    private fun attachPhoto(a: FeedbackActivity, allow: Boolean = false) {
        a.galleryContent.performClick()
        if (allow) allowAsked(a) // the first time, storage is asked for
        gallery(a)
        // peek leaves the intent queued, so it is still there for follow to start the filter
        // screen from.
        val filterIntent = shadowOf(a).peekNextStartedActivityForResult().intent
        assertEquals(FilterPictureActivity::class.java.name, filterIntent.component!!.className)
        val filter = follow(a) as FilterPictureActivity
        filter.filterDoneButton.performClick()
        // Delivers the filter screen's own result code and intent back to the request that opened
        // it.
        shadowOf(a).receiveResult(filterIntent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        assertEquals("Remove photo", a.addButton.text.toString())
    }

    @Test
    fun feedbackAndBugReportAreSent() {
        signIn("ana@example.com", "ana12345")
        val a = open(false)
        assertEquals("Leave feedback", a.titleLabel.text.toString())
        // Feedback mode hides the photo row.
        assertEquals(View.GONE, a.galleryContent.visibility)
        send(a, "Message required")
        a.feedbackField.setText("Nice app")
        send(a, "Thank you for your feedback")
        val sent = server.last("POST", "feedback")!!
        assertEquals("feedback", sent.param("type"))
        assertEquals("Nice app", sent.param("message"))
        // Without a photo, nothing is uploaded.
        assertNull(server.last("POST", "uploads"))
        idleFor(1700)
        assertTrue(a.isFinishing)

        // Report mode: a photo can be attached, removed and attached again; it is uploaded first.
        val r = open(true)
        assertEquals("Report a bug", r.titleLabel.text.toString())
        attachPhoto(r, allow = true)
        // With a photo attached, the same row removes it and the button turns back to Add Photo.
        r.galleryContent.performClick()
        assertEquals("Add Photo", r.addButton.text.toString())
        // The second attach passes no allow, since storage was granted the first time.
        attachPhoto(r)
        r.feedbackField.setText("Crash on start")
        send(r, "Thank you for your report")
        val all = server.received()
        val upload = all.indexOfFirst { it.path == "uploads" }
        val feedback = all.last { it.path == "feedback" }
        // Checking upload in 0 until the feedback index also fails when no upload was found,
        // because indexOfFirst then gives -1.
        assertTrue(upload in 0 until all.indexOf(feedback))
        assertEquals("bug", feedback.param("type"))
        // media_id names a stored upload that has bytes.
        assertTrue(server.resourceBytes(feedback.param("media_id")!!)!!.isNotEmpty())
        idleFor(1700)
        assertTrue(r.isFinishing)
    }
}
