/*
 * Builds the app's dialogs, all non-cancelable, so back or an outside tap cannot dismiss them. The
 * redirect and message dialogs end the calling activity from their button, while the terms dialog
 * is only built.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import com.solrilor.app.R

object DialogHelper {

    /**
     * The caller wires the dialogTermsAccept and dialogTermsCancel views and shows it.
     */
    fun createTermsDialog(activity: Activity): Dialog {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_terms)
        dialog.setCancelable(false)
        return dialog
    }

    fun showUpdateDialog(activity: Activity) {
        // Sends the user to this package's store listing through a market URI, then closes the
        // activity like any redirect.
        showRedirectDialog(activity, "market://details?id=" + activity.packageName, activity.getString(R.string.update_message))
    }

    /**
     * The button opens url and closes the activity.
     */
    fun showRedirectDialog(activity: Activity, url: String, text: String) {
        AlertDialog.Builder(activity).setMessage(text).setCancelable(false)
                .setPositiveButton(R.string.open) { _, _ ->
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    activity.finish()
                }.show()
    }

    fun showMessageDialog(activity: Activity, text: String) {
        AlertDialog.Builder(activity).setMessage(text).setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> activity.finish() }.show()
    }
}
