// Stand-in for the StartApp ad SDK, which the registry does not serve: init does nothing, no ad is shown.
package com.startapp.sdk.adsbase

import android.content.Context

object StartAppSDK {
    fun init(context: Context, appId: String, returnAds: Boolean) {}
}
