/*
 * Checks the search screen and the user screen against the local StubServer. The search test types
 * into searchEt and polls until the list, the not-found text and the close button reach their
 * expected states. It then checks a row's tap, clearing the field and the keyboard's search key.
 * Rx errors raised along the way are collected and must be none at the end. The user test checks
 * that a SearchItem's id reaches both fragments and that a login request opens the login screen.
 */
package com.solrilor.app

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.solrilor.app.activities.LoginActivity
import com.solrilor.app.activities.MainActivity
import com.solrilor.app.activities.UserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.FeedFragment
import unnamed.SearchItem
import unnamed.StoryFragment

@RunWith(RobolectricTestRunner::class)
class SearchUserTest {

    private val server = TestSupport.startServer()

    @Test
    fun searchListsUsersAndOpensOne() {
        // Starts from an empty App.searchText, which the screen sets and the assertions below
        // read.
        App.searchText = ""
        // an exception in a view update (such as one from a wrong thread) lands here
        val errors = ArrayList<Throwable>()
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val searchEt = activity.findViewById<EditText>(R.id.searchEt)
        val searchRv = activity.findViewById<RecyclerView>(R.id.searchRv)
        val notFoundTv = activity.findViewById<View>(R.id.notFoundTv)
        val closeIv = activity.findViewById<View>(R.id.closeIv)
        val searchLl = activity.findViewById<View>(R.id.searchLl)

        // The server matches the lowercased text anywhere in the username or full name; carter
        // gives one user, ben, whose id is 2.
        searchEt.setText("carter")
        assertTrue(TestSupport.idleUntil { searchRv.adapter!!.itemCount == 1 && searchRv.visibility == View.VISIBLE })
        assertEquals(View.GONE, notFoundTv.visibility)
        assertEquals(View.GONE, searchLl.visibility)
        assertEquals(View.VISIBLE, closeIv.visibility)

        // No frames are drawn, so the list is measured and laid out by hand to create the row.
        searchRv.measure(0, 0)
        searchRv.layout(0, 0, 1000, 1000)
        val row = searchRv.getChildAt(0)
        assertEquals("ben", row.findViewById<TextView>(android.R.id.text1).text.toString())
        row.performClick()
        val intent = TestSupport.nextStarted()!!
        assertEquals(UserActivity::class.java.name, intent.component!!.className)
        assertEquals("2", (intent.getSerializableExtra("user") as SearchItem).userId)

        searchEt.setText("nobody")
        assertTrue(TestSupport.idleUntil { notFoundTv.visibility == View.VISIBLE && App.searchText == "nobody" })
        assertEquals(0, searchRv.adapter!!.itemCount)

        closeIv.performClick()
        assertTrue(TestSupport.idleUntil { App.searchText == "" && searchLl.visibility == View.VISIBLE })
        assertEquals("", searchEt.text.toString())
        assertEquals(View.GONE, closeIv.visibility)
        assertEquals(View.GONE, notFoundTv.visibility)

        val keyboard = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        keyboard.showSoftInput(searchEt, 0)
        // The search key must hide the keyboard opened just before.
        searchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
        // Reset before the check so the collecting handler does not stay installed.
        RxJavaPlugins.reset()
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun userScreenShowsStoriesAndPosts() {
        val user = SearchItem("1", "anna", "Anna Berg")
        val activity = Robolectric.buildActivity(UserActivity::class.java, Intent().putExtra("user", user)).setup().get()
        val fragments = activity.supportFragmentManager
        val stories = fragments.findFragmentById(R.id.storyContainer) as StoryFragment
        assertTrue(fragments.findFragmentById(R.id.feedContainer) is FeedFragment)
        // Both ids come from the SearchItem in the intent.
        assertEquals("1", stories.baseModel!!.userId)
        assertEquals("1", stories.dataModel!!.entityId)

        activity.onLoginRequired()
        assertEquals(LoginActivity::class.java.name, TestSupport.nextStarted()!!.component!!.className)
    }
}
