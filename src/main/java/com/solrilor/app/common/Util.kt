/*
 * Fetches the server's JSON config as a SplashModel and reads the installed app's version code.
 */
package com.solrilor.app.common

import android.content.Context
import com.google.gson.Gson
import unnamed.ApiService
import unnamed.SplashModel
import java.net.URL

object Util {

    /**
     * The app's config from the server, or null when it can't be read.
     */
    fun getSplashModel(): SplashModel? = try {
        // Blocks on the network; any failure, including malformed JSON, yields null.
        Gson().fromJson(URL(ApiService.baseUrl + "config").readText(), SplashModel::class.java)
    } catch (e: Exception) {
        null
    }

    fun getVersionCode(context: Context): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
