package evbetra.app.speakerlouder90.activities

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import evbetra.app.speakerlouder90.R

/**
 * Says that the boost was stopped; a tap or Back closes it.
 */
class StopBoostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val message = TextView(this)
        message.setText(R.string.boost_stopped)
        message.gravity = Gravity.CENTER
        message.setOnClickListener { finish() }
        setContentView(message)
    }
}
