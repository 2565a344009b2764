/*
 * Checks the splash screen's terms dialog and how it routes on the config that the StubServer
 * serves. The server is one shared instance, so the tests change its config object in place, and
 * restoreConfig puts the saved copy back after each test. nextScreen waits for a started activity
 * and consumes it. dialogAfterSplash waits for an AlertDialog, checks that no screen was opened
 * and returns the dialog's message.
 */
package com.solrilor.app

import android.app.Activity
import android.app.AlertDialog
import android.widget.TextView
import com.solrilor.app.activities.LoginActivity
import com.solrilor.app.activities.MainActivity
import com.solrilor.app.activities.SplashActivity
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import unnamed.ApiService
import unnamed.SharedPrefs

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    private val server = TestSupport.startServer()
    private val config = server.data.getAsJsonObject("config")
    /**
     * A deep copy, so changes made through config do not reach it.
     */
    private val saved = config.deepCopy()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun restoreConfig() {
        // Only the keys that the copy holds are written back.
        saved.keySet().forEach { config.add(it, saved.get(it)) }
    }

    private fun splash(): Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun nextScreen(): String? {
        // peekNextStartedActivity only looks, so the intent stays there for nextStarted to take.
        TestSupport.idleUntil(3) { shadowOf(app).peekNextStartedActivity() != null }
        return TestSupport.nextStarted()?.component?.className
    }

    @Test
    fun termsOnFirstLaunchOnly() {
        val cancelled = splash()
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first.isShowing)
        first.findViewById<TextView>(R.id.dialogTermsCancel).performClick()
        assertTrue(cancelled.isFinishing)
        // Cancelling finishes the splash and leaves termsAccept false, so the next launch asks
        // again.
        assertFalse(SharedPrefs.getBoolean(app, "termsAccept"))

        splash()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.dialogTermsAccept).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(SharedPrefs.getBoolean(app, "termsAccept"))
        assertEquals(LoginActivity::class.java.name, nextScreen())

        splash()
        // No new dialog was made: the latest is still the accepted one, so accepted terms are not
        // asked for again.
        assertEquals(dialog, ShadowDialog.getLatestDialog())
        assertEquals(LoginActivity::class.java.name, nextScreen())
    }

    private fun dialogAfterSplash(): String? {
        splash()
        // The update and redirect messages come in an AlertDialog, and its message is what the
        // caller checks.
        TestSupport.idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        assertNull(TestSupport.nextStarted())
        return shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message?.toString()
    }

    @Test
    fun versionCheckRoutes() {
        // Marks the terms as accepted so that no terms dialog comes first; putBoolean, and
        // putString below, take the value before the key.
        SharedPrefs.putBoolean(app, true, "termsAccept")
        // the server's version is the app's (10): no stored user opens the login screen
        splash()
        assertEquals(LoginActivity::class.java.name, nextScreen())

        // a stored session goes into ApiService and opens the main screen
        mapOf("cooki" to "sessionid=s1; userid=7", "csrf" to "t1", "userid" to "7", "sessionid" to "s1")
                .forEach { (key, value) -> SharedPrefs.putString(app, value, key) }
        splash()
        assertEquals(MainActivity::class.java.name, nextScreen())
        assertEquals("sessionid=s1; userid=7", ApiService.cookie)
        assertEquals("7", ApiService.userId)
        assertEquals("s1", App.sessionId)

        // a newer service version asks for an update
        config.addProperty("versionnumber", "11")
        // The service now reports 11, above the app's 10.
        assertEquals(app.getString(R.string.update_message), dialogAfterSplash())

        // with versionCheck on, a newer version redirects
        config.addProperty("versionCheck", true)
        assertEquals("This service has moved.", dialogAfterSplash())

        // the redirect flag shows the message
        config.addProperty("versionCheck", false)
        config.addProperty("redirect", true)
        config.addProperty("redirecttext", "Closed for today")
        assertEquals("Closed for today", dialogAfterSplash())

        // a blank version, and an unreadable config, open the next screen
        config.addProperty("redirect", false)
        // A version of only a space leads on to the main screen, because the session stored above
        // remains.
        config.addProperty("versionnumber", " ")
        splash()
        assertEquals(MainActivity::class.java.name, nextScreen())
        // Nothing answers here, so the config cannot be read; the next test's startServer points
        // the app back at the server.
        ApiService.baseUrl = "http://127.0.0.1:1/"
        splash()
        assertEquals(MainActivity::class.java.name, nextScreen())
    }
}
