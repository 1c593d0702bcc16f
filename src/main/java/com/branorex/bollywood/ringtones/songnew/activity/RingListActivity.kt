/*
 * Shows a searchable list of ringtones. The list comes from favourites in the local database, from
 * rings stored locally if the API already ran today, or from the server after the locally
 * collected per-ring counters are uploaded. onCreate builds the toolbar (which also raises a
 * blocking progress dialog), the recycler view and the search view. onResume then loads data on an
 * IO coroutine through generateArr. arr_songlist holds the full loaded list, and tmparr_songlist
 * holds what the adapter shows; search rebuilds it from arr_songlist on each keystroke. Every
 * display update goes through setAdapterData, which posts calladapter to the main thread to build
 * a fresh adapter and dismiss the dialog.
 */
package com.branorex.bollywood.ringtones.songnew.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branorex.bollywood.ringtones.songnew.R
import com.branorex.bollywood.ringtones.songnew.adapter.RingtoneListAdapter
import com.branorex.bollywood.ringtones.songnew.api.APIClient
import com.branorex.bollywood.ringtones.songnew.api.APIInterface
import com.branorex.bollywood.ringtones.songnew.database.DBOperation
import com.branorex.bollywood.ringtones.songnew.model.Datum
import com.branorex.bollywood.ringtones.songnew.model.RingDataVo
import com.branorex.bollywood.ringtones.songnew.model.SendDataVo
import com.branorex.bollywood.ringtones.songnew.util.SP
import com.branorex.bollywood.ringtones.songnew.util.util

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RingListActivity : AppCompatActivity() {
    /**
     * Public flag that is reset to false once downloaded rings have been saved.
     */
    var isLoading = false

    /**
     * Read from the "isFav" extra; it makes generateArr read favourites and is forwarded to
     * RingToneActivity.
     */
    private var isfav = false
    private var isSearch = false
    private var page = 0

    private var mLayoutManager: LinearLayoutManager? = null

    private var adapter: RingtoneListAdapter? = null

    var recyclerView: RecyclerView? = null

    private val mRecyclerViewItems: MutableList<Any> = java.util.ArrayList()

    private var mContext: Context? = null
    private var pd: ProgressDialog? = null
    private var tvnorecords: TextView? = null
    private var progressBar: ProgressBar? = null
    private var mainvos: List<Datum>? = null


    /**
     * Full list as loaded or downloaded; it is the source for search filtering, the list saved to
     * the database and the list handed to RingToneActivity.
     */
    var arr_songlist: ArrayList<Datum> = ArrayList()
    /**
     * List object the adapter is built on; loading and searching clear and refill it, then rebuild
     * the adapter.
     */
    var tmparr_songlist: ArrayList<Datum> = ArrayList()

    private var searchview: SearchView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any exception during setup is only printed, and the activity stays open with whatever
        // was already built.
        try {
            setContentView(R.layout.activity_first)
            isfav = intent.getBooleanExtra("isFav", false)
            mContext = this
            setToolbar()
            setRecycleview()
            setSearchView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun setSearchView() {
        searchview = findViewById(R.id.searchview)
        // Expanding keeps the search field always open; clearFocus then removes the focus that
        // expanding gave it.
        searchview!!.onActionViewExpanded()
        searchview!!.clearFocus()
        searchview!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to SearchView's default handling; filtering happens on
            // text change instead.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                try {
                    // Before anything has loaded, typing changes nothing and the shown list is
                    // left as it is.
                    if (arr_songlist.size > 0) {
                        tmparr_songlist.clear()
                        // Matching is a case-insensitive substring test on the ring name in the
                        // default locale, e.g. "tum" keeps "Tum Hi Ho"; an empty query puts the
                        // whole list back.
                        val charText = newText.toLowerCase(Locale.getDefault())
                        if (charText.length == 0) {
                            tmparr_songlist.addAll(arr_songlist)
                        } else {
                            for (ring in arr_songlist) {
                                // A ring with a null name throws here, and the catch below then
                                // skips the adapter refresh.
                                if (ring.name!!.toLowerCase(Locale.getDefault()).contains(charText)) {
                                    tmparr_songlist.add(ring)
                                }
                            }
                        }
                        setAdapterData()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return false
            }
        })
        // Closing shows tmparr_songlist as it currently stands; returning false lets SearchView
        // run its normal close handling.
        searchview!!.setOnCloseListener {
            isSearch = false
            resetAdapter()
            false
        }
    }

    private fun resetAdapter() {
        mRecyclerViewItems.clear()
        setAdapterData()
    }

    private fun setToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.app_name)
        setSupportActionBar(toolbar)
        // The up arrow is handled in onSupportNavigateUp, which acts as back.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // The dialog cannot be cancelled by the user; it stays up until the favourites path,
        // calladapter or the offline path of onResume dismisses it.
        pd = ProgressDialog.show(this, "", "Please wait...", false, false)
    }

    private fun setRecycleview() {
        recyclerView = findViewById(R.id.recyclerview)
        tvnorecords = findViewById(R.id.tv_norecords)
        progressBar = findViewById(R.id.progressbar)

        // This manager swallows IndexOutOfBoundsException during layout instead of crashing.
        mLayoutManager = WrapContentLinearLayoutManager(this)

        recyclerView!!.layoutManager = mLayoutManager
    }

    /**
     * Callable from any thread, since the adapter work is posted to the UI thread.
     */
    fun setAdapterData() {
        try {
            runOnUiThread { calladapter() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on every resume, so returning to this screen reloads the list. When offline, it only
     * dismisses the dialog and shows the network dialog, and the current list is kept.
     */
    override fun onResume() {
        super.onResume()
        if (util.isConnected(this)) {
            lifecycleScope.launch(Dispatchers.IO) {
                arr_songlist = generateArr()
                // A new empty list replaces the shown one and is filled only if the connection is
                // still up. setAdapterData runs in every case, so an adapter, possibly empty, is
                // shown and the dialog closes.
                tmparr_songlist = ArrayList()

                if (arr_songlist.size > 0) {
                    mainvos = ArrayList(arr_songlist)
                    if (util.isConnected(mContext!!)) {
                        tmparr_songlist.addAll(arr_songlist)
                    } else {
                        runOnUiThread { util.showNetworkDialog(mContext!!) }
                    }
                }
                setAdapterData()
            }
        } else {
            pd?.dismiss()
            util.showNetworkDialog(this)
        }
    }

    /**
     * Picks the data source. When offline, it toasts and returns the current list. In favourites
     * mode, it returns database favourites. If the API already ran today and rings are stored, it
     * returns them. Otherwise it starts the upload and returns the current list, which the server
     * response refills later.
     */
    private suspend fun generateArr(): ArrayList<Datum> {
        try {
            if (!util.isConnected(this)) {
                runOnUiThread { Toast.makeText(mContext, "Please check your internet connection", Toast.LENGTH_SHORT).show() }
                return arr_songlist
            }
            if (isfav) {
                pd?.dismiss()
                arr_songlist = DBOperation.getFavourites()
                return arr_songlist
            }
            // The API is called at most once a day; otherwise the stored rings are used
            val savedDate = SP[this]?.getlastApicallDate(this)
            // Example: if the saved date equals today and getRings gives 40 rings, those are
            // returned with no request; if it gives 0, the upload path runs anyway.
            if (savedDate == util.getcurrentDate()) {
                arr_songlist = DBOperation.getRings()
                if (arr_songlist.isNotEmpty()) {
                    return arr_songlist
                } else {
                    val list = DBOperation.getSendData()
                    // The upload is started on the main thread because it touches progressBar; a
                    // null send list means no request is made.
                    runOnUiThread { if (list != null) UploadDatabaseData(list) }
                }
            } else {
                val list = DBOperation.getSendData()
                runOnUiThread { if (list != null) UploadDatabaseData(list) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return arr_songlist
    }

    /**
     * Sends every stored counter record as indexed form fields through getSongData. The reply's
     * rings are appended, saved and shown; on failure, the stored rings are shown again.
     */
    private fun UploadDatabaseData(sendData: List<SendDataVo>) {
        try {
            progressBar!!.visibility = View.VISIBLE
            // The index numbers each record's keys; two records give data[0][id] through
            // data[1][share].
            var i = 0
            val dataMap = HashMap<String, Any?>()
            sendData.forEach { vo ->
                dataMap["data[$i][id]"] = vo.id
                dataMap["data[$i][download]"] = vo.a_download.toString()
                dataMap["data[$i][favourite]"] = vo.a_favourite.toString()
                dataMap["data[$i][view]"] = vo.a_view.toString()
                dataMap["data[$i][fullview]"] = vo.a_fullview.toString()
                dataMap["data[$i][settone]"] = vo.a_settone.toString()
                dataMap["data[$i][notification]"] = vo.a_notification.toString()
                dataMap["data[$i][alarm]"] = vo.a_alarm.toString()
                dataMap["data[$i][share]"] = vo.a_share.toString()
                i++
            }
            // Extra request keys and values come from the native library
            dataMap[App.mInstance?.stringFromJNIeobj3().toString()] = App.mInstance?.stringFromJNIeobj11().toString()
            dataMap[App.mInstance?.stringFromJNIeobj5().toString()] = -1
            val apiService = APIClient.getClient().create(APIInterface::class.java)
            // Retrofit on Android runs these callbacks on the main thread, so they can touch views
            // directly.
            val call = apiService.getSongData(util.AddAppHeader(util.setHeaders(App.mInstance?.stringFromJNIeobj8().toString().trim(), App.mInstance?.stringFromJNIeobj9().toString().trim())), App.mInstance?.stringFromJNIeobj2().toString().trim(), dataMap)
            call.enqueue(object : Callback<RingDataVo> {
                override fun onResponse(call: Call<RingDataVo>, response: Response<RingDataVo>) {
                    if (response.isSuccessful && response.body() != null) {
                        // A body status of 202 only shows a toast, and the list stays as it is.
                        if (response.body()!!.statuscode == 202) {
                            Toast.makeText(this@RingListActivity, "No more songs", Toast.LENGTH_SHORT).show()
                        } else {
                            val musicVOS = response.body()!!.data
                            if (musicVOS != null) {
                                // New songs are appended to the current list, and the whole list
                                // is saved and shown; the shown list changes on the main thread.
                                arr_songlist.addAll(musicVOS)
                                lifecycleScope.launch(Dispatchers.IO) {
                                    DBOperation.saveRings(arr_songlist)
                                    runOnUiThread { tmparr_songlist.clear(); tmparr_songlist.addAll(arr_songlist) }
                                    setAdapterData()
                                    isLoading = false
                                    // The API date is saved only after a body with data has been
                                    // stored, so any other outcome repeats the upload on the next
                                    // load.
                                    SP[this@RingListActivity]!!.saveApiCallDate(this@RingListActivity, util.getcurrentDate())
                                }
                            }
                        }
                    }
                    // Hidden after every response, successful or not; the blocking dialog is
                    // closed only by calladapter.
                    progressBar!!.visibility = View.GONE
                }

                // On network failure, it falls back to the rings stored in the database.
                override fun onFailure(call: Call<RingDataVo>, t: Throwable) {
                    call.cancel()
                    progressBar!!.visibility = View.GONE
                    lifecycleScope.launch(Dispatchers.IO) {
                        arr_songlist = DBOperation.getRings()
                        runOnUiThread { tmparr_songlist.clear(); tmparr_songlist.addAll(arr_songlist) }
                        setAdapterData()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens RingToneActivity with the tapped ring's id, its position and the full arr_songlist. An
     * interstitial is shown first at positions 3, 6, 9 and so on, but never at 0. When offline, it
     * shows the network dialog instead.
     */
    fun onClick(menuItem: Datum, listPosition: Int) {
        try {
            if (util.isConnected(this)) {
                val intent = Intent(mContext, RingToneActivity::class.java)
                intent.putExtra("ringid", menuItem.id)
                intent.putExtra("pos", listPosition)
                intent.putExtra("list", arr_songlist as Serializable)
                intent.putExtra("isFav", isfav)
                if (listPosition != 0 && listPosition % 3 == 0) {
                    util.ironInterstitial()
                }
                startActivity(intent)
            } else {
                util.showNetworkDialog(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        try {
            onBackPressed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Always reports the navigation as handled.
        return true
    }

    /**
     * An IndexOutOfBoundsException in a layout pass is logged and that pass is dropped.
     */
    inner class WrapContentLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                Log.e("TAG", "meet a IOOBE in RecyclerView")
            }
        }
    }

    /**
     * Builds a new adapter on the tmparr_songlist object itself and closes the progress dialog. It
     * must run on the main thread, which is why it is only reached through setAdapterData.
     */
    private fun calladapter() {
        try {
            adapter = RingtoneListAdapter(tmparr_songlist, mContext!!)
            recyclerView!!.adapter = adapter
            pd?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
