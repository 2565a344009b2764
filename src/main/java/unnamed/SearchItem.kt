package unnamed

import java.io.Serializable

/**
 * A user found by a search.
 */
data class SearchItem(var userId: String? = null, var username: String? = null, var fullName: String? = null) : Serializable
