/*
 * Runnable that sets a view's visibility when run, throwing if the view is null.
 */
package com.solrilor.app.activities

import android.view.View

class VisibilityRunnable(private val view: View?, private val visibility: Int) : Runnable {

    override fun run() {
        view!!.visibility = visibility
    }

}
