/*
 * Logs the current "maximumBoost2" value to AnalyticsLogger under "maxium_boost" each time the
 * max-boost dialog closes, using the settings activity's context and tag.
 */
package evbetra.app.speakerlouder90.activities

import android.content.DialogInterface

import evbetra.app.speakerlouder90.utils.AnalyticsLogger

internal class MaxBoostDismissListener(private val clickListener: MaxBoostClickListener) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        AnalyticsLogger.logEvent(clickListener.settingActivity.applicationContext , clickListener.settingActivity.tag , "maxium_boost", clickListener.settingActivity.sessionManager.getString("maximumBoost2"))

    }
}
