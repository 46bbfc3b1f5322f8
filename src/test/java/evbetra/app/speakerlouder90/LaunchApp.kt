/*
 * Runs one full app launch under Robolectric and records the screen it ends on. The launch is not
 * driven by the system. The SplashActivity is built first, the looper clock is moved past its
 * delay, and the intent it recorded is replayed into a new MainActivity controller. Native
 * graphics mode lets the decor view draw real pixels into a bitmap. The same view tree is then
 * walked depth-first to print its texts.
 */
package evbetra.app.speakerlouder90

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import evbetra.app.speakerlouder90.activities.MainActivity
import evbetra.app.speakerlouder90.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start command (see README): Robolectric creates LoudlyApp and the launcher SplashActivity,
 * the 4-second splash passes, MainActivity opens with its two fragments, and the screen is written
 * to target/screen.png with its texts printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class LaunchApp {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Moves the paused main looper's clock forward four seconds so the splash's delayed work
        // runs. If the start has not run yet, nothing is recorded and `next` is null.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        // Builds MainActivity from the exact intent the splash started, with any extras it
        // carries.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        ShadowLooper.idleMainLooper()
        val root = main.window.decorView
        // createBitmap throws on a zero width or height. This relies on setup() having measured
        // and laid out the decor view at the configured screen size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of ${main.javaClass.simpleName} written to target/screen.png; its texts:")
        printTexts(root)
    }

    private fun printTexts(view: View) {
        // A view that is not VISIBLE stops the walk for its whole subtree, so texts inside hidden
        // containers are never printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
