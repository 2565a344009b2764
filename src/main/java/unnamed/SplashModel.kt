package unnamed

import java.io.Serializable

/**
 * The app's config, read at start.
 */
data class SplashModel(val versionCheck: Boolean = false, val versionnumber: String? = null, val redirect: Boolean = false, val redirecturl: String = "", val redirecttext: String = "") : Serializable
