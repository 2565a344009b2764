/*
 * Sets per-item offsets for a grid so that the columns share the spacing evenly. The first
 * headerCount adapter positions are treated as headers and get zero offsets.
 */
package unnamed

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean, private val headerCount: Int) :
        RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view) - headerCount // item position
        if (position >= 0) {
            val column = position % spanCount // item column

            if (includeEdge) {
                // Example with spanCount 3 and spacing 30: columns get left/right 30/10, 20/20 and
                // 10/30, so each inner gap and each outer edge is 30. Without edges they get 0/20,
                // 10/10 and 20/0.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount

                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        } else {
            outRect.left = 0
            outRect.right = 0
            outRect.top = 0
            outRect.bottom = 0
        }
    }
}
