/*
 * Gates ads behind App.subscribed: subclasses call showInterstitialAd at each chance to show one,
 * and loadBannerAd once their layout with R.id.adView is set. A counter stored in SharedPrefs
 * under "Count" means an interstitial is requested only on every fourth call.
 */
package unnamed

import android.view.View

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.solrilor.app.App
import com.solrilor.app.R

open class AdActivity : BaseActivity() {

    fun showInterstitialAd(adUnitString: String) {
        if (!App.subscribed) {
            val count = SharedPrefs.getInt(this, "Count")
            // With the count starting at 0, calls one to three store 1, 2 and 3; the fourth call
            // sees 3, resets the count to 0 and requests an ad.
            if (count >= 3) {
                SharedPrefs.putInt(this, 0, "Count")
                //Display Ad
                val adRequest = AdRequest.Builder().build()
                val interstitialAd = InterstitialAd(this)
                interstitialAd.adUnitId = adUnitString
                interstitialAd.loadAd(adRequest)
                interstitialAd.adListener = AdLoadedListener(interstitialAd)
            } else {
                SharedPrefs.putInt(this, count + 1, "Count")
            }
        }
    }
    fun loadBannerAd() {
        if (!App.subscribed) {
            // Needs the content view set first; the cast throws if R.id.adView is missing or is
            // not an AdView.
            val adView = findViewById<View>(R.id.adView) as AdView
            adView.visibility = View.VISIBLE
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        }
    }
}
