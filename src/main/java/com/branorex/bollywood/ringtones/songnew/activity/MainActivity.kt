/*
 * Runs the app's home screen. onCreate starts the two ad SDKs, sets up a navigation drawer and a
 * two-column dashboard grid, and attaches a banner that onDestroy later passes to util.destroy.
 * Drawer items and dashboard positions both lead to screens through onItemclick. A second list of
 * promoted apps is kept locally through DBOperation, and setAdsAdapter reads it off the main
 * thread to show or hide its section. On each resume the screen either sends stored SendRefData
 * entries to the server or, if the list was already fetched today, just shows the stored copy; a
 * server reply replaces the stored list and refreshes the section.
 */
package com.branorex.bollywood.ringtones.songnew.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.branorex.bollywood.ringtones.songnew.R
import com.branorex.bollywood.ringtones.songnew.adapter.AdsAppsAdapter
import com.branorex.bollywood.ringtones.songnew.adapter.DashBoardAdapter
import com.branorex.bollywood.ringtones.songnew.api.APIClient
import com.branorex.bollywood.ringtones.songnew.api.APIInterface
import com.branorex.bollywood.ringtones.songnew.database.DBOperation
import com.branorex.bollywood.ringtones.songnew.model.RData
import com.branorex.bollywood.ringtones.songnew.model.RefData
import com.branorex.bollywood.ringtones.songnew.model.SendRefData
import com.branorex.bollywood.ringtones.songnew.util.SP
import com.branorex.bollywood.ringtones.songnew.util.util
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.startapp.sdk.adsbase.StartAppSDK
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener {
    /**
     * Null until onCreate sets it to this activity; it is the context given to both adapters and
     * used by the rate dialog.
     */
    private var mContext: Context? = null
    private var banner: IronSourceBannerLayout? = null
    /**
     * Holds whatever setAdsAdapter last read from the database, replaced wholesale on each read.
     */
    private var arr_reflist: ArrayList<RData> = ArrayList()
    /**
     * Assigned in onCreate just before the first setAdsAdapter call, which only touches it inside
     * its UI-thread block.
     */
    private lateinit var adsrecyclerView: RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.activity_main)
            mContext = this
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)
            // The SDKs are started before util.ironBanner creates the banner further down in this
            // method.
            IronSource.init(
                this,
                "YOUR_IRONSOURCE_APP_KEY",
                IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.REWARDED_VIDEO,
                IronSource.AD_UNIT.BANNER
            )
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = getString(R.string.app_name)
            setSupportActionBar(toolbar)
            val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
            // The toggle links the toolbar's drawer icon to the drawer; syncState runs after the
            // listener is added so the icon matches the drawer's current open or closed state.
            val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close
            )
            drawer.addDrawerListener(toggle)
            toggle.syncState()
            val navigationView = findViewById<NavigationView>(R.id.nav_view)
            navigationView.setNavigationItemSelectedListener(this)
            val menuArray = resources.getStringArray(R.array.menu_name)
            val menuName = ArrayList(listOf(*menuArray))
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerview_dashboard)
            // Images are added in the order of onItemclick's cases 0 to 3: ringtones, editor,
            // gallery, favourites.
            val menuImage = ArrayList<Int>()
            menuImage.add(R.drawable.ringtones)
            menuImage.add(R.drawable.photoedit)
            menuImage.add(R.drawable.wallpaper)
            menuImage.add(R.drawable.ic_baseline_favorite_24)
            val dashBoardAdapter = DashBoardAdapter(mContext, menuName, menuImage)
            // Two columns, so the four tiles form a two-by-two grid.
            recyclerView.layoutManager = GridLayoutManager(this, 2)
            recyclerView.adapter = dashBoardAdapter
            banner = util.ironBanner(this)
            adsrecyclerView = findViewById<RecyclerView>(R.id.ads_app_rcview)
            setAdsAdapter()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setAdsAdapter() {
        // The database read runs on the IO dispatcher inside lifecycleScope, so it is cancelled
        // with the activity; view changes are posted back with runOnUiThread because views may
        // only be changed on the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                arr_reflist = DBOperation.getRefData()
                runOnUiThread {
                    // An empty list hides the whole adslayout section rather than showing an empty
                    // list.
                    if (arr_reflist.isNotEmpty()) {
                        findViewById<View>(R.id.adslayout).visibility = View.VISIBLE
                        // Each call builds a fresh adapter over the newly read list instead of
                        // updating the existing one.
                        adsrecyclerView.adapter = AdsAppsAdapter(mContext, arr_reflist)
                    } else {
                        findViewById<View>(R.id.adslayout).visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
    override fun onDestroy() {
        try {
            super.onDestroy()
            util.destroy(banner)
        } catch (e: Exception) {
        }
    }

    // navigation
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        try {
            // The first three drawer items reuse onItemclick positions 0 to 2; any other id does
            // nothing, but the drawer still closes and true is returned.
            when (item.itemId) {
                R.id.nav_ring -> onItemclick(0)
                R.id.nav_editor -> onItemclick(1)
                R.id.nav_gallery -> onItemclick(2)
                R.id.nav_share -> shareApp()
                R.id.nav_more -> {
                    moreApp()
                }
                R.id.nav_send -> {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://apps.example/policy/privacy_policy_hbr.html")
                        )
                    )
                }
                R.id.nav_down -> {
                    downloadlist()
                }
                else -> {
                }
            }
            val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
            drawer.closeDrawer(GravityCompat.START)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when something in the try block threw.
        return false
    }

    private fun rateApp(isbackpressed: Boolean) {
        try {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage("Please, Rate and Review " + getString(R.string.app_name) + " app at PlayStore")
                .setPositiveButton("RATE & REVIEW") { dialogInterface, i ->
                    mContext!!.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)
                        )
                    )
                }.setNegativeButton("LATER",
                    DialogInterface.OnClickListener { dialogInterface, i -> if (isbackpressed) finish() })
                .setIcon(R.mipmap.ic_launcher)
                .create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun downloadlist() {
        try {
            startActivity(Intent(this, DownloadListActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun shareApp() {
        try {
            // Plain-text share whose subject is the app name, sent through a chooser so the user
            // picks the target app.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name))
            // trim drops the raw string's surrounding line breaks and indentation, so the text is the
            // recommendation line, a blank line, then the store link.
            val shareMessage = """
                ${"Let me recommend you this application\n\n"}https://play.google.com/store/apps/details?id=com.branorex.bollywood.ringtones.songnew
                """.trim()
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            startActivity(Intent.createChooser(shareIntent, "choose one"))
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the store's developer page; if no app can handle the link, the resulting exception is
     * ignored.
     */
    private fun moreApp() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")
                )
            )
        } catch (ignored: Exception) {
        }
    }

    /**
     * Positions 0 and 3 both open RingListActivity, 0 with fromactivity "main" and 3 with isFav
     * true; position 4 opens the store page, and any other value does nothing.
     */
    fun onItemclick(position: Int) {
        try {
            when (position) {
                0 -> {
                    startActivity(
                        Intent(this, RingListActivity::class.java).putExtra(
                            "fromactivity",
                            "main"
                        )
                    )
                }
                1 -> {
                    startActivity(Intent(this, SelectImageActivity::class.java))
                }
                2 -> {
                    startActivity(
                        Intent(this, GalleryActivity::class.java).putExtra(
                            "fromactivity",
                            "gallery"
                        )
                    )
                }
                3 -> {
                    startActivity(Intent(this, RingListActivity::class.java).putExtra("isFav", true))
                }
                4 -> {
                    moreApp()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Back first closes an open drawer, and only leaves through the default handling when the
     * drawer is already closed.
     */
    override fun onBackPressed() {
        try {
            val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START)
            } else
                super.onBackPressed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //..................set Ad App api implementation......................//
    private fun UploadRefAppData(refData: List<SendRefData>?) {
        try {
            // The request body uses indexed keys. For two entries with ids 7 and 9 and counts 3
            // and 1, params gets data[0][id]=7, data[0][vcount]="3", data[1][id]=9,
            // data[1][vcount]="1".
            val params = HashMap<String, Any?>()
            var i = 0
            // A null list adds no data keys; the request is still sent with just the fixed pairs
            // added below.
            refData?.forEach {
                params["data[" + i + "][id]"] = it.id
                params["data[" + i + "][vcount]"] = it.vcount.toString()
                i++
            }
            params[App.mInstance?.stringFromJNIeobj3().toString()] = App.mInstance?.stringFromJNIeobj11().toString()
            params[App.mInstance?.stringFromJNIeobj5().toString()] = App.mInstance?.stringFromJNIeobj12().toString()

            val apiService: APIInterface? = APIClient.getClient().create(APIInterface::class.java)
            if (apiService != null) {
                val application_id=App.mInstance?.stringFromJNIeobj8().toString().trim()
                val authentication_key=App.mInstance?.stringFromJNIeobj9().toString().trim()
                // Headers are built from the two trimmed values returned by App.mInstance.
                val headers = util.AddAppHeader(
                    util.setHeaders(
                        application_id,
                        authentication_key
                    )
                )
                // The endpoint argument also comes from App.mInstance, trimmed like the header
                // values.
                val call: Call<RefData>? = apiService.getreflistData(
                    headers,App.mInstance?.stringFromJNIeobj15().toString().trim(), params
                )
                call?.enqueue(object : Callback<RefData> {
                    override fun onResponse(call: Call<RefData>, response: Response<RefData>) {
                        // The stored list is cleared on every response, successful or not, before
                        // the body is checked; the Job is kept so the save below can wait for it.
                        val deleted = lifecycleScope.launch(Dispatchers.IO) {
                            DBOperation.deleteRefData()
                        }
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                response.body()?.data?.let {
                                    // Save, then setAdsAdapter reads the table again, so the
                                    // section shows the list just stored.
                                    lifecycleScope.launch(Dispatchers.IO) {
                                        // The new list is stored only after the clear has run.
                                        deleted.join()
                                        DBOperation.saveRefData(it)
                                        setAdsAdapter()
                                    }
                                }
                            }
                            // The date is stored for any successful response, even one with no
                            // body, so later resumes on the same date skip the request unless
                            // pending entries exist.
                            SP.get(this@MainActivity)!!.saveRefApiCallDate(
                                this@MainActivity,
                                util.getcurrentDate()
                            )
                        }
                    }

                    override fun onFailure(call: Call<RefData>, t: Throwable) {
                        // A failed call also clears the stored list, but the section is not
                        // refreshed here; it keeps its current contents until setAdsAdapter runs
                        // again.
                        lifecycleScope.launch(Dispatchers.IO) {
                            DBOperation.deleteRefData()
                        }
                        call.cancel()
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //.................call reflistAPI .......................//
    override fun onResume() {
        super.onResume()
        try {
            // Both database reads run on the IO dispatcher.
            lifecycleScope.launch(Dispatchers.IO) {
                val refDatalist = DBOperation.getSendRefData()
                // Pending SendRefData entries are sent whatever the saved date is.
                if (refDatalist != null && refDatalist.isNotEmpty()) {
                    UploadRefAppData(refDatalist)
                } else {
                    // If no date has been saved yet, the nullable comparison is false, so the
                    // first resume on a new date, or ever, fetches the list from the server.
                    if (SP.get(this@MainActivity)?.getlastRefApicallDate(this@MainActivity).equals(util.getcurrentDate())) {
                        setAdsAdapter()
                    } else {
                        // Here the list is null or empty, so the request carries no data entries
                        // and only fetches a new list.
                        UploadRefAppData(refDatalist)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The click is recorded through DBOperation.addRefCount before the app's link is opened, so it
     * stays recorded even if opening the link fails.
     */
    fun onAdsItemclick(data: RData) {
        try {
            DBOperation.addRefCount(this, data)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.appurl)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
