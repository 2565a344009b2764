/*
 * Binds DetailModel posts to item_post cells and loads each image with Glide. The posts list is
 * the caller's and grows through updateItems. The extras it sets, "dataObject" for DetailActivity
 * and "dataModel" plus "mediaId" for CommentActivity, are the keys those screens read.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.solrilor.app.R
import com.solrilor.app.activities.CommentActivity
import com.solrilor.app.activities.DetailActivity
import kotlinx.android.synthetic.main.item_post.view.*
import java.util.ArrayList

/**
 * Post cells: tapping the post opens DetailActivity, its comments control CommentActivity.
 */
class FeedAdapter(private val activity: Activity, private val posts: ArrayList<DetailModel>, private val entityModel: EntityModel?) : RecyclerView.Adapter<FeedAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Appends a later page and redraws.
     */
    fun updateItems(list: List<DetailModel>) {
        posts.addAll(list)
        /**
         * Redraws every row, not only the appended range.
         */
        notifyDataSetChanged()
    }

    override fun getItemCount() = posts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(activity).inflate(R.layout.item_post, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val post = posts[position]
        // Glide cancels the earlier load into a recycled view, so a slow old image cannot land on
        // the new post.
        Glide.with(activity).load(post.url).into(holder.itemView.postIv)
        // Listeners are reset on each bind and capture this position's post, so a reused cell
        // opens the right one.
        holder.itemView.postIv.setOnClickListener {
            activity.startActivity(Intent(activity, DetailActivity::class.java).putExtra("dataObject", post))
        }
        holder.itemView.commentsTv.setOnClickListener {
            activity.startActivity(Intent(activity, CommentActivity::class.java).putExtra("dataModel", entityModel).putExtra("mediaId", post.id))
        }
    }
}
