// Stand-in for Google Play Billing (com.android.billingclient.api), which no registry here serves.
// It connects at once and answers unpaid: the store holds no purchase unless a test's own call adds one.
package com.android.billingclient.api

import android.content.Context

class BillingResult(val responseCode: Int)

class Purchase(val sku: String) {

    class PurchasesResult(val responseCode: Int, val purchasesList: List<Purchase>)
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingServiceDisconnected()
    fun onBillingSetupFinished(billingResult: BillingResult)
}

class BillingClient private constructor() {

    class Builder {
        fun enablePendingPurchases() = this
        /**
         * The listener is dropped, so onPurchasesUpdated never runs; the real client keeps it for
         * purchase updates.
         */
        fun setListener(listener: PurchasesUpdatedListener) = this
        fun build() = BillingClient()
    }

    fun startConnection(listener: BillingClientStateListener) {
        listener.onBillingSetupFinished(BillingResult(0))
    }

    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(0, purchases[skuType].orEmpty())

    companion object {
        /** The user's purchases by type: none, unless a test puts one here. */
        val purchases = HashMap<String, List<Purchase>>()

        fun newBuilder(context: Context) = Builder()
    }
}
