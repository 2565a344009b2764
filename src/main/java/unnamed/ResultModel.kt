/*
 * A user id with a feed cursor; UserActivity passes an empty cursor to its fragments.
 */
package unnamed

import java.io.Serializable

data class ResultModel(var userId: String? = null, var cursor: String? = null) : Serializable
