/*
 * Uses the dashboard tile holder with its label hidden, so each cell is only the image that Glide
 * loads from imageurl. No click handler is set.
 */
package com.branorex.bollywood.ringtones.songnew.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.branorex.bollywood.ringtones.songnew.model.Data

/**
 * The wallpaper grid: shows each image by its url.
 */
class GalleryAdapter(private val mContext: Context, private val list: List<Data>) :
    RecyclerView.Adapter<DashBoardAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DashBoardAdapter.ViewHolder(parent)

    override fun onBindViewHolder(holder: DashBoardAdapter.ViewHolder, position: Int) {
        // GONE rather than INVISIBLE, so the unused label takes no space in the cell.
        holder.name.visibility = View.GONE
        Glide.with(mContext).load(list[position].imageurl).into(holder.img)
    }

    override fun getItemCount() = list.size
}
