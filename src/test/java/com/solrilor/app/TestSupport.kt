/*
 * Shared helpers for the Robolectric tests: one StubServer for the run, a polling wait that turns
 * the main looper, and reads of started intents and shown texts. Tests call startServer first,
 * then idleUntil, so that the main looper and the Rx io threads both make progress.
 */
package com.solrilor.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import unnamed.ApiService
import java.time.Duration

object TestSupport {

    /** One stand-in server for the whole run; the app is pointed at it. */
    val server: StubServer by lazy { StubServer(0).also { it.start() } }

    fun startServer(): StubServer {
        // Set on every call, which undoes any unreachable address that an earlier test left.
        ApiService.baseUrl = server.baseUrl
        return server
    }

    /** Runs the main looper, its clock going on, until done() holds (Rx work runs on io threads) or the time is up. */
    fun idleUntil(seconds: Long = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper's clock on 20 ms and runs what is due, and the real
            // sleep gives io threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(20)
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return done()
    }

    /** The intent of the next activity that the app started, or null. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Creates and shows the activity that an intent names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** The texts of the shown TextViews under view. */
    fun texts(view: View): List<String> = when {
        // Invisible and gone views are skipped together with everything under them.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
