// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves.
// It records what the app asks for; it fetches and shows no ad.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {

    var appId: String? = null

    fun initialize(context: Context, appId: String) {
        this.appId = appId
    }
}

class AdRequest private constructor() {

    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var request: AdRequest? = null

    fun loadAd(request: AdRequest) {
        this.request = request
    }
}

class InterstitialAd(context: Context) {

    var adUnitId: String? = null

    var adListener: AdListener? = null

    /**
     * adListener.onAdLoaded is never called here, while the real SDK calls it once an ad has
     * loaded.
     */
    fun loadAd(request: AdRequest) {
        requested.add(this)
    }

    /** Whether the app asked to show it. */
    var shown = false

    fun show() {
        shown = true
    }

    companion object {
        /** Every interstitial that was asked to load. */
        val requested = ArrayList<InterstitialAd>()
    }
}
