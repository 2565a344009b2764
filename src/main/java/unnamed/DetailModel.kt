package unnamed

import java.io.Serializable

/**
 * One post or story: url is its image (a video's still), media the video itself.
 */
data class DetailModel(var id: String? = null, var url: String? = null, var media: String? = null, var isVideo: Boolean = false) : Serializable
