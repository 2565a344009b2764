/*
 * Follows the app from its launcher intent through every screen it opens by itself: each round
 * waits two seconds, then launches the next started intent, and the loop ends once none was
 * started. It then prints the visible texts of the last screen and of a dialog that is still
 * showing.
 */
package com.solrilor.app

import android.app.Activity
import android.content.Intent
import com.solrilor.app.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as its launcher icon does, against the stand-in server, and prints the screen
 * that it reaches. Not a test: `mvn test -Dtest=Launcher` runs it.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        println("Stand-in server at " + TestSupport.startServer().baseUrl)
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        while (true) {
            // The check never holds, so this always runs the main looper for the full two seconds.
            TestSupport.idleUntil(2) { false }
            screen = TestSupport.launch(TestSupport.nextStarted() ?: break)
        }
        println("Screen: " + screen.javaClass.simpleName + " " + TestSupport.texts(screen.window.decorView))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("Dialog: " + TestSupport.texts(it.window!!.decorView))
        }
    }
}
