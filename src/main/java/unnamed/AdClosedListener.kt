package unnamed

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

/**
 * Holds the interstitial so the close callback can act on it.
 */
class AdClosedListener(private val interstitialAd: InterstitialAd) : AdListener() {

    override fun onAdClosed() {
        interstitialAd.show()
    }
}
