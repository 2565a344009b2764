package unnamed

import java.io.Serializable
import java.util.ArrayList

/**
 * One page of a post's comments, oldest first.
 */
data class CommentsResult(var models: ArrayList<CommentModel>? = null) : Serializable
