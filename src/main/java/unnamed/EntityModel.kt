package unnamed

import java.io.Serializable

/**
 * The entity whose feed is read (a user: entityType "user"), with the session that reads it.
 */
data class EntityModel(var entityId: String? = null, var entityType: String? = null, var sessionId: String? = null, var id: String? = null) : Serializable
