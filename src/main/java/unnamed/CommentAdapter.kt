/*
 * Shows CommentModel entries in two-line platform rows, username above text. The list belongs to
 * the caller, and addComments only appends to it, so the caller must notify the adapter before new
 * rows appear.
 */
package unnamed

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.ArrayList

class CommentAdapter(private val activity: Activity, private val models: ArrayList<CommentModel>) : RecyclerView.Adapter<CommentAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun addComments(list: List<CommentModel>) {
        models.addAll(list)
    }

    override fun getItemCount() = models.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A null username or text shows as an empty line.
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = models[position].username
        holder.itemView.findViewById<TextView>(android.R.id.text2).text = models[position].text
    }
}
