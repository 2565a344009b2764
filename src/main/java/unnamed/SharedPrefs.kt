/*
 * Reads and writes one private preferences file, "prefs", for every caller. Put methods take the
 * value before the key. apply updates the in-memory copy at once, so a get right after a put
 * already sees the new value.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored settings. Missing values read as false, "" and 0.
 */
object SharedPrefs {

    private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun putBoolean(context: Context, value: Boolean, key: String) = prefs(context).edit().putBoolean(key, value).apply()

    fun getString(context: Context, key: String): String = prefs(context).getString(key, "") ?: ""

    fun putString(context: Context, value: String, key: String) = prefs(context).edit().putString(key, value).apply()

    fun getInt(context: Context, key: String): Int = prefs(context).getInt(key, 0)

    fun putInt(context: Context, value: Int, key: String) = prefs(context).edit().putInt(key, value).apply()
}
