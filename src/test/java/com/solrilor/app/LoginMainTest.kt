/*
 * Checks the login screen and the drawer's logout against the local StubServer. Robolectric's
 * WebView loads no page, so finishPage puts cookies into CookieManager and calls the screen's own
 * WebViewClient as a finished load would. The cookies come from a real form post to the server.
 * Each test then reads what the screen stored in SharedPrefs, ApiService and App, and which screen
 * it opened.
 */
package com.solrilor.app

import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.webkit.CookieManager
import android.webkit.WebView
import com.solrilor.app.activities.LoginActivity
import com.solrilor.app.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ApiService
import unnamed.SearchFragment
import unnamed.SharedPrefs
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class LoginMainTest {

    private val server = TestSupport.startServer()
    private val app = RuntimeEnvironment.getApplication()

    /** Plays the WebView's part: the page at url has finished with these cookies. */
    private fun finishPage(activity: LoginActivity, url: String, cookies: List<String>) {
        val webView = activity.findViewById<WebView>(R.id.loginWv)
        cookies.forEach { CookieManager.getInstance().setCookie(url, it) }
        // The client is the one the screen installed, taken from the shadow, so this runs exactly
        // what the screen does when a page finishes.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
    }

    @Test
    fun loginStoresTheSession() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val url = server.baseUrl + "login"
        assertEquals(url, shadowOf(activity.findViewById<WebView>(R.id.loginWv)).lastLoadedUrl)

        val connection = URL(url).openConnection() as HttpURLConnection
        connection.doOutput = true
        // Posts the login form as a browser would; ben's name and password get the session
        // cookies, and his user id is 2, as checked below.
        connection.outputStream.use { it.write("username=ben&password=ben-pass".toByteArray()) }
        // Keeps each Set-Cookie header, matched without regard to case, only up to its first ';',
        // which drops attributes such as Path.
        val cookies = connection.headerFields.filterKeys { "Set-Cookie".equals(it, true) }.values.flatten().map { it.substringBefore(";") }
        finishPage(activity, url, cookies)

        val session = cookies.first { it.startsWith("sessionid=") }.substringAfter("=")
        assertEquals(session, SharedPrefs.getString(app, "sessionid"))
        assertEquals("2", SharedPrefs.getString(app, "userid"))
        // Only checked to be set, because the server's csrftoken is a random UUID.
        assertTrue(SharedPrefs.getString(app, "csrf").isNotEmpty())
        assertEquals(SharedPrefs.getString(app, "cooki"), ApiService.cookie)
        assertTrue(ApiService.cookie.contains("sessionid=$session"))
        assertEquals(session, App.sessionId)
        assertEquals(MainActivity::class.java.name, TestSupport.nextStarted()!!.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cookiesWithoutSessionKeepTheLoginScreen() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        finishPage(activity, server.baseUrl + "login", listOf("csrftoken=abc"))
        assertNull(TestSupport.nextStarted())
        assertFalse(activity.isFinishing)
        // Without a sessionid cookie nothing is stored, so reading the key gives the empty
        // default.
        assertEquals("", SharedPrefs.getString(app, "cooki"))
    }

    @Test
    fun drawerLogsOut() {
        CookieManager.getInstance().setCookie(server.baseUrl, "sessionid=s1")
        // putString takes the value before the key.
        SharedPrefs.putString(app, "s1", "sessionid")
        SharedPrefs.putString(app, "2", "userid")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.mainContainer) is SearchFragment)

        activity.findViewById<android.view.View>(R.id.leftIv).performClick()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        // no frames are drawn here: step the drawer's slide by hand
        assertTrue(TestSupport.idleUntil(2) { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) })

        activity.findViewById<android.view.View>(R.id.logoutTv).performClick()
        // Logout must clear the cookie for the server's address and empty both stored ids before
        // the login screen opens.
        assertNull(CookieManager.getInstance().getCookie(server.baseUrl))
        assertEquals("", SharedPrefs.getString(app, "sessionid"))
        assertEquals("", SharedPrefs.getString(app, "userid"))
        assertEquals(LoginActivity::class.java.name, TestSupport.nextStarted()!!.component!!.className)
    }
}
