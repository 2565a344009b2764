package unnamed

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

/**
 * Calls onLoadMore when the last visible position comes within visibleThreshold of the item count.
 * isLoading then stays true until the count grows, or until a host sets it back after a failed
 * load, so one load is asked for per growth.
 */
abstract class EndlessScrollListener : RecyclerView.OnScrollListener {

    private var visibleThreshold = 1
    private var currentPage = 0
    private var previousTotal = 0
    /**
     * It starts true, so the first rise in count (the initial page) is only recorded and does not
     * trigger a load. A host whose load failed sets it back to false.
     */
    var isLoading = true
    private val mLayoutManager: RecyclerView.LayoutManager

    constructor(layoutManager: LinearLayoutManager) {
        this.mLayoutManager = layoutManager
    }

    constructor(layoutManager: GridLayoutManager) {
        this.mLayoutManager = layoutManager
        // The threshold is multiplied by layoutManager.spanCount.
        visibleThreshold *= layoutManager.spanCount
    }

    /**
     * Returns the largest entry. An empty array gives 0.
     */
    private fun findMax(lastVisibleItemPositions: IntArray): Int {
        var max = 0
        for (index in lastVisibleItemPositions.indices) {
            if (index == 0) {
                max = lastVisibleItemPositions[index]
            } else if (lastVisibleItemPositions[index] > max) {
                max = lastVisibleItemPositions[index]
            }
        }
        return max
    }

    // This happens many times a second during a scroll, so be wary of the code you place here.
    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = mLayoutManager.itemCount
        var lastVisibleItemPosition = 0

        val lm = mLayoutManager
        when (lm) {
            is StaggeredGridLayoutManager -> {
                val lastVisibleItemPositions = lm.findLastVisibleItemPositions(null)
                lastVisibleItemPosition = findMax(lastVisibleItemPositions)
            }
            is GridLayoutManager -> lastVisibleItemPosition = lm.findLastVisibleItemPosition()
            is LinearLayoutManager -> lastVisibleItemPosition = lm.findLastVisibleItemPosition()
        }

        // If the total item count dropped, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < this.previousTotal) {
            this.currentPage = 0
            this.previousTotal = totalItemCount
            if (totalItemCount == 0) {
                this.isLoading = true
            }
        }

        // A load counts as done only when the total grows. A load that adds nothing leaves
        // isLoading true, and onLoadMore is not called again.
        if (isLoading && totalItemCount > previousTotal) {
            isLoading = false
            previousTotal = totalItemCount
        }

        // For example, with threshold 3 and a total of 30, last position 27 gives 27 + 3 >= 30 and
        // triggers a load.
        if (!isLoading && lastVisibleItemPosition + visibleThreshold >= totalItemCount) {
            currentPage++

            onLoadMore()

            isLoading = true
        }
    }

    abstract fun onLoadMore()
}
