/*
 * Opens the maximum-boost dialog from the settings row: it calls AppUtils.handleClickPrimary,
 * preselects the stored percentage, and wires MaxBoostChoiceListener to handle choices and
 * MaxBoostDismissListener to handle closing.
 */
package evbetra.app.speakerlouder90.activities

import android.app.AlertDialog
import android.view.View

import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.utils.AppUtils

internal class MaxBoostClickListener(val settingActivity: SettingActivity) : View.OnClickListener {
    override fun onClick(source: View) {
        AppUtils.handleClickPrimary(settingActivity)
        val maxCheck = settingActivity.sessionManager.getString("maximumBoost2")!!.toInt()
        // Maps the stored number to its list index, e.g. "70" gives 70/10-1 = 6, the "70%" entry;
        // the value must be a numeric string, or toInt throws.
        val checkItem = Integer.valueOf(maxCheck / 10 - 1)

        val alertDialog: AlertDialog.Builder =
            AlertDialog.Builder(settingActivity)
        alertDialog.setTitle(settingActivity.resources.getString(R.string.maximum_allowed_boost))

        // Array of strings
        val strChoice = arrayOf("10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%")
        alertDialog.setSingleChoiceItems(
          strChoice,  // contains all elements of list
            checkItem!!, MaxBoostChoiceListener(this, strChoice)
        ).setNegativeButton(settingActivity.getString(R.string.cancel)) { _, _ -> }
        val alert = alertDialog.create()
        alert.setCanceledOnTouchOutside(false)
        alert.show()
        // The dismiss listener logs the final value whether the dialog closes through a choice or
        // through Cancel.
        alert.setOnDismissListener(MaxBoostDismissListener(this))
    }
}
