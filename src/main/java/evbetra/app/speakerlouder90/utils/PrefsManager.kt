/*
 * Wraps one private SharedPreferences file with typed getters and setters. A string list is stored
 * as one string, its elements joined by a fixed separator. An object list is stored the same way,
 * each element first turned into its own Gson JSON string. Instances come from PrefsFactory, which
 * keeps one shared PrefsManager in the companion.
 */
package evbetra.app.speakerlouder90.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.Gson

class PrefsManager private constructor(
        val context: Context, name: String) {

    fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    fun getInt(key: String, def: Int = 0): Int {
        return prefs.getInt(key, def)
    }

    fun getBoolean(key: String, def: Boolean = false): Boolean {
        return prefs.getBoolean(key, def)
    }

    /**
     * A missing key, or one holding null, comes back as an empty string rather than null.
     */
    fun getString(key: String, def: String? = null): String {
        return prefs.getString(key, def) ?: ""
    }

    fun putInt(key: String, value: Int) {
        // apply updates memory at once and writes to disk asynchronously.
        prefs.edit().putInt(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun putStringList(key: String, stringList: ArrayList<String>) {
        // An element that contains the separator splits into several elements when read back.
        val myStringList = stringList.toTypedArray()
        prefs.edit()
                .putString(key, TextUtils.join("‚‗‚", myStringList))
                .apply()
    }

    fun getStringList(key: String): ArrayList<String> {
        // A missing key reads as "", TextUtils.split gives an empty array for it, and so the
        // result is an empty list.
        return ArrayList(listOf(*TextUtils.split(prefs.getString(key, ""), "‚‗‚")))
    }

    fun putObjectList(key: String, objArray: ArrayList<out Any?>) {
        val gson = Gson()
        val stringList = ArrayList<String>()
        for (i in objArray.indices) stringList.add(gson.toJson(objArray[i]))
        putStringList(key, stringList)
    }

    fun getObjectList(key: String, mClass: Class<*>): ArrayList<out Any?> {
        val gson = Gson()
        val stringList = getStringList(key)
        val objList = ArrayList<Any?>()
        // Each element is parsed into mClass, but the list's static type is ArrayList<out Any?>,
        // so callers must cast it.
        for (i in stringList.indices) objList.add(gson.fromJson(stringList[i], mClass))
        return objList
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(
            name, Context.MODE_PRIVATE)
    class PrefsFactory() {
        // The first call creates the instance with its context and name. Later calls return that
        // same instance and ignore their arguments, so passing a different name still gives the
        // first file.
        fun getOrCreate(ctx: Context, name: String = "app_session"): PrefsManager{
            if (instance == null)
                instance = PrefsManager(ctx,name)
            return instance ?: PrefsManager(ctx,name)
        }
    }

    companion object {
        @JvmField
        val factory: PrefsFactory = PrefsFactory()

        var instance: PrefsManager? = null
            private set

    }
}
