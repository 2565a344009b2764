/*
 * Runs a debounced live search on searchEt: each edit restarts a 750 ms Timer, so only the last
 * edit in a burst reaches the network. The timer task runs on the Timer's own background thread
 * and calls ApiService.searchNew there, blocking until it returns. Every view change is posted to
 * the main thread through Completable blocks subscribed on AndroidSchedulers.mainThread().
 * App.searchText holds the last handled query across instances, so a repeated query is skipped.
 * onViewCreated wires the listeners and adapter, and onDestroyView cancels any pending search.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import com.solrilor.app.App
import com.solrilor.app.R
import com.solrilor.app.activities.MainActivity

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_main.*

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class SearchFragment : Fragment(), TextWatcher {

    private var adapter: SearchAdapter? = null

    /**
     * A cancelled Timer cannot schedule new tasks, so afterTextChanged replaces it rather than
     * reusing it.
     */
    private var timer = Timer()
    private val DELAY: Long = 750
    override fun afterTextChanged(s: Editable) {
        // Example: typing "cat" quickly fires three calls; the timers for "c" and "ca" are
        // cancelled, and one search for "cat" runs 750 ms after the last key.
        timer.cancel()
        timer = Timer()
        timer.schedule(
            object : TimerTask() {
                override fun run() {
                    // Trimming means "cat " matches a previous "cat" and triggers no new search.
                    var text = s.toString().trim()

                    if (App.searchText == text) {
                        return
                    } else {
                        if (text != "") {
                            setSearchLayoutVisibility(View.GONE)
                            setResultsVisibility(View.GONE)
                            setCloseVisibility(View.VISIBLE)
                            setProgressVisibility(View.VISIBLE)
                            // Blocking call on the timer thread; the progress indicator stays
                            // visible until it returns.
                            val response = search(text)
                            updateResults(response.results)
                            updateNotFound(response)
                            setProgressVisibility(View.GONE)
                            setResultsVisibility(View.VISIBLE)
                        } else {
                            // Text that is empty after trimming resets the screen instead of
                            // searching with an empty query.
                            clearSearch()
                        }
                        // Recorded only after the search or clear finishes, so the same text
                        // arriving again later returns early.
                        App.searchText = text
                    }
                }
            },
            DELAY
        )
    }

    private fun setProgressVisibility(visibility: Int) {
        // Subscribing on the main-thread scheduler makes the create block itself run on the UI
        // thread, since views may only be touched there while the caller is the Timer thread.
        Completable.create {
            fragmentSearchPb?.visibility = visibility
        }.subscribeOn(AndroidSchedulers.mainThread()).subscribe()
    }

    private fun setResultsVisibility(visibility: Int) {
        Completable.create {
            searchRv?.visibility = visibility
        }.subscribeOn(AndroidSchedulers.mainThread()).subscribe()
    }

    fun clearSearch() {
        // Called both from the close button on the UI thread and from the timer thread, so all its
        // work is posted to the UI thread.
        activity?.runOnUiThread {
            // Setting the text fires afterTextChanged, whose timer later records the empty query
            // in App.searchText.
            searchEt?.setText("")
            setCloseVisibility(View.GONE)
            setSearchLayoutVisibility(View.VISIBLE)
            setResultsVisibility(View.GONE)
            notFoundTv?.visibility = View.GONE
            updateResults(null)
        }
    }

    private fun setSearchLayoutVisibility(visibility: Int) {
        Completable.create {
            searchLl?.visibility = visibility
        }.subscribeOn(AndroidSchedulers.mainThread()).subscribe()
    }

    private fun setCloseVisibility(visibility: Int) {
        Completable.create {
            closeIv?.visibility = visibility
        }.subscribeOn(AndroidSchedulers.mainThread()).subscribe()
    }

    private fun search(s: String): FeedResponse {
        return ApiService.searchNew(s, activity)
    }

    private fun hideKeyboard(activity: Activity) {
        val imm: InputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view: View? = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)

    }



    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast assumes the host activity is MainActivity; any other host throws
        // ClassCastException on click.
        leftIv.setOnClickListener {
            (activity as MainActivity).openDrawer()
        }
        closeIv?.setOnClickListener {
            clearSearch()
            hideKeyboard(activity!!)
        }
        searchEt?.addTextChangedListener(this)
        // Only the keyboard's search action is consumed, and it just hides the keyboard, because
        // searching already follows typing.
        searchEt?.setOnEditorActionListener({ _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(activity!!)
                true
            } else
                false
        })
        searchRv?.setHasFixedSize(true)
        val llm = LinearLayoutManager(activity)
        searchRv?.layoutManager = llm
        // Requires the fragment to be attached; activity!! throws otherwise.
        adapter = SearchAdapter(activity!!)
        searchRv?.adapter = adapter
        adapter?.notifyDataSetChanged()
    }
    private fun updateNotFound(response: FeedResponse) {
        Completable.create {
            // A null results list counts as zero, so it shows the not-found text.
            if ((response.results?.size ?: 0) > 0) {
                notFoundTv?.visibility = View.GONE
            } else {
                notFoundTv?.visibility = View.VISIBLE
            }
        }.subscribeOn(AndroidSchedulers.mainThread()).subscribe()
    }
    private fun updateResults(list: ArrayList<SearchItem>?) {
        Completable.create {
            adapter?.setItems(list)
            adapter?.notifyDataSetChanged()
        }.subscribeOn(AndroidSchedulers.mainThread()).subscribe()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending search so it does not post updates to views that no longer exist; a task
        // already running is not interrupted.
        timer.cancel()
    }


}
