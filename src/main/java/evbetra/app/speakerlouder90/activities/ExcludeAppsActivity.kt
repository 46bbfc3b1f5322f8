/*
 * Lists the launchable apps installed on the device, excluding this one, so the user can toggle
 * each one. It also offers a search filter and a select-all checkbox, and saves every change as
 * "exclude_list" through PrefsManager. onCreate sets up prefs, then views, and setUpViews starts
 * loadInstalledApps, which scans the package manager on a background coroutine and fills allApps
 * and filteredApps on the main thread. filteredApps is the list given to the adapter and is only
 * cleared and refilled, never replaced. A change to the key exclude_list in the "app_session"
 * preferences reloads allApps from prefs and reapplies the current query.
 */
package evbetra.app.speakerlouder90.activities

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SearchView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import evbetra.app.speakerlouder90.R
import evbetra.app.speakerlouder90.adapters.InstalledAppsAdapter
import evbetra.app.speakerlouder90.adapters.ItemClickListener
import evbetra.app.speakerlouder90.model.InstalledApp
import evbetra.app.speakerlouder90.utils.AppUtils
import evbetra.app.speakerlouder90.utils.PrefsManager
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers itself as a listener on the "app_session" preferences in initPrefsAndLocale and
 * unregisters in onDestroy.
 */
class ExcludeAppsActivity : AppCompatActivity(), SharedPreferences.OnSharedPreferenceChangeListener {
    private var prefs: PrefsManager? = null
    private var locale: Locale? = null
    /**
     * Holds every app found by the last load, sorted by name; select-all state and every saved
     * exclude_list are taken from this list.
     */
    private val allApps = ArrayList<InstalledApp>()
    /**
     * Refilled from allApps on each load or query change, so it holds the same InstalledApp
     * instances as allApps, limited to those matching the query.
     */
    private val filteredApps = ArrayList<InstalledApp>()
    private var adapter: InstalledAppsAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var searchView: SearchView? = null
    private var selectAllCheckBox: CheckBox? = null
    private var progressDialog: AlertDialog? = null
    private var sessionPrefs: SharedPreferences? = null
    /**
     * Kept so onDestroy can cancel the load.
     */
    private var loadJob: Job? = null

    private object LabelComparator : Comparator<InstalledApp> {
        override fun compare(a: InstalledApp, b: InstalledApp): Int {
            // String.compareTo is case-sensitive and compares UTF-16 code units, so "Zoom" sorts
            // before "apple".
            return a.appName.compareTo(b.appName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logError("onCreate", null)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exclude_apps)
        initPrefsAndLocale()
        setUpViews()
    }

    override fun onDestroy() {
        // Cancelling makes the switch to Dispatchers.Main end with a CancellationException, so the
        // lists and views are not touched after destroy; the package scan has no suspension point
        // and still runs to its end.
        loadJob?.cancel()
        sessionPrefs?.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    private fun initPrefsAndLocale() {
        logError("initUtils", null)
        prefs = PrefsManager.factory.getOrCreate(this@ExcludeAppsActivity)
        sessionPrefs = getSharedPreferences("app_session", MODE_PRIVATE)
        sessionPrefs?.registerOnSharedPreferenceChangeListener(this)
        // Uses the system configuration rather than this activity's, taking the first locale on
        // API 24+ and the single deprecated locale field before that.
        locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales[0]
        } else {
            Resources.getSystem().configuration.locale
        }
    }

    override fun onSharedPreferenceChanged(sharedPrefs: SharedPreferences?, key: String?) {
        logError("onSharedPreferenceChanged : key = $key", null)
        // Any other key is ignored.
        if (key == "exclude_list") {
            allApps.clear()
            val excludeApps = prefs?.getObjectList("exclude_list", InstalledApp::class.java) as? ArrayList<InstalledApp>
            allApps.addAll(excludeApps ?: arrayListOf())
            filteredApps.clear()
            allApps.forEach {
                val label = it.appName.lowercase(locale!!)
                // An empty query matches every app, because contains("") is true.
                val query = searchView!!.query.toString().lowercase(locale!!)
                if (label.contains(query) || it.packageName.lowercase(locale!!).contains(query)) {
                    filteredApps.add(it)
                }
            }
            // The whole list may have changed, so a full refresh is used rather than per-item
            // notifications.
            adapter?.notifyDataSetChanged()
            updateSelectAllCheckBox()
        }
    }

    private fun setUpViews() {
        logError("setUpViews", null)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        recyclerView = findViewById(R.id.rv_apps)
        progressDialog = AppUtils.createLoadingDialog(this@ExcludeAppsActivity, getString(R.string.loading_wait))
        initAdapter()
        loadInstalledApps()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        logError("onCreateOptionsMenu", null)
        menuInflater.inflate(R.menu.exclude_apps_menu, menu)
        // search
        val searchItem = menu.findItem(R.id.item_search)
        searchView = searchItem.actionView as SearchView
        // check all
        val checkAllItem = menu.findItem(R.id.item_check_all)
        selectAllCheckBox = checkAllItem.actionView as CheckBox
        searchView?.queryHint = getString(R.string.hint_search_apps)
        // Framework view ids are looked up by name; if no view is found, ?.let skips the styling.
        searchView?.findViewById<EditText>(resources.getIdentifier("android:id/search_src_text", null, null))
            ?.let { editText ->
                editText.backgroundTintList = ContextCompat.getColorStateList(this, R.color.white)
            }
        searchView?.findViewById<ViewGroup>(resources.getIdentifier("android:id/search_plate", null, null))?.let { viewGroup ->
            viewGroup.setBackgroundResource(R.drawable.bg_search_view)
        }
        searchView?.apply {
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    logError("onQueryTextSubmit : query = $query", null)
                    return false
                }

                // Matches the lowercased query against label or package, for example "map" matches
                // "Google Maps" and "com.example.maps". It returns false so the SearchView keeps
                // its default handling, and it leaves the select-all box alone because that
                // reflects allApps.
                override fun onQueryTextChange(query: String): Boolean {
                    logError("onQueryTextChange : query = $query", null)
                    filteredApps.clear()
                    filteredApps.addAll(
                        allApps.filter {
                            it.appName.lowercase(locale!!).contains(query.lowercase(locale!!)) ||
                                    it.packageName.lowercase(locale!!).contains(query.lowercase(locale!!))
                        }
                    )
                    adapter?.notifyDataSetChanged()
                    return false
                }
            })
        }
        selectAllCheckBox?.apply {
            setOnCheckedChangeListener { buttonView, onOff ->
                if (buttonView!!.isPressed) {
                    AppUtils.handleClickPrimary(this@ExcludeAppsActivity)
                    filteredApps.forEach {
                        it.state = onOff
                        it.isUserEdited = true
                    }
                    // Select-all applies to allApps too, so apps hidden by the current query are
                    // switched as well.
                    allApps.forEach {
                        it.state = onOff
                        it.isUserEdited = true
                    }
                    adapter?.notifyDataSetChanged()
                    prefs?.putObjectList("exclude_list", allApps as ArrayList<Any>)
                }
            }
        }
        updateSelectAllCheckBox()
        return super.onCreateOptionsMenu(menu)
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun loadInstalledApps() {
        logError("getInstalledApps", null)
        // The dialog is created once in setUpViews and dismissed when the load finishes.
        if (!progressDialog!!.isShowing) {
            progressDialog?.show()
        }
        // Runs off the main thread into a list of its own; allApps and filteredApps are replaced
        // on the main thread afterwards, unless the screen was destroyed first.
        loadJob = GlobalScope.launch {
            // Built into a local list so the shared lists are only touched on the main thread.
            val apps = ArrayList<InstalledApp>()
            val excludeList = prefs?.getObjectList("exclude_list", InstalledApp::class.java) as? ArrayList<InstalledApp>
                ?: arrayListOf()
            val remoteAppList = prefs?.getString("remote_config_apps_list")
            val pm = packageManager
            // The whole scan runs on a background thread because labels and launch intents are
            // read for every installed package.
            val installedPackages = pm.getInstalledApplications(PackageManager.GET_META_DATA)
            installedPackages.forEach { app ->
                val appName = pm.getApplicationLabel(app).toString()
                val packageName = app.packageName ?: return@forEach
                if (packageName == this@ExcludeAppsActivity.packageName) return@forEach // Skip own app
                // Include only if app has a launch intent
                if (pm.getLaunchIntentForPackage(packageName) != null) {
                    val isAppEnable = AppUtils.isPackageAllowed(packageName, excludeList, remoteAppList!!)
                    // An app counts as excluded only if the saved list has the same package marked
                    // isUserEdited; newly installed apps get false.
                    val isExcluded = isExcludedInList(packageName, excludeList)
                    apps.add(InstalledApp(appName, packageName, isAppEnable, isExcluded))
                }
            }
            // Sort apps alphabetically by name
            apps.sortWith(LabelComparator)
            withContext(Dispatchers.Main) {
                allApps.clear()
                allApps.addAll(apps)
                filteredApps.clear()
                filteredApps.addAll(allApps)
                // Saving the rebuilt list drops uninstalled apps from exclude_list and adds newly
                // found ones.
                prefs?.putObjectList("exclude_list", allApps as ArrayList<Any>)
                adapter?.notifyDataSetChanged()
                // Skips dismissing when the activity is finishing.
                if (progressDialog!!.isShowing && !isFinishing) progressDialog?.dismiss()
                updateSelectAllCheckBox()
            }
        }
    }

    private fun isExcludedInList(packageName: String, excludeList: ArrayList<InstalledApp>): Boolean {
        // Example: saved [{pkg "a", isUserEdited true}] gives true for "a", and false for "b",
        // which is absent.
        return excludeList.find { it.packageName == packageName }?.isUserEdited ?: false
    }

    private fun initAdapter() {
        AppUtils.addDivider(this@ExcludeAppsActivity, recyclerView!!)
        adapter = InstalledAppsAdapter(
            this,
            packageManager,
            filteredApps,
            object : ItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    logError("installedAppsAdapter : onItemClick : position = $position", null)
                    AppUtils.handleClickPrimary(this@ExcludeAppsActivity)
                    // update state selection
                    filteredApps[position].state = !filteredApps[position].state
                    filteredApps[position].isUserEdited = true
                    for (i in 0 until allApps.size) {
                        if (allApps[i].packageName == filteredApps[position].packageName &&
                            allApps[i].appName == filteredApps[position].appName
                        ) {
                            allApps[i].state = filteredApps[position].state
                            allApps[i].isUserEdited = true
                        }
                    }
                    // update the clicked position only
                    adapter?.notifyItemChanged(position)
                    // Saves allApps rather than filteredApps, so apps hidden by the query stay in
                    // the saved list.
                    prefs?.putObjectList("exclude_list", allApps as ArrayList<Any>)
                    updateSelectAllCheckBox()
                }
            }
        )
        recyclerView?.adapter = adapter
    }

    private fun updateSelectAllCheckBox() {
        logError("updateSelectAllCheckBox", null)
        // Skipped while allApps is empty, because all() on an empty list is true and would show
        // the box checked with nothing listed.
        if (selectAllCheckBox != null && allApps.isNotEmpty()) selectAllCheckBox?.isChecked = areAllSelected()
    }

    private fun areAllSelected(): Boolean {
        logError("isAllSelected", null)
        return allApps.all { it.state }
    }

    /**
     * Logs the message to Logcat and records it in Crashlytics.
     */
    private fun logError(message: String, t: Throwable?) {
        // Every trace message is written at error level; Crashlytics only receives the text as a
        // log line sent with the next report, not the throwable.
        Log.e("ExcludeAppsActivity", message, t)
        FirebaseCrashlytics.getInstance()
            .log("E/ExcludeAppsActivity: $message")
    }
}
