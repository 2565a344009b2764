/*
 * Clears all WebView cookies and tests a cookie string for a session entry. On API 22 and up the
 * manager removes and flushes directly. Older versions wrap the removal in a CookieSyncManager
 * start, stop and sync.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

class CookieHelper {

    @SuppressLint("Deprecated")
    fun clearCookies(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            val cookieSyncMngr = CookieSyncManager.createInstance(context)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
    }

    /**
     * Example: "a=1; sessionid=x" gives true, while null or an empty string gives false.
     */
    fun hasSessionCookie(cookies: String?) = cookies != null && !TextUtils.isEmpty(cookies) && cookies.contains("sessionid")
}
