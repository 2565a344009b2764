/*
 * Shows a paged list of comments for one media item, loaded on an RxJava IO thread through
 * ApiService.getComments. lastCommentId is both cursor and phase marker: an empty string means the
 * first page has not arrived, a value means the next page starts after that comment, and null
 * means no more pages. onCreate wires the recycler view and endless scroll listener, then loads
 * the first page. Each success hides both spinners, shows the comments and only then advances the
 * cursor, so showComments still sees the old cursor when it chooses between creating the adapter
 * and appending.
 */
package com.solrilor.app.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.github.ybq.android.spinkit.SpinKitView
import com.solrilor.app.R
import unnamed.AdActivity
import unnamed.ApiService
import unnamed.CommentAdapter
import unnamed.CommentsResult
import unnamed.EndlessScrollListener
import unnamed.EntityModel
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import java.util.Collections
import java.util.HashMap

class CommentActivity : AdActivity() {

    lateinit var mAdapter: CommentAdapter
    lateinit var linearLayoutManager: LinearLayoutManager

    var lastCommentId: String? = ""

    private var viewCache: HashMap<Int, View?>? = null

    fun setupBackButton() {

        findViewById<View>(R.id.backButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)
        val dataModel = intent.getSerializableExtra("dataModel") as EntityModel?
        val mediaId = intent.getStringExtra("mediaId")

        setupBackButton()

        setupRecyclerView(mediaId, dataModel)
        // Starts with the empty cursor, which makes loadComments show the full-screen spinner
        // rather than the paging one.
        loadComments(mediaId, dataModel, lastCommentId)

        loadBannerAd()
    }

    override fun onResume() {
        super.onResume()
        showInterstitialAd("ca-app-pub-0000000000000000/0000000000")
    }

    fun setupRecyclerView(id: String, model: EntityModel?) {
        val recyclerView = findViewCached(R.id.commentRv) as RecyclerView?
        recyclerView!!.setHasFixedSize(true)
        linearLayoutManager = LinearLayoutManager(this)

        // Reverse layout puts adapter position 0 at the bottom, so scrollToPosition(0) in
        // showComments lands at the bottom of the list.
        linearLayoutManager.reverseLayout = true
        val rv = findViewCached(R.id.commentRv) as RecyclerView?
        rv!!.setLayoutManager(linearLayoutManager)

        setupPaging(id, model)
    }

    fun setupPaging(id: String?, model: EntityModel?) {
        val scrollListener = (object : EndlessScrollListener(linearLayoutManager) {
            override fun onLoadMore() {
                // Null means the last response was missing or empty, so further scrolling makes no
                // request.
                if (lastCommentId != null) {
                    loadComments(id, model, lastCommentId)
                }
            }
        })
        val recyclerView = findViewCached(R.id.commentRv) as RecyclerView?
        recyclerView!!.addOnScrollListener(scrollListener)
    }

    /**
     * Uses the last model's id as the next cursor; showComments has already reversed the list in
     * place, so for a response [a, b, c] the list is now [c, b, a] and the cursor becomes a.
     */
    fun updateLastCommentId(result: CommentsResult?) {
        if (result == null || result.models == null)
            lastCommentId = null
        else if (result.models!!.size > 0) {
            val lastItem = result.models!!.get(result.models!!.size - 1)
            lastCommentId = lastItem.id
        } else {
            lastCommentId = null
        }
    }

    fun loadComments(id: String?, model: EntityModel?, cursor: String?) {
        Single.create(SingleOnSubscribe<CommentsResult> { emitter ->
            if (lastCommentId == "") {
                val progressBar = findViewCached(R.id.commentPb) as SpinKitView?
                setViewVisibilityOnUiThread(progressBar, View.VISIBLE)
            } else {
                val progressBar = findViewCached(R.id.commentPagingPb) as SpinKitView?
                setViewVisibilityOnUiThread(progressBar, View.VISIBLE)
            }

            // Blocking call on the IO scheduler; an exception thrown here is routed by
            // Single.create to onError.
            val result = ApiService.getComments(id, model, cursor)

            emitter.onSuccess(result)
        }).subscribeOn(Schedulers.io())
                .observeOn(
                        AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<CommentsResult> {
            // Both spinners are hidden because either may be showing, then the warning text is
            // shown.
            override fun onError(e: Throwable) {
                val progressBar = findViewCached(R.id.commentPagingPb) as SpinKitView?
                setViewVisibilityOnUiThread(progressBar, View.GONE)

                val progressBar2 = findViewCached(R.id.commentPb) as SpinKitView?
                setViewVisibilityOnUiThread(progressBar2, View.GONE)

                val warnTv = findViewCached(R.id.commentWarnTv) as TextView?
                warnTv!!.setVisibility(View.VISIBLE)
            }

            override fun onSuccess(commentsResult: CommentsResult) {
                val progressBar = findViewCached(R.id.commentPagingPb) as SpinKitView?
                setViewVisibilityOnUiThread(progressBar, View.GONE)

                val progressBar2 = findViewCached(R.id.commentPb) as SpinKitView?
                setViewVisibilityOnUiThread(progressBar2, View.GONE)
                showComments(commentsResult)
                // Must run after showComments, which compares the old cursor with an empty string
                // to decide between a new adapter and appending.
                updateLastCommentId(commentsResult)
            }

            override fun onSubscribe(d: Disposable) {

            }

        })
    }

    fun showComments(result: CommentsResult?) {
        val models = result?.models

        if (models != null && models.size > 0) {
            // Reverses in place, which also reorders the list held by result, so
            // updateLastCommentId reads the reversed order.
            Collections.reverse(models)

            // An empty cursor marks the first page: a new adapter is built and the list scrolled
            // to position 0; later pages append to the adapter created by that first page.
            if (lastCommentId == "") {
                mAdapter = CommentAdapter(this, models)
                val rv = findViewCached(R.id.commentRv) as RecyclerView?
                rv!!.setAdapter(mAdapter)
                mAdapter.notifyDataSetChanged()
                val rv2 = findViewCached(R.id.commentRv) as RecyclerView?
                rv2!!.scrollToPosition(0)

            } else {
                mAdapter.addComments(models)
                mAdapter.notifyDataSetChanged()
            }

        }
    }

    fun setViewVisibilityOnUiThread(view: View?, visibility: Int) {
        runOnUiThread(VisibilityRunnable(view, visibility))
    }


    /**
     * Caches each lookup by id in a lazily created map; a null result is stored, but since get
     * then returns null, findViewById is called again next time.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()

        var view = viewCache!!.get(id)

        if (view == null) {
            view = findViewById(id)
            viewCache!!.put(id, view)
        }

        return view
    }


}
