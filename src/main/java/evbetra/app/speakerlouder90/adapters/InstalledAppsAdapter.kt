/*
 * Binds each InstalledApp of a fixed list to a row inflated from item_installed_app and passes row
 * taps to an ItemClickListener. Each holder finds its icon, label and checkbox views once. Each
 * bind fills them from the app at that position, so the checkbox shows app.state as of the last
 * bind.
 */
package evbetra.app.speakerlouder90.adapters

import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.model.InstalledApp

/**
 * One row per app of the given list: its icon, its label and a checkbox showing its state. A tap
 * on a row reports its position.
 */
class InstalledAppsAdapter(
    private val context: Context,
    private val packageManager: PackageManager,
    private val apps: List<InstalledApp>,
    private val listener: ItemClickListener
) : RecyclerView.Adapter<InstalledAppsAdapter.AppHolder>() {

    class AppHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_app_icon)
        val name: TextView = view.findViewById(R.id.tv_app_name)
        val state: CheckBox = view.findViewById(R.id.cb_app_state)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolder =
        AppHolder(LayoutInflater.from(context).inflate(R.layout.item_installed_app, parent, false))

    override fun onBindViewHolder(holder: AppHolder, position: Int) {
        val app = apps[position]
        holder.icon.setImageDrawable(
            try {
                // A package removed since the list was built throws NameNotFoundException; the row
                // then gets a null drawable, which also clears any icon left from a recycled row.
                packageManager.getApplicationIcon(app.packageName)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        )
        holder.name.text = app.appName
        holder.state.isChecked = app.state
        // adapterPosition is read at tap time, so a row moved since binding reports its current
        // index, or -1 while the adapter is mid-update.
        holder.itemView.setOnClickListener { listener.onItemClick(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = apps.size
}
