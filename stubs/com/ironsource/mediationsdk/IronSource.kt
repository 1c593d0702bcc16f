// Stand-in for the IronSource ad SDK, which the registry does not serve: it never has an ad, so every load
// reports a failure to the listener the app set, and the app's own failure callbacks run.
package com.ironsource.mediationsdk

import android.app.Activity
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener

object IronSource {
    enum class AD_UNIT { INTERSTITIAL, REWARDED_VIDEO, BANNER }

    private const val NO_AD = "No ad to show"
    private var interstitialListener: InterstitialListener? = null

    fun init(activity: Activity, appKey: String, vararg adUnits: AD_UNIT) {}

    fun createBanner(activity: Activity, size: ISBannerSize) = IronSourceBannerLayout(activity)

    fun loadBanner(banner: IronSourceBannerLayout) {
        banner.listener?.onBannerAdLoadFailed(IronSourceError(NO_AD))
    }

    fun destroyBanner(banner: IronSourceBannerLayout) {
        banner.listener = null
    }

    fun setInterstitialListener(listener: InterstitialListener) {
        interstitialListener = listener
    }

    fun loadInterstitial() {
        interstitialListener?.onInterstitialAdLoadFailed(IronSourceError(NO_AD))
    }

    fun showInterstitial() {
        interstitialListener?.onInterstitialAdShowFailed(IronSourceError(NO_AD))
    }
}
