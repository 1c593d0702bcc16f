/*
 * Screen that lists the files in the app's download music folder. onCreate sets up the toolbar,
 * calls setdata to read the folder into files and bind a DownloadListAdapter, then attaches an
 * IronSource banner that onDestroy releases. delete receives an adapter position and shows an
 * interstitial through util. Only in that callback does it remove the file and rerun setdata, so
 * the list matches what is on disk.
 */
package com.branorex.bollywood.ringtones.songnew.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.branorex.bollywood.ringtones.songnew.R
import com.branorex.bollywood.ringtones.songnew.adapter.DownloadListAdapter
import com.branorex.bollywood.ringtones.songnew.util.RewardCallBack
import com.branorex.bollywood.ringtones.songnew.util.util
import com.ironsource.mediationsdk.IronSourceBannerLayout

import java.io.File

class DownloadListActivity : AppCompatActivity() {
    var recyclerView: RecyclerView? = null
    private lateinit var tvnorecords: TextView
    private lateinit var adapter: DownloadListAdapter
    /**
     * Holds the folder contents from the last setdata call. Positions passed to delete index into
     * this array, so it is reread after every change.
     */
    private var files: Array<File>? = null
    private var banner: IronSourceBannerLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any failure during setup is printed and swallowed, which can leave the screen partly
        // initialised.
        try {
            setContentView(R.layout.activity_download_list)
            tvnorecords = findViewById(R.id.tv_norecords)
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
            toolbar.title = getString(R.string.download_list)
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            setdata()

            banner = util.ironBanner(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            util.destroy(banner)
        } catch (e: Exception) {
        }
    }

    private fun setdata() {
        val path = util.downloadMusicPath(this)
        val directory = File(path)
        // mkdirs creates the folder on first use, so listFiles returns an array for it rather than
        // null for a missing directory.
        directory.mkdirs()
        files = directory.listFiles()


        // When files exist, a new adapter replaces any earlier one. When the folder is empty, for
        // example after the last file is deleted, the no-records text is shown and the list is
        // hidden.
        if (files!!.isNotEmpty()) {
            adapter = DownloadListAdapter(files, this)
            recyclerView!!.adapter = adapter
        } else {
            tvnorecords.visibility = View.VISIBLE
            recyclerView!!.visibility = View.GONE
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * position must index into files. An out-of-range index throws inside the callback, the
     * exception is swallowed there, and nothing is deleted.
     */
    fun delete(position: Int) {
        try {
            util.ironInterstitialBack(this, object : RewardCallBack {
                override fun callback() {
                    try {
                        if (files != null) {
                            // The result of delete is ignored. setdata rereads the folder either
                            // way, so the list reflects whatever is actually on disk.
                            files!![position].delete()
                            setdata()
                        }
                    } catch (e: Exception) {
                    }
                }
            })
        } catch (e: Exception) {
        }
    }
}
