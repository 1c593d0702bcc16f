/*
 * Inflates item_row, whose holder also carries a delete icon that this adapter leaves as the
 * layout sets it; DownloadListAdapter binds the same holder and shows the icon. On a click, both
 * the ring and the position come from adapterPosition at that moment, so they refer to the same
 * index. mContext must be a RingListActivity, otherwise the click throws a ClassCastException.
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
import com.branorex.bollywood.ringtones.songnew.activity.RingListActivity
import com.branorex.bollywood.ringtones.songnew.model.Datum

/**
 * One row a ring, by name; a click hands the ring and its position to RingListActivity.onClick.
 */
class RingtoneListAdapter(private val list: List<Datum>, private val mContext: Context) :
    RecyclerView.Adapter<RingtoneListAdapter.ViewHolder>() {

    /**
     * Holds the row's name text and delete icon. DownloadListAdapter uses the same holder.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val delete: ImageView = view.findViewById(R.id.delete)

        constructor(parent: ViewGroup) : this(LayoutInflater.from(parent.context).inflate(R.layout.item_row, parent, false))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = list[position].name
        holder.itemView.setOnClickListener {
            (mContext as RingListActivity).onClick(list[holder.adapterPosition], holder.adapterPosition)
        }
    }

    override fun getItemCount() = list.size
}
