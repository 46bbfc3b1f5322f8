/*
 * One shared listener for Cancel buttons; its empty onClick leaves closing the dialog to
 * AlertDialog itself.
 */
package evbetra.app.speakerlouder90.activities

import android.content.DialogInterface

internal class CancelClickListener : DialogInterface.OnClickListener {
    companion object {
        val instance = CancelClickListener()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {

    }
}
