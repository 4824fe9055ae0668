package priveria.crush.chat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import org.junit.Before
import priveria.crush.AppTest

/** Chat tests' hosts: a new match's phone talking to the backend, and a finger pulling a list down. */
abstract class ChatTestBase : AppTest() {

    /** The device's clock shows the real time (Robolectric's wall clock, read by DateUtils.isToday, starts in 1970). */
    @Before
    fun setDeviceClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    /** A new user (set up with a seeded photo, 30 years old) who matches Ana. */
    fun newMatchOfAna(n: Int) {
        val account = phone(null, "POST", "register", """{"first_name":"Guest$n","last_name":"G","email":"guest$n@example.com","password":"guest123"}""")
        val token = account["data"].asJsonObject["token"].asString
        val id = account["data"].asJsonObject["user"].asJsonObject["id"].asInt
        phone(token, "PUT", "profile/my", """{"media_id":"user-3-1.png","birthday":"${java.time.LocalDate.now().minusYears(30).minusDays(9)}"}""")
        server.rate(1, id, "like")
        phone(token, "POST", "users/1/matches", """{"state":"like"}""")
    }

    /** A finger pulls [view] down from its top; the release animation then runs out on the screen. */
    fun pullDown(view: ViewGroup) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        for (y in 1..10) view.dispatchTouchEvent(MotionEvent.obtain(t, t + y * 10, MotionEvent.ACTION_MOVE, 100f, 10f + y * 60, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100f, 610f, 0))
        // Robolectric's screen draws no frames by itself: the animations' time is over, then frames are drawn.
        for (i in 0 until view.childCount) view.getChildAt(i).animation?.let { it.startTime = view.drawingTime - it.duration }
        val screen = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        repeat(2) { view.draw(screen) }
    }
}
