/*
 * Drives RingToneActivity through its download, set-as and share menus under Robolectric. Each
 * test serves one ring's audio from a local HTTP server and opens the activity for that ring. It
 * then checks the stored bytes, the counters in the ring database and the toasts and intents that
 * follow. setUp clears the app's singletons, stores the ring with its server URL and grants
 * storage before any activity opens, so every test starts from the same database row.
 */
package com.branorex.bollywood.ringtones.songnew

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branorex.bollywood.ringtones.songnew.activity.RingToneActivity
import com.branorex.bollywood.ringtones.songnew.database.AppDatabase
import com.branorex.bollywood.ringtones.songnew.database.DBOperation
import com.branorex.bollywood.ringtones.songnew.util.SP
import com.branorex.bollywood.ringtones.songnew.util.util
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class SetAsToneTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * 5000 bytes whose values cycle through 0 to 250, so a truncated or shifted copy fails the
     * byte-by-byte comparisons.
     */
    private val tone = ByteArray(5000) { (it % 251).toByte() }
    /**
     * Port 0 lets the system pick a free loopback port; the URLs read the port back from
     * server.address once the server has started.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    /**
     * ring() gives this entry a download count of "10" and a favourite count of "20", which the
     * counter checks build on.
     */
    private val rings = arrayListOf(ring("1", "One", "1"))

    @Before
    fun setUp() {
        // Must run before anything touches the database, or the row saved below would go to the
        // previous test's instance.
        freshApp()
        server.createContext("/tone.mp3") { ex -> ex.sendResponseHeaders(200, tone.size.toLong()); ex.responseBody.use { it.write(tone) } }
        server.start()
        rings[0].ringurl = "http://127.0.0.1:${server.address.port}/tone.mp3"
        // Seeds the database row that stored() reads, so every counter starts at zero.
        runBlocking { DBOperation.saveRings(rings) }
        File(SP.getFilePATH(app), "1").writeText("cached")
        // Every media file reports a 1000 ms duration and no preparation delay, so playback set up
        // by the activity completes under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Stops the server at once (no grace delay) so the next test's server gets a fresh port.
     */
    @After
    fun tearDown() = server.stop(0)

    private fun open() = Robolectric.buildActivity(RingToneActivity::class.java,
        Intent().putExtra("ringid", "1").putExtra("list", rings)).setup()

    /** The bytes that the app wrote through MediaStore (Robolectric's media provider) under [uri]. */
    private fun written(uri: Uri?) = app.contentResolver.openInputStream(uri!!)!!.use { it.readBytes() }

    /**
     * Reads the row back from the database on each call, so waitUntil sees counters written by the
     * app's background work.
     */
    private fun stored() = runBlocking { AppDatabase.database!!.ringDao().getRing("1") }

    /** The download button, then the dialog's watch button. */
    private fun watchAndDownload(activity: RingToneActivity) {
        activity.findViewById<View>(R.id.ivdownload).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.watch).performClick()
    }

    @Test
    fun downloadSavesServedToneOnceAndCountsIt() {
        val activity = open().get()
        val saved = File(util.downloadMusicPath(activity), "One.mp3")
        activity.findViewById<View>(R.id.ivdownload).performClick()
        // Cancelling the dialog must close it and must not start a download.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(saved.exists())

        watchAndDownload(activity)
        // The label shows the ring's starting count of "10" plus this one download, giving "11".
        waitUntil { stored().a_download == 1 && activity.findViewById<TextView>(R.id.download_cnt).text == "11" }
        assertArrayEquals(tone, saved.readBytes())
        assertEquals("Download successfully at :" + util.downloadMusicPath(activity), ShadowToast.getTextOfLatestToast())

        // A second download while a file of that name exists leaves the old content in place but
        // still raises the counter to 2.
        saved.writeText("kept")
        watchAndDownload(activity)
        waitUntil { stored().a_download == 2 }
        assertEquals("kept", saved.readText())
    }

    @Test
    fun setAsEachTypeWritesThroughMediaStoreAndSetsItsDefault() {
        val activity = open().get()
        // The list order matches the dialog rows checked below, so the index pos is also the row
        // to click.
        val cases = listOf(RingtoneManager.TYPE_RINGTONE to { stored().a_settone }, RingtoneManager.TYPE_ALARM to { stored().a_alarm },
            RingtoneManager.TYPE_NOTIFICATION to { stored().a_notification })
        cases.forEachIndexed { pos, (type, count) ->
            shadowOf(activity).clickMenuItem(R.id.action_settings)
            // rowNames both checks the labels and lays the list out; until it has run, getChildAt
            // finds no rows.
            val grid = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerview)
            assertEquals(listOf("Ringtone", "Alarm", "Notification", "Share"), rowNames(grid))
            grid.getChildAt(pos).performClick()
            waitUntil { count() == 1 }
            // The system default for this type must point at a MediaStore entry holding exactly
            // the served bytes.
            assertArrayEquals(tone, written(RingtoneManager.getActualDefaultRingtoneUri(activity, type)))
        }
    }

    @Test
    fun shareWritesToneAndStartsChooserWithIt() {
        val activity = open().get()
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        val grid = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerview)
        // Called only to lay the rows out, so that row 3 (Share) exists to be clicked.
        rowNames(grid)
        grid.getChildAt(3).performClick()
        waitUntil { stored().a_share == 1 }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent, whose stream extra is the MediaStore URI the tone
        // was written to.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(tone, written(share.getParcelableExtra(Intent.EXTRA_STREAM)))
    }

    @Test
    fun missingPermissionsAreAskedForAndTheStepGoesOn() {
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE)
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // With write-settings denied, the activity has to send the user to the system settings
        // screen after storage is granted.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val controller = open()
        val activity = controller.get()
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        grantAskedStorage(activity)
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // Pausing and resuming makes the activity check the permission again, and once it is
        // allowed the set-as dialog opens.
        controller.pause().resume()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.recyclerview) != null }

        // Storage is denied again so that the download path also has to ask for it before saving.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE)
        watchAndDownload(activity)
        grantAskedStorage(activity)
        waitUntil { stored().a_download == 1 }
        assertArrayEquals(tone, File(util.downloadMusicPath(activity), "One.mp3").readBytes())
    }

    private fun grantAskedStorage(activity: RingToneActivity) {
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // The shadow does not deliver a result to the activity, so the grant is passed to the
        // activity's callback by hand.
        activity.onRequestPermissionsResult(asked.requestCode, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
    }

    @Test
    fun droppedDownloadLeavesNoFileAndIsNotCounted() {
        server.createContext("/drop.mp3") { ex ->
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.write(tone, 0, 1000)
            ex.responseBody.flush()
            throw IOException("connection dropped")
        }
        rings[0].ringurl = "http://127.0.0.1:${server.address.port}/drop.mp3"
        val activity = open().get()
        watchAndDownload(activity)
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast())
        assertFalse(File(util.downloadMusicPath(activity), "One.mp3").exists())
        // The failed download must leave both the file and the counter untouched.
        assertEquals(0, stored().a_download)
    }
}
