/*
 * Binds RData items into the tile holder that DashBoardAdapter defines, so each row inflates
 * item_tile and fills its img and name. Glide loads the logo from logopath. The click handler
 * captures the bound item itself, not a position.
 */
package com.branorex.bollywood.ringtones.songnew.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.branorex.bollywood.ringtones.songnew.activity.MainActivity
import com.branorex.bollywood.ringtones.songnew.model.RData

/**
 * "Our apps": each app's logo and name; a click hands the app to MainActivity.onAdsItemclick.
 */
class AdsAppsAdapter(private val mContext: Context?, private val list: List<RData>) :
    RecyclerView.Adapter<DashBoardAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DashBoardAdapter.ViewHolder(parent)

    override fun onBindViewHolder(holder: DashBoardAdapter.ViewHolder, position: Int) {
        val data = list[position]
        Glide.with(holder.img).load(data.logopath).into(holder.img)
        holder.name.text = data.name
        // mContext must be a MainActivity. Any other context makes this cast throw when the row is
        // clicked.
        holder.itemView.setOnClickListener { (mContext as MainActivity).onAdsItemclick(data) }
    }

    override fun getItemCount() = list.size
}
