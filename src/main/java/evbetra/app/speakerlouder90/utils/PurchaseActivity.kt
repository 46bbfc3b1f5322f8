package evbetra.app.speakerlouder90.utils

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the screens that show ads. Each time one resumes, updateUI gets the stored premium flag.
 */
open class PurchaseActivity : AppCompatActivity() {

    open fun updateUI(premium: Boolean) {}

    override fun onResume() {
        super.onResume()
        updateUI(PrefsManager.factory.getOrCreate(this).getBoolean("premiumpass"))
    }
}
