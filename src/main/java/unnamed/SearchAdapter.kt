/*
 * Lists SearchItem users in two-line rows, username above full name. A tap starts UserActivity
 * with the tapped item as the "user" extra, which UserActivity casts back.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solrilor.app.activities.UserActivity
import java.util.ArrayList

/**
 * The users found; tapping one opens its UserActivity.
 */
class SearchAdapter(private val activity: Activity) : RecyclerView.Adapter<SearchAdapter.Holder>() {

    private var items = ArrayList<SearchItem>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setItems(list: ArrayList<SearchItem>?) {
        // Replaces the list rather than appending, and null gives an empty list. It does not
        // notify, so the caller must notify before the rows change.
        items = list ?: ArrayList()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = item.username
        holder.itemView.findViewById<TextView>(android.R.id.text2).text = item.fullName
        // The listener is set on each bind and captures this row's item.
        holder.itemView.setOnClickListener {
            activity.startActivity(Intent(activity, UserActivity::class.java).putExtra("user", item))
        }
    }
}
