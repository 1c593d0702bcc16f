/*
 * Reuses the ring row holder from RingtoneListAdapter. Unlike ring rows, this adapter shows the
 * delete icon and sets no click on the row itself. A null files array yields zero rows, so
 * onBindViewHolder only runs when files is non-null.
 */
package com.branorex.bollywood.ringtones.songnew.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.branorex.bollywood.ringtones.songnew.activity.DownloadListActivity
import java.io.File

/**
 * One row a downloaded file, by name, with a delete control that hands its position to
 * DownloadListActivity.delete.
 */
class DownloadListAdapter(private val files: Array<File>?, private val activity: DownloadListActivity) :
    RecyclerView.Adapter<RingtoneListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RingtoneListAdapter.ViewHolder(parent)

    override fun onBindViewHolder(holder: RingtoneListAdapter.ViewHolder, position: Int) {
        holder.name.text = files!![position].name
        holder.delete.visibility = View.VISIBLE
        // The position is read at click time, so it matches the row after earlier deletions.
        holder.delete.setOnClickListener { activity.delete(holder.adapterPosition) }
    }

    override fun getItemCount() = files?.size ?: 0
}
