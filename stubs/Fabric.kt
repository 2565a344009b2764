// Stand-in for Fabric (io.fabric.sdk.android), which no registry here serves: it accepts the call.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    /**
     * Starts no kits, unlike the real Fabric.with.
     */
    fun with(context: Context, vararg kits: Any) {}
}
