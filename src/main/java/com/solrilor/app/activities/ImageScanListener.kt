/*
 * No-op callback for the media scanner after an image is downloaded.
 */
package com.solrilor.app.activities

import android.media.MediaScannerConnection
import android.net.Uri

internal object ImageScanListener : MediaScannerConnection.OnScanCompletedListener {

    override fun onScanCompleted(path: String?, uri: Uri?) {

    }

}
