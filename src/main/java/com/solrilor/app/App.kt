package com.solrilor.app

import android.app.Application
import com.crashlytics.android.Crashlytics
import unnamed.FBhelper
import unnamed.dr1
import unnamed.of
import unnamed.pr
import unnamed.qf
import unnamed.sf
import unnamed.uf
import unnamed.wf

class App : Application(), wf {

    var billingClient: of? = null

    companion object {

        var sessionId = ""

        var instance: App? = null

        var subscribed = false
    }

    var fbHelperField: FBhelper? = null
    /**
     * Lazily creates the helper on first read and returns the same instance after that. The
     * backing field stays null until something reads fbHelper.
     */
    val fbHelper: FBhelper
        get() {
            if (fbHelperField == null) {
                fbHelperField = FBhelper()
            }

            return fbHelperField as FBhelper
        }

    override fun onCreate() {
        super.onCreate()

        // Assigned first in onCreate, so anything that reads App.instance during the later startup
        // steps sees this object.
        instance = this

        setupBillingClient()

        dr1.a(this, Crashlytics())

        pr.a(this, "ca-app-pub-0000000000000000~0000000000")
    }

    fun setupBillingClient() {
        val builder = of.a(this)
        builder.b()
        builder.a(this)
        billingClient = builder.a()

        billingClient?.a(object : qf {
            override fun a() {

            }

            override fun a(billingResult: sf) {
                // This is the only place `subscribed` is set, so it stays false until this
                // callback runs.
                val result = billingClient!!.a("subs")

                // 0 is the OK response code; any active subscription marks the user as subscribed
                subscribed = (result.c() == 0 && result.b().size > 0)

            }
        })
    }

    override fun a(billingResult: sf, list: List<uf>?) {

    }


}
