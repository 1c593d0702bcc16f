package com.branorex.bollywood.ringtones.songnew.adapter

import android.content.Context
import com.branorex.bollywood.ringtones.songnew.activity.RingToneActivity

/**
 * The set-as grid: the dashboard's tiles, with a click handed to RingToneActivity.onOptionItemclick.
 */
class SetMenuOptionAdapter(mContext: Context?, menuName: List<String>, menuImage: List<Int>) :
    DashBoardAdapter(mContext, menuName, menuImage) {

    override fun onClick(position: Int) {
        (mContext as RingToneActivity).onOptionItemclick(position)
    }
}
