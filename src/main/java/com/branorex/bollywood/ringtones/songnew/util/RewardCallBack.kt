package com.branorex.bollywood.ringtones.songnew.util

/**
 * Runs once the interstitial is closed or could not be shown (see util.ironInterastialBack).
 */
fun interface RewardCallBack {
    fun callback()
}
