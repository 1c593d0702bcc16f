package com.branorex.bollywood.ringtones.songnew.util

/**
 * Runs once the interstitial is closed or could not be shown (see util.ironInterstitialBack).
 */
fun interface RewardCallBack {
    fun callback()
}
