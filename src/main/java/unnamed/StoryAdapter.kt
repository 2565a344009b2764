/*
 * Shows StoryItem entries in item_post cells with the comments label hidden. A tap copies the
 * story into a DetailModel and opens DetailActivity with it as "dataObject".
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
import com.solrilor.app.activities.DetailActivity
import kotlinx.android.synthetic.main.item_post.view.*
import java.util.ArrayList

/**
 * Story cells; tapping one opens it in DetailActivity.
 */
class StoryAdapter(private val activity: Activity, private val stories: ArrayList<StoryItem>) : RecyclerView.Adapter<StoryAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = stories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(activity).inflate(R.layout.item_post, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val story = stories[position]
        // Hidden on every bind, so no story cell offers the comments label.
        holder.itemView.commentsTv.visibility = View.GONE
        Glide.with(activity).load(story.url).into(holder.itemView.postIv)
        holder.itemView.setOnClickListener {
            // DetailActivity closes with an error when this extra is missing or a String, so the
            // story is copied into a DetailModel field by field.
            val model = DetailModel(story.id, story.url, story.media, story.isVideo)
            activity.startActivity(Intent(activity, DetailActivity::class.java).putExtra("dataObject", model))
        }
    }
}
