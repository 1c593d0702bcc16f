/*
 * Screen that shows wallpaper images fetched from an API, with a daily cache kept in SP. onCreate
 * checks connectivity, and generateArr then either reads the cached list or, if the stored fetch
 * date is not today, calls getData. setAdapterData switches between the list and a no-records
 * text. getData sends a Retrofit request built from App values. On success it saves the returned
 * data to SP, records today's date and rebinds; on failure it falls back to the cached list.
 */
package com.branorex.bollywood.ringtones.songnew.activity

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.branorex.bollywood.ringtones.songnew.R
import com.branorex.bollywood.ringtones.songnew.adapter.GalleryAdapter
import com.branorex.bollywood.ringtones.songnew.api.APIClient
import com.branorex.bollywood.ringtones.songnew.api.APIInterface
import com.branorex.bollywood.ringtones.songnew.model.Data
import com.branorex.bollywood.ringtones.songnew.model.ImgDataVO
import com.branorex.bollywood.ringtones.songnew.util.SP
import com.branorex.bollywood.ringtones.songnew.util.util
import com.ironsource.mediationsdk.IronSourceBannerLayout

import android.os.Bundle

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GalleryActivity : AppCompatActivity() {
    private lateinit var recyclerView: RecyclerView
    private var fromclass: String? = ""
    private lateinit var progressBar: ProgressBar
    private lateinit var tvnorecords: TextView
    /**
     * Starts as an empty list, and each load path replaces it.
     */
    private var arr_imglist:ArrayList<Data>? = ArrayList()

    private var banner: IronSourceBannerLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.gallery)
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            fromclass = intent.getStringExtra("fromactivity")
            if (fromclass.equals("gallery", ignoreCase = true)) {
                toolbar.title = this.getString(R.string.wallpapper)
            }
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)

            recyclerView = findViewById(R.id.recyclerview)
            tvnorecords = findViewById(R.id.tv_norecords)
            progressBar = findViewById(R.id.progressbar)
           
            
            if (util.isConnected(this)) {
                // When a fetch is needed, generateArr returns before the response arrives, still
                // holding the empty list. The first bind therefore shows no-records until
                // onResponse rebinds with the fetched data.
                arr_imglist=generateArr()
                setAdapterData(arr_imglist)
            } else {
                util.showNetworkDialog(this)
            }

            banner = util.ironBanner(this)

        } catch (e: Exception) {
        }
    }


    override fun onDestroy() {
        try {
            super.onDestroy()
            util.destroy(banner)
        } catch (e: Exception) {
        }
    }

    private fun generateArr(): ArrayList<Data>? {
        try {
            if (util.isConnected(this)) {
             
                // The cache is used only when the stored date equals getcurrentDate(). If SP.get
                // returns null, the comparison is null against the date, so it is unequal and a
                // fetch happens.
                if (SP.get(this)?.getLastApiDateImg(this) != util.getcurrentDate()) {
                    getData()
                } else {
                    // The !! throws if SP or the cached list is null. The exception is caught
                    // below, and arr_imglist keeps its previous value.
                    arr_imglist = SP.get(this)?.getImg(this)!!
                }
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return arr_imglist
    }

    private fun setAdapterData(imgVos: ArrayList<Data>?) {
        try {
            // A null or empty list hides the RecyclerView and shows the no-records text instead.
            if (imgVos != null && imgVos.size > 0) {


                recyclerView.adapter = GalleryAdapter(this, imgVos)
                recyclerView.visibility = View.VISIBLE
                tvnorecords.visibility = View.GONE

            } else {
                recyclerView.visibility = View.GONE
                tvnorecords.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        // Returns true directly, without calling super, after handling back navigation.
        return true
    }

    fun getData() {


        try {

            progressBar.visibility = View.VISIBLE
            val params: HashMap<String, String> = HashMap()
            // The parameter key and value, both header parts and the second getImgData argument
            // all come from App methods. If mInstance is null, each of them becomes the text
            // "null".
            params[App.mInstance?.stringFromJNIeobj3().toString()] =
                App.mInstance?.stringFromJNIeobj11().toString()
            val apiService = APIClient.getClient().create(APIInterface::class.java)
            val headers = util.AddAppHeader(util.setHeaders(App.mInstance?.stringFromJNIeobj13().toString().trim(), App.mInstance?.stringFromJNIeobj14().toString().trim()))
            val call = apiService.getImgData(
                headers, App.mInstance?.stringFromJNIeobj2().toString(),
                params
            )
            // On Android, Retrofit delivers these callbacks on the main thread, which is why they
            // can update the views directly.
            call.enqueue(object : Callback<ImgDataVO> {
                override
                fun onResponse(call: Call<ImgDataVO?>, response: Response<ImgDataVO>) {
                    if (response.isSuccessful && response.body() != null) {
                        val data = response.body()!!.data

                        // The data is saved and then read back from SP, so the screen shows what
                        // was stored. A null data field falls back to the existing cache.
                        arr_imglist = if (data != null) {

                            SP.get(this@GalleryActivity)!!.saveImg(this@GalleryActivity,data)
                            SP.get(this@GalleryActivity)!!.getImg(this@GalleryActivity)
                        } else {
                            SP.get(this@GalleryActivity)!!.getImg(this@GalleryActivity)
                        }
                        if (arr_imglist != null) {
                            setAdapterData(arr_imglist)
                        }

                        // The date is recorded only after a successful response with a body.
                        // Failed or unsuccessful calls leave the old date in place, so the next
                        // visit tries again.
                        SP.get(this@GalleryActivity)!!.saveApiCallDateImg(this@GalleryActivity, util.getcurrentDate())
                    }

                    // The progress bar is hidden for every response, including unsuccessful ones.
                    progressBar.visibility = View.GONE
                }

                override
                fun onFailure(call: Call<ImgDataVO?>, t: Throwable) {
                    call.cancel()
                    progressBar.visibility = View.GONE
                    // On a network failure, the last cached list is shown if one exists.
                    arr_imglist = SP.get(this@GalleryActivity)!!.getImg(this@GalleryActivity)
                    if (arr_imglist != null) {
                        setAdapterData(arr_imglist)
                    }
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
