/*
 * Shows the interstitial it was built with as soon as that ad reports it has loaded.
 */
package unnamed

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

/**
 * Holds the interstitial so the load callback can show it.
 */
class AdLoadedListener(private val interstitialAd: InterstitialAd) : AdListener() {

    override fun onAdLoaded() {
        interstitialAd.show()
    }
}
