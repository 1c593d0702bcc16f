/*
 * Pairs two parallel lists by index: menuName[i] labels tile i and menuImage[i] is its drawable.
 * The item count follows menuName alone, so menuImage needs at least as many entries. The nested
 * ViewHolder is reused by the other adapters that show an image with a label. Clicks go through
 * the open onClick, so a subclass can send them elsewhere.
 */
package com.branorex.bollywood.ringtones.songnew.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branorex.bollywood.ringtones.songnew.R
import com.branorex.bollywood.ringtones.songnew.activity.MainActivity

/**
 * Tiles of an image above a name; a click hands the tile's position to MainActivity.onItemclick.
 */
open class DashBoardAdapter(
    protected val mContext: Context?,
    private val menuName: List<String>,
    private val menuImage: List<Int>
) : RecyclerView.Adapter<DashBoardAdapter.ViewHolder>() {

    /**
     * Looks up img and name once per inflated view. The secondary constructor inflates item_tile
     * without attaching it to parent, as RecyclerView requires.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val img: ImageView = view.findViewById(R.id.img)
        val name: TextView = view.findViewById(R.id.name)

        constructor(parent: ViewGroup) : this(LayoutInflater.from(parent.context).inflate(R.layout.item_tile, parent, false))
    }

    protected open fun onClick(position: Int) {
        (mContext as MainActivity).onItemclick(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.img.setImageResource(menuImage[position])
        holder.name.text = menuName[position]
        // adapterPosition is read when the click happens, not captured at bind time, so the index
        // still matches after items move.
        holder.itemView.setOnClickListener { onClick(holder.adapterPosition) }
    }

    override fun getItemCount() = menuName.size
}
