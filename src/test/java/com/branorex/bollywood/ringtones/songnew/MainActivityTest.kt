/*
 * Robolectric tests of the launcher screen. Each test starts MainActivity from the package's
 * launch intent and checks one area: the dashboard tiles and drawer entries, the share, store and
 * policy intents, the "our apps" list loaded from the database, or the no-connection dialog that
 * RingListActivity shows. freshApp runs before each test. Started activities are read back one at
 * a time through nextStarted, in launch order.
 */
package com.branorex.bollywood.ringtones.songnew

import android.app.ProgressDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.branorex.bollywood.ringtones.songnew.activity.App
import com.branorex.bollywood.ringtones.songnew.activity.DownloadListActivity
import com.branorex.bollywood.ringtones.songnew.activity.GalleryActivity
import com.branorex.bollywood.ringtones.songnew.activity.MainActivity
import com.branorex.bollywood.ringtones.songnew.activity.RingListActivity
import com.branorex.bollywood.ringtones.songnew.activity.SelectImageActivity
import com.branorex.bollywood.ringtones.songnew.database.AppDatabase
import com.branorex.bollywood.ringtones.songnew.database.DBOperation
import com.branorex.bollywood.ringtones.songnew.model.RData
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The application Robolectric builds from the manifest. The first test checks that it is App.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshApp()

    /**
     * Starts through the launch intent, so the activity gets the intent Android would give it.
     * setup drives it through create, start, resume and layout.
     */
    private fun start(): MainActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    }

    /**
     * Pops the next intent this activity started. Each call consumes one, so the checks must
     * follow the order of the clicks.
     */
    private fun MainActivity.nextStarted() = shadowOf(this).nextStartedActivity

    @Test
    fun launcherStartsAppAndShowsDashboard() {
        assertTrue(app is App)
        val activity = start()
        assertEquals("Bollywood Ringtones", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("Ringtones", "Photo Editor", "Wallpapers", "Favourites"), rowNames(activity.findViewById(R.id.recyclerview_dashboard)))
        // waitUntil runs before the ads layout is read. With no stored apps, that layout must be
        // GONE.
        waitUntil { true }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.adslayout).visibility)
    }

    @Test
    fun tilesAndDrawerOpenTheirScreensAndBackClosesDrawerFirst() {
        val activity = start()
        val tiles = activity.findViewById<RecyclerView>(R.id.recyclerview_dashboard)
        // The result is unused. The call comes before getChildAt reads the tiles' child views.
        rowNames(tiles)
        // The expected screen for each tile index. Favourites opens the same RingListActivity as
        // Ringtones; the isFav extra tells them apart.
        val screens = listOf(RingListActivity::class.java, SelectImageActivity::class.java, GalleryActivity::class.java, RingListActivity::class.java)
        for (i in 0..3) {
            tiles.getChildAt(i).performClick()
            val started = activity.nextStarted()
            assertEquals(screens[i].name, started.component!!.className)
            // The Wallpapers tile also marks its intent with fromactivity set to gallery.
            if (i == 2) assertEquals("gallery", started.getStringExtra("fromactivity"))
            // isFav is true only for the fourth tile. Other tiles either send false or leave it
            // out, and both read as false here.
            assertEquals(i == 3, started.getBooleanExtra("isFav", false))
        }
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val items = listOf(R.id.nav_ring, R.id.nav_editor, R.id.nav_gallery, R.id.nav_down)
        // The first three drawer items match the first three tiles. The fourth opens
        // DownloadListActivity instead.
        for ((item, screen) in items.zip(screens.take(3) + DownloadListActivity::class.java)) {
            menu.performIdentifierAction(item, 0)
            assertEquals(screen.name, activity.nextStarted().component!!.className)
        }

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false)
        var closing = false
        // Records whether the drawer started settling, that is, began to close, after back is
        // pressed. Once set, the flag stays true.
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                closing = closing || newState == DrawerLayout.STATE_SETTLING
            }
        })
        activity.onBackPressed()
        // Back must start closing the open drawer and must not finish the activity.
        assertTrue(closing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun shareMoreAppsAndPrivacyPolicyStartTheirIntents() {
        val activity = start()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        menu.performIdentifierAction(R.id.nav_share, 0)
        val chooser = activity.nextStarted()
        // Share goes through a chooser that wraps the SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is a fixed sentence, a blank line, then the store page for this package
        // id.
        assertEquals("Let me recommend you this application\n\nhttps://play.google.com/store/apps/details?id=com.branorex.bollywood.ringtones.songnew",
            share.getStringExtra(Intent.EXTRA_TEXT))
        menu.performIdentifierAction(R.id.nav_more, 0)
        // More apps opens the developer's store page as the intent's data.
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"), activity.nextStarted().data)
        menu.performIdentifierAction(R.id.nav_send, 0)
        val policy = activity.nextStarted()
        // Privacy policy is a plain VIEW of the policy page.
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertEquals(Uri.parse("https://apps.example/policy/privacy_policy_hbr.html"), policy.data)
    }

    @Test
    fun ourAppsShowByVisitsAndAClickCountsAndOpensTheApp() {
        runBlocking {
            // Two stored apps with vcount 1 and 5. They are saved before the activity starts, so
            // its first load sees them.
            DBOperation.saveRefData(listOf(RData("a", "Alpha", "logo-a", "https://apps.example/a", 1), RData("b", "Beta", "logo-b", "https://apps.example/b", 5)))
        }
        val activity = start()
        waitUntil { activity.findViewById<View>(R.id.adslayout).visibility == View.VISIBLE }
        val apps = activity.findViewById<RecyclerView>(R.id.ads_app_rcview)
        // The higher vcount comes first: Beta (5) before Alpha (1).
        assertEquals(listOf("Beta", "Alpha"), rowNames(apps))
        // Child 1 is Alpha, so Alpha's link becomes the started intent's data.
        apps.getChildAt(1).performClick()
        assertEquals(Uri.parse("https://apps.example/a"), activity.nextStarted().data)
        // The click raises Alpha's vcount from 1 to 2. The stored row is awaited because the
        // update does not finish inside the click.
        waitUntil { runBlocking { AppDatabase.database!!.ringDao().getRefData("a") }?.vcount == 2 }
        // Only Alpha changes. Sorted by id, a goes from 1 to 2 and b stays at 5.
        assertEquals(listOf("a" to 2, "b" to 5), runBlocking { DBOperation.getSendRefData() }!!.map { it.id to it.vcount }.sortedBy { it.first })
    }

    @Test
    fun noConnectionShowsDialogWhoseOkRestartsMain() {
        // No active network, so the list screen takes its offline path.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(RingListActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Exactly one progress dialog was shown, and it is no longer showing when the alert is up.
        assertFalse(ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().single().isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the main looper, so work queued by the OK click finishes before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // Both flags are set, so the restart clears the task and MainActivity begins a new one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
    }
}
