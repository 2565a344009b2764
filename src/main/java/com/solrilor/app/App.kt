/*
 * Application subclass that, on process start, stores itself in a static field and connects a Play
 * Billing client. When billing setup finishes, it sets the shared subscribed flag from the
 * subscriptions it finds. It then starts Crashlytics through Fabric and initializes Mobile Ads.
 * The companion holds process-wide values, and the FBhelper is created on first access through
 * fbHelper.
 */
package com.solrilor.app

import android.app.Application
import com.crashlytics.android.Crashlytics
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.ads.MobileAds
import io.fabric.sdk.android.Fabric
import unnamed.FBhelper

class App : Application(), PurchasesUpdatedListener {

    var billingClient: BillingClient? = null

    companion object {

        var sessionId = ""

        var instance: App? = null

        /**
         * Set only in onBillingSetupFinished, so it stays false until setup finishes and also if
         * the connection never completes.
         */
        var subscribed = false

        var searchText = ""
    }

    var fbHelperField: FBhelper? = null
    /**
     * Creates the helper on first read and returns the same instance afterwards; the null check
     * has no locking.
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

        instance = this

        // Billing setup is asynchronous, so subscribed may still be false when later startup code
        // or the first activity reads it.
        setupBillingClient()

        Fabric.with(this, Crashlytics())

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
    }

    fun setupBillingClient() {
        val builder = BillingClient.newBuilder(this)
        builder.enablePendingPurchases()
        builder.setListener(this)
        billingClient = builder.build()

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {

            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Queried only once the connection is ready, where "subs" selects subscription
                // purchases rather than one-time items.
                val result = billingClient!!.queryPurchases("subs")

                // 0 is the OK response code; any active subscription marks the user as subscribed
                subscribed = (result.responseCode == 0 && result.purchasesList.size > 0)

            }
        })
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {

    }


}
