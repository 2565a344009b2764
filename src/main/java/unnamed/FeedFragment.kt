/*
 * Shows a three-column grid of feed items for an optional result and entity passed as fragment
 * arguments. The first page loads on an io thread, creates the adapter and stores the next cursor
 * in feedSource. The endless scroll listener then calls loadFeed, which sends that cursor and
 * appends results through updateItems. Progress bars, an empty-state text and error toasts reflect
 * each request. The scroll listener is kept so a failed page can clear its loading flag.
 */
package unnamed

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.solrilor.app.R
import com.solrilor.app.activities.UserActivity
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_feed.*

class FeedFragment : Fragment() {

    // Cursor for the next page: empty for the first request, then the nextCursor of each nonempty
    // response.
    private var feedSource: String? = null
    private var feedAdapter: FeedAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    private var resultModel: ResultModel? = null
    private var entityModel: EntityModel? = null
    private var scrollListener: EndlessScrollListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keys match those written by newInstance; a missing or null value leaves the field null.
        if (arguments != null && arguments!!.getSerializable("baseModel") != null) {
            resultModel = arguments?.getSerializable("baseModel") as ResultModel
        }
        if (arguments != null && arguments!!.getSerializable("dataModel") != null) {
            entityModel = arguments?.getSerializable("dataModel") as EntityModel
        }
        // The first request starts before the grid is set up. Its result arrives later on the main
        // thread, by which time the layout manager and the listener exist.
        loadInitialFeed(resultModel, entityModel)
        setupRecyclerView()
    }

    private fun loadFeed() {
        fragmentPostBotttomPb?.visibility = View.VISIBLE

        // ApiService.getFeed runs on an io thread, and the response is handled on the main thread.
        Single.create(SingleOnSubscribe<FeedResponse> { emitter ->
            emitter.onSuccess(ApiService.getFeed(resultModel?.cursor, entityModel?.entityId, entityModel?.entityType, feedSource, activity))
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<FeedResponse> {

                    override fun onSubscribe(d: Disposable) {

                    }

                    // Both spinners are hidden before the null check, so they are hidden on every
                    // success.
                    override fun onSuccess(feedResponse: FeedResponse) {
                        feedPb?.visibility = View.GONE

                        fragmentPostBotttomPb?.visibility = View.GONE

                        // Handling ends here; the toast is shown only when activity is non-null.
                        if (feedResponse.feedModels == null) {
                            activity?.let {
                                Toast.makeText(it, activity?.resources?.getString(R.string.error_occured), Toast.LENGTH_SHORT).show()
                            }
                            return
                        }
                        // An empty page leaves the cursor unchanged and adds no items. The
                        // listener's item count then does not grow, so isLoading stays true.
                        if (feedResponse.feedModels.size > 0) {
                            feedAdapter?.updateItems(feedResponse.feedModels)
                            feedSource = feedResponse.nextCursor
                        }
                    }

                    // A failed page hides the bottom progress bar, and the next scroll asks for it
                    // again.
                    override fun onError(e: Throwable) {
                        fragmentPostBotttomPb?.visibility = View.GONE
                        scrollListener?.isLoading = false
                    }
                })
    }

    private fun setupRecyclerView() {
        feedRv?.setHasFixedSize(true)
        // With three columns the listener's threshold becomes 3. With 30 items, a load starts once
        // the last visible position reaches 27.
        layoutManager = GridLayoutManager(activity, 3)
        feedRv?.layoutManager = layoutManager
        setupScrollListener()
    }

    private fun setupScrollListener() {
        // layoutManager is assigned just before this in setupRecyclerView, so this must run after
        // it.
        val scrollListener = object : EndlessScrollListener(layoutManager!!) {
            override fun onLoadMore() {
                loadFeed()
            }
        }

        // Kept so onError can reset isLoading on the same listener.
        this.scrollListener = scrollListener
        feedRv?.addOnScrollListener(scrollListener)
    }

    private fun loadInitialFeed(resultModel: ResultModel?, entityModel: EntityModel?) {
        Single.create(SingleOnSubscribe<FeedResponse> { emitter ->
            if (entityModel != null)
                // The first page always sends an empty source. Entity id and type are sent only
                // when an entity was given.
                emitter.onSuccess(ApiService.getFeed(resultModel?.cursor, entityModel.entityId, entityModel.entityType, "", activity))
            else
                emitter.onSuccess(ApiService.getFeed(resultModel?.cursor, null, null, "", activity))
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<FeedResponse> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onSuccess(feedResponse: FeedResponse) {
                        feedPb?.visibility = View.GONE

                        // The adapter is created only when activity is non-null. Without it, later
                        // pages reach no adapter, because updateItems is a safe call.
                        if (feedResponse.feedModels != null && feedResponse.feedModels.size > 0) {
                            activity?.let { a ->
                                feedAdapter = FeedAdapter(a, feedResponse.feedModels, entityModel)
                                feedRv?.adapter = feedAdapter
                                feedAdapter?.notifyDataSetChanged()
                                feedSource = feedResponse.nextCursor
                            }
                        } else {
                            nullTv?.visibility = View.VISIBLE

                            // The cast requires the host activity to be a UserActivity.
                            if (feedResponse.isLoginRequired && activity != null) {
                                (activity as UserActivity).onLoginRequired()
                            }
                        }
                    }

                    // A failed first page hides the spinner and shows an error.
                    override fun onError(e: Throwable) {
                        feedPb?.visibility = View.GONE
                        activity?.let {
                            Toast.makeText(it, it.resources.getString(R.string.error_occured), Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    companion object {

        /**
         * Null models are stored too, and onViewCreated treats them as absent.
         */
        fun newInstance(baseModel: ResultModel?, dataModel: EntityModel?): FeedFragment {
            val fragment = FeedFragment()
            val args = Bundle()
            args.putSerializable("baseModel", baseModel)
            args.putSerializable("dataModel", dataModel)
            fragment.arguments = args
            return fragment
        }
    }
}
