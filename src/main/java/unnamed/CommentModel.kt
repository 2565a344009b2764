/*
 * One comment; its id is what CommentActivity keeps as the paging cursor.
 */
package unnamed

import java.io.Serializable

data class CommentModel(var id: String? = null, var username: String? = null, var text: String? = null) : Serializable
