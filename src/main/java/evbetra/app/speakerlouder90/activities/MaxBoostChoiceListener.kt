/*
 * Applies a chosen maximum-boost percentage: it saves the number as "maximumBoost2", lowers
 * "boostVAlue" to half that number when the current value is higher, then closes the dialog and
 * refreshes the activity's label.
 */
package evbetra.app.speakerlouder90.activities

import android.content.DialogInterface

internal class MaxBoostChoiceListener(
    val clickListener: MaxBoostClickListener,
    private val choices: Array<String>
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, item: Int) {
        val boostValue = clickListener.settingActivity.sessionManager.getInt("boostVAlue")
        // Only "100%" is longer than three characters, giving "100"; the other choices keep two
        // digits, e.g. "90%" gives "90".
        if (choices[item].length > 3) {
            val substring = choices[item].substring(0, 3)
            clickListener.settingActivity.sessionManager.putString("maximumBoost2", substring)
            // Example: choosing "60%" caps boostVAlue at 30, so a stored 45 becomes 30 while 20
            // stays.
            if (substring.toInt() / 2 < boostValue) {
                clickListener.settingActivity.sessionManager.putInt("boostVAlue", substring.toInt() / 2)
            }
        } else {
            val substring2 = choices[item].substring(0, 2)
            clickListener.settingActivity.sessionManager.putString("maximumBoost2", substring2)
            if (substring2.toInt() / 2 < boostValue) {
                clickListener.settingActivity.sessionManager.putInt("boostVAlue", substring2.toInt() / 2)
            }
        }
        dialog.dismiss()
        clickListener.settingActivity.maxVolumeText?.text = clickListener.settingActivity.sessionManager.getString("maximumBoost2").toString() + " %"
    }
}
