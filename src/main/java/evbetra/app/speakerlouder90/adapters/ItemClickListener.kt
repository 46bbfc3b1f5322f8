/*
 * Receives a tapped row's view and its adapter position.
 */
package evbetra.app.speakerlouder90.adapters

import android.view.View

interface ItemClickListener {
    fun onItemClick(view: View, position: Int)
}
