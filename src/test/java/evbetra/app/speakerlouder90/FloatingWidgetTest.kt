/*
 * Robolectric tests of FloatingWidgetService's quick ball. The ball shows over listed player
 * windows and hides over others, expands on tap and collapses after idle, and its dials drive the
 * music stream and the capped boost. The tests also cover drop-to-exclude, the
 * floating_widget_state switch and volume keys. widget() opens MainActivity, installs the player
 * package and creates the service. windowOf then feeds the service a window-state event as the
 * accessibility system would, and root and windowViews find its views through the shadow window
 * manager.
 */
package evbetra.app.speakerlouder90

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.media.AudioManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import evbetra.app.speakerlouder90.model.InstalledApp
import evbetra.app.speakerlouder90.service.FloatingWidgetService
import evbetra.app.speakerlouder90.ui.AnalogController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityRecord
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FloatingWidgetTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val audio get() = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * A package the widget treats as a player; com.unlisted.app serves as one it does not.
     */
    private val player = "com.google.android.youtube"

    @After
    fun tearDown() = resetProcessState()

    /** The widget as the system creates it once the user enables the accessibility service. */
    private fun widget(): FloatingWidgetService {
        openMain()
        // Installed with a label, so the package manager can resolve the player.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = player
            applicationInfo = ApplicationInfo().apply { packageName = player; nonLocalizedLabel = "YouTube" }
        })
        return Robolectric.buildService(FloatingWidgetService::class.java).create().get()
    }

    /** The system tells the widget that a window of this package came to the front. */
    private fun FloatingWidgetService.windowOf(packageName: String) {
        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
        event.packageName = packageName
        event.className = "android.widget.FrameLayout"
        Shadow.extract<ShadowAccessibilityRecord>(event).setSourceNode(AccessibilityNodeInfo.obtain())
        onAccessibilityEvent(event)
        // Runs what the event posted to the main looper before the caller checks the views.
        ShadowLooper.idleMainLooper()
    }

    private fun FloatingWidgetService.root(): View {
        val views = windowViews(this)
        // The service adds several views to the window manager. The ball's root is the one holding
        // iv_quick_ball; the drop target is a separate TextView.
        return views.first { it.findViewById<View>(R.id.iv_quick_ball) != null }
    }

    private fun windowViews(service: FloatingWidgetService): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE)).views

    @Test
    fun eventOfAListedPlayerAttachesAndShowsTheQuickBall() {
        val widget = widget()
        widget.windowOf(player)
        val root = widget.root()
        // A listed player's window attaches the root and makes it visible; an unlisted one sets
        // the same root GONE.
        assertTrue(root.isAttachedToWindow)
        assertEquals(View.VISIBLE, root.visibility)
        widget.windowOf("com.unlisted.app")
        assertEquals(View.GONE, root.visibility)
    }

    @Test
    fun tapExpandsAndFourSecondsAfterTheLastTouchItCollapses() {
        val widget = widget()
        widget.windowOf(player)
        val root = widget.root()
        root.findViewById<View>(R.id.iv_quick_ball).performClick()
        val expanded = root.findViewById<View>(R.id.cl_expanded_part)
        assertEquals(View.VISIBLE, expanded.visibility)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // A touch at 3 s restarts the 4 s timer: at 6 s the part is still open, and at 7 s, 4 s
        // after the touch, it closes.
        root.findViewById<AnalogController>(R.id.analog_volume).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, expanded.visibility)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.GONE, expanded.visibility)
    }

    @Test
    fun dialsSetTheMusicStreamAndTheCappedBoost() {
        val widget = widget()
        widget.windowOf(player)
        val root = widget.root()
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        val volume = root.findViewById<AnalogController>(R.id.analog_volume)
        // Dial 26 is volume level 25, since the dial reads one over the level. The stream gets 25
        // × max / 50, which is 7 for a maximum of 15.
        volume.setProgress(26)
        volume.dispatchTouchEvent(down)
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        assertEquals(25 * max / 50, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // maximumBoost2 70 caps the boost at 35, so dial 48 stores boostVAlue 35 and is pulled
        // back to 36.
        prefs().putString("maximumBoost2", "70")
        val booster = root.findViewById<AnalogController>(R.id.analog_booster)
        booster.setProgress(48)
        booster.dispatchTouchEvent(down)
        assertEquals(35, prefs().getInt("boostVAlue"))
        assertEquals(36, booster.progress)
    }

    @Test
    fun dropOnTheExcludeTargetExcludesTheForegroundApp() {
        val widget = widget()
        widget.windowOf(player)
        val root = widget.root()
        val ball = root.findViewById<View>(R.id.iv_quick_ball)
        val target = windowViews(widget).first { it is TextView }
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300f, 300f, 0))
        // Dragging the ball shows the target; idling lays the target out, so its screen location
        // can be read.
        assertEquals(View.VISIBLE, target.visibility)
        ShadowLooper.idleMainLooper()
        val where = IntArray(2).also { target.getLocationOnScreen(it) }
        // The widget takes the finger's point less half its width and its height, and the drop
        // test another height above: land that point inside the target.
        val x = where[0] + ball.width / 2f
        val y = where[1] - target.measuredHeight / 2f + 2 * ball.height
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0))
        // Dropping there adds the foreground player to exclude_list with state false and hides the
        // ball.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0))
        val excluded = prefs().getObjectList("exclude_list", InstalledApp::class.java).map { it as InstalledApp }
        assertEquals(listOf(player), excluded.map { it.packageName })
        assertFalse(excluded[0].state)
        assertEquals(View.GONE, root.visibility)
    }

    @Test
    fun widgetStateOffHidesIt() {
        val widget = widget()
        widget.windowOf(player)
        // Turning the pref off, with no call on the service, hides the ball once the looper runs.
        prefs().putBoolean("floating_widget_state", false)
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, widget.root().visibility)
    }

    @Test
    fun volumeKeyStepsTheStreamAndRefreshesTheDial() {
        val widget = widget()
        widget.windowOf(player)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0)
        // The system hands key events to the protected onKeyEvent of an accessibility service.
        FloatingWidgetService::class.java.getDeclaredMethod("onKeyEvent", KeyEvent::class.java).apply { isAccessible = true }
            .invoke(widget, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        // The key steps the stream from 6 to 7. The dial then reads the rounded-up level plus one,
        // which is (350 + 14) / 15 + 1 = 25 for a maximum of 15.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        assertEquals((7 * 50 + max - 1) / max + 1, widget.root().findViewById<AnalogController>(R.id.analog_volume).progress)
    }
}
