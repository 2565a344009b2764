/*
 * Loads the service's login page in a WebView and reads that page's cookies after every page load.
 * When CookieHelper finds a session in them, the cookie header is split into name/value pairs. The
 * whole header and three of its values are then written both to SharedPrefs and to ApiService's
 * shared fields, and the screen hands over to MainActivity.
 */
package com.solrilor.app.activities

import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.solrilor.app.R
import kotlinx.android.synthetic.main.activity_login.*
import unnamed.ApiService
import unnamed.BaseActivity
import unnamed.CookieHelper
import unnamed.SharedPrefs

/**
 * The service's login page. Once a page's cookies hold a session, it is stored under the keys
 * that SplashActivity reads, set in ApiService, and MainActivity opens.
 */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        loginWv.settings.javaScriptEnabled = true
        loginWv.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                val cookies = CookieManager.getInstance().getCookie(url)
                if (CookieHelper().hasSessionCookie(cookies)) {
                    // "name=value; name=value" into a map
                    val values = cookies.split(";").map { it.trim().split("=", limit = 2) }
                            .filter { it.size == 2 }.associate { it[0] to it[1] }
                    // For example "a=1; sessionid=x=y; bad" gives a to 1 and sessionid to x=y. The
                    // limit of 2 keeps any later '=' in the value, the filter drops parts without
                    // one, and a repeated name keeps its last value.
                    SharedPrefs.putString(this@LoginActivity, cookies, "cooki")
                    // An absent cookie is stored as an empty string, the same value
                    // SharedPrefs.getString returns for an unset key.
                    SharedPrefs.putString(this@LoginActivity, values["csrftoken"] ?: "", "csrf")
                    SharedPrefs.putString(this@LoginActivity, values["userid"] ?: "", "userid")
                    SharedPrefs.putString(this@LoginActivity, values["sessionid"] ?: "", "sessionid")
                    ApiService.cookie = cookies
                    ApiService.setCsrfToken(values["csrftoken"] ?: "", null)
                    ApiService.userId = values["userid"] ?: ""
                    ApiService.setSessionId(values["sessionid"] ?: "")
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                    finish()
                }
            }
        }
        loginWv.loadUrl(ApiService.baseUrl + "login")
    }
}
