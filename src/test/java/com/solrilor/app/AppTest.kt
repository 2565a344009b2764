/*
 * Checks three things at application start: the instance is registered, the app is unsubscribed,
 * and the ads app id is set. It then checks that setupBillingClient turns subscribed on once a
 * "subs" purchase is present.
 */
package com.solrilor.app

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.MobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun startLooksUpTheSubscription() {
        // Robolectric builds App from the manifest and runs its onCreate
        val app = RuntimeEnvironment.getApplication() as App
        assertEquals(app, App.instance)
        assertFalse(App.subscribed)
        assertEquals("ca-app-pub-0000000000000000~0000000000", MobileAds.appId)

        BillingClient.purchases["subs"] = listOf(Purchase("monthly"))
        try {
            app.setupBillingClient()
            assertTrue(App.subscribed)
        } finally {
            // Resets the shared billing list and flag so later tests start unsubscribed.
            BillingClient.purchases.clear()
            App.subscribed = false
        }
    }
}
