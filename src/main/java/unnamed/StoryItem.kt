package unnamed

import java.io.Serializable

/**
 * A story; it opens as a DetailModel.
 */
data class StoryItem(var id: String? = null, var url: String? = null, var media: String? = null, var isVideo: Boolean = false) : Serializable
