package unnamed

import java.io.Serializable
import java.util.ArrayList

/**
 * A feed page (feedModels and nextCursor), or search results.
 */
data class FeedResponse(val feedModels: ArrayList<DetailModel>? = ArrayList(), val nextCursor: String? = null, val isLoginRequired: Boolean = false, val results: ArrayList<SearchItem>? = null) : Serializable
