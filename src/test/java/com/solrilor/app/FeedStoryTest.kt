/*
 * Drives a user's screen against the local StubServer to check the posts grid and the stories
 * grid: paging, empty, private and failed loads, and the intents a tap starts. Each test builds a
 * fresh UserActivity through userScreen, takes one fragment's view with part, and polls with
 * TestSupport.idleUntil while Rx work runs on other threads. TestSupport.nextStarted consumes
 * started intents one at a time, so each test reads them in the order the screen starts them. The
 * last two tests drive EndlessScrollListener and GridSpacingItemDecoration alone, with set counts
 * and positions instead of a laid-out list.
 */
package com.solrilor.app

import android.content.Intent
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.solrilor.app.activities.CommentActivity
import com.solrilor.app.activities.DetailActivity
import com.solrilor.app.activities.LoginActivity
import com.solrilor.app.activities.UserActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import unnamed.ApiService
import unnamed.DetailModel
import unnamed.EndlessScrollListener
import unnamed.EntityModel
import unnamed.GridSpacingItemDecoration
import unnamed.SearchItem

@RunWith(RobolectricTestRunner::class)
class FeedStoryTest {

    /**
     * startServer also points ApiService.baseUrl back at the server, which undoes the unreachable
     * address that earlier tests leave set.
     */
    private val server = TestSupport.startServer()
    private val app = RuntimeEnvironment.getApplication()

    init {
        // Clears the session cookie so requests carry none; the StubServer then answers the
        // private user 2's feed with isLoginRequired.
        ApiService.cookie = ""
    }

    private fun userScreen(id: String) =
            Robolectric.buildActivity(UserActivity::class.java, Intent().putExtra("user", SearchItem(id, "", ""))).setup().get()

    /**
     * The root view of the fragment placed in that container; a missing fragment or view fails the
     * test here with a NullPointerException.
     */
    private fun UserActivity.part(container: Int): View = supportFragmentManager.findFragmentById(container)!!.view!!

    /**
     * Gives 0 while no adapter is set yet, so polling can start before the data arrives.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0

    @Test
    fun feedPagesAndOpensPosts() {
        val feed = userScreen("1").part(R.id.feedContainer)
        val feedRv = feed.findViewById<RecyclerView>(R.id.feedRv)
        assertEquals(3, (feedRv.layoutManager as GridLayoutManager).spanCount)
        // the first page (4) fills the screen, so laying it out reaches its end and loads the next (2)
        assertTrue(TestSupport.idleUntil { feedRv.count() == 6 })
        // Waits a full second with a check that never holds, to show that no third page is asked
        // for once all 6 posts are in.
        TestSupport.idleUntil(1) { false }
        assertEquals(6, feedRv.count())

        val cell = feedRv.getChildAt(2)
        cell.findViewById<View>(R.id.postIv).performClick()
        val detail = TestSupport.nextStarted()!!
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        val post = detail.getSerializableExtra("dataObject") as DetailModel
        assertEquals("a3", post.id)
        assertTrue(post.isVideo)
        // The StubServer builds media as baseUrl plus "media/" plus the item's video file, so the
        // intent keeps the server's own address.
        assertEquals(server.baseUrl + "media/clip.mp4", post.media)

        cell.findViewById<View>(R.id.commentsTv).performClick()
        val comments = TestSupport.nextStarted()!!
        assertEquals(CommentActivity::class.java.name, comments.component!!.className)
        assertEquals("a3", comments.getStringExtra("mediaId"))
        assertEquals("1", (comments.getSerializableExtra("dataModel") as EntityModel).entityId)
    }

    @Test
    fun emptyPrivateAndFailedFeeds() {
        val empty = userScreen("3").part(R.id.feedContainer)
        assertTrue(TestSupport.idleUntil { empty.findViewById<View>(R.id.nullTv).visibility == View.VISIBLE })
        assertNull(TestSupport.nextStarted())

        val private = userScreen("2").part(R.id.feedContainer)
        assertTrue(TestSupport.idleUntil { private.findViewById<View>(R.id.nullTv).visibility == View.VISIBLE })
        // Asked without a session, user 2's private feed shows the empty text and also opens the
        // login screen.
        assertEquals(LoginActivity::class.java.name, TestSupport.nextStarted()!!.component!!.className)

        // the next page fails: the bottom bar goes, and the next scroll asks again
        val io = TestScheduler()
        // Every Schedulers.io() call now gets this TestScheduler, so io work runs only at
        // triggerActions and the test can change the address between the first and second page.
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            val feed = userScreen("1").part(R.id.feedContainer)
            val feedRv = feed.findViewById<RecyclerView>(R.id.feedRv)
            val bar = feed.findViewById<View>(R.id.fragmentPostBotttomPb)
            io.triggerActions()
            assertTrue(TestSupport.idleUntil { bar.visibility == View.VISIBLE })
            // Nothing answers at this address, so the second page, which runs at the next
            // triggerActions, fails.
            ApiService.baseUrl = "http://127.0.0.1:1/"
            io.triggerActions()
            assertTrue(TestSupport.idleUntil { bar.visibility == View.GONE })
            ApiService.baseUrl = server.baseUrl
            // on a screen that the page fills, the user scrolls
            feedRv.layout(0, 0, feedRv.width, 100)
            feedRv.scrollBy(0, 50)
            io.triggerActions()
            assertTrue(TestSupport.idleUntil { feedRv.count() == 6 })
        } finally {
            // Done in finally so the TestScheduler handler does not outlive this block, even when
            // an assertion above fails.
            RxJavaPlugins.reset()
        }

        // the first page fails: the spinner goes and an error shows
        ApiService.baseUrl = "http://127.0.0.1:1/"
        val failed = userScreen("1").part(R.id.feedContainer)
        assertTrue(TestSupport.idleUntil { failed.findViewById<View>(R.id.feedPb).visibility == View.GONE })
        assertEquals(app.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun storiesGrid() {
        val stories = userScreen("1").part(R.id.storyContainer)
        val list = stories.findViewById<RecyclerView>(R.id.postCaroselList)
        // Both the adapter count and the laid-out children are awaited, because the click below
        // needs a child view.
        assertTrue(TestSupport.idleUntil { list.count() == 2 && list.childCount == 2 })
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(1, list.itemDecorationCount)
        assertEquals(View.GONE, stories.findViewById<View>(R.id.userProgress).visibility)
        list.getChildAt(1).performClick()
        val story = TestSupport.nextStarted()!!.getSerializableExtra("dataObject") as DetailModel
        assertEquals("as2", story.id)
        assertTrue(story.isVideo)

        val none = userScreen("3").part(R.id.storyContainer)
        assertTrue(TestSupport.idleUntil { none.findViewById<View>(R.id.nullTv).visibility == View.VISIBLE })

        ApiService.baseUrl = "http://127.0.0.1:1/"
        val failed = userScreen("1").part(R.id.storyContainer)
        // A failed load hides the progress view but leaves the empty text hidden, so an error does
        // not read as having no stories.
        assertTrue(TestSupport.idleUntil { failed.findViewById<View>(R.id.userProgress).visibility == View.GONE })
        assertEquals(View.GONE, failed.findViewById<View>(R.id.nullTv).visibility)
    }

    /** A layout manager that reports the counts that a test sets. */
    private class Manager : GridLayoutManager(RuntimeEnvironment.getApplication(), 3) {
        /**
         * Built with 3 spans, which the grid listener below takes as its threshold; count and last
         * are what the listener reads as item count and last visible position.
         */
        var count = 0
        var last = 0
        override fun getItemCount() = count
        override fun findLastVisibleItemPosition() = last
    }

    @Test
    fun endlessScrollRules() {
        var loads = 0
        val grid = Manager()
        val gridListener = object : EndlessScrollListener(grid) {
            override fun onLoadMore() { loads++ }
        }
        val rv = RecyclerView(app)
        fun scroll(count: Int, last: Int, manager: Manager = grid, listener: EndlessScrollListener = gridListener): Int {
            manager.count = count
            manager.last = last
            listener.onScrolled(rv, 0, 0)
            return loads
        }
        // the grid's threshold is the span count, 3; the first page is only recorded
        assertEquals(0, scroll(12, 8))
        // 9 + 3 = 12 reaches the count of 12, so this scroll loads; before, 8 + 3 = 11 fell short.
        assertEquals(1, scroll(12, 9))
        // no second load until the count grows
        assertEquals(1, scroll(12, 11))
        assertEquals(2, scroll(18, 15))
        // a drop to nothing resets: the next first page is recorded again
        assertEquals(2, scroll(0, 0))
        assertEquals(2, scroll(12, 8))
        assertEquals(3, scroll(12, 9))

        // a linear list's threshold is 1
        val linear = Manager()
        // The cast picks the LinearLayoutManager constructor, so this manager gets the linear
        // threshold of 1 although it has 3 spans; loads keeps counting from 3.
        val linearListener = object : EndlessScrollListener(linear as LinearLayoutManager) {
            override fun onLoadMore() { loads++ }
        }
        assertEquals(3, scroll(10, 8, linear, linearListener))
        assertEquals(4, scroll(10, 9, linear, linearListener))
    }

    @Test
    fun gridSpacingOffsets() {
        val parent = object : RecyclerView(app) {
            // Reads the adapter position from the view's tag, so offsets can be asked for without
            // an adapter.
            override fun getChildAdapterPosition(child: View) = child.tag as Int
        }
        fun offsets(decoration: GridSpacingItemDecoration, position: Int) = Rect().also {
            decoration.getItemOffsets(it, View(app).apply { tag = position }, parent, RecyclerView.State())
        }
        val edge = GridSpacingItemDecoration(3, 30, true, 0)
        // The expected values fit left = 30 - column * 30 / 3 and right = (column + 1) * 30 / 3:
        // column 0 gives 30 and 10, column 1 gives 20 and 20, and only the first row gets a top.
        assertEquals(Rect(30, 30, 10, 30), offsets(edge, 0))
        assertEquals(Rect(20, 30, 20, 30), offsets(edge, 1))
        assertEquals(Rect(10, 0, 30, 30), offsets(edge, 5))
        // one header row: no offsets for it, columns counted after it
        val flush = GridSpacingItemDecoration(3, 30, false, 1)
        assertEquals(Rect(0, 0, 0, 0), offsets(flush, 0))
        assertEquals(Rect(0, 0, 20, 0), offsets(flush, 1))
        // Position 6 is item 5 after the header, column 2 of the second row: left 2 * 30 / 3 = 20,
        // right 30 - 3 * 30 / 3 = 0, top 30.
        assertEquals(Rect(20, 30, 0, 0), offsets(flush, 6))
    }
}
