// Stand-in for the IronSource ad SDK's banner view (see IronSource.kt): an empty view that never shows an ad.
package com.ironsource.mediationsdk

import android.app.Activity
import android.widget.FrameLayout
import com.ironsource.mediationsdk.sdk.BannerListener

class IronSourceBannerLayout(activity: Activity) : FrameLayout(activity) {
    var listener: BannerListener? = null

    fun setBannerListener(listener: BannerListener) {
        this.listener = listener
    }
}
