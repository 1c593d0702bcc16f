// Stand-in for the IronSource ad SDK's banner size (see IronSource.kt).
package com.ironsource.mediationsdk

class ISBannerSize private constructor() {
    companion object {
        @JvmField
        val BANNER = ISBannerSize()
    }
}
