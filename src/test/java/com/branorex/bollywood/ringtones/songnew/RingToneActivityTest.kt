/*
 * Robolectric tests of the player screen. setUp gives every MediaPlayer shadow a 125900 ms length
 * and collects each shadow as it is created. It also stores two rings and writes a small file
 * named by each ring id under SP.getFilePATH, so the screen plays from a local file. Each test
 * opens the screen for a ring id and drives play, pause, seeking, next and previous, the full-view
 * counter or the favourite toggle. It then reads the labels, icons and stored counts.
 */
package com.branorex.bollywood.ringtones.songnew

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.branorex.bollywood.ringtones.songnew.activity.RingToneActivity
import com.branorex.bollywood.ringtones.songnew.database.AppDatabase
import com.branorex.bollywood.ringtones.songnew.database.DBOperation
import com.branorex.bollywood.ringtones.songnew.model.FavouriteVo
import com.branorex.bollywood.ringtones.songnew.util.SP
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RingToneActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Sent as the list extra and stored in the database. The same instances are used every time.
     */
    private val rings = arrayListOf(ring("1", "One", "1"), ring("2", "Two", "2"))
    /**
     * Filled by the create listener. Tests that call single() expect exactly one player per opened
     * screen.
     */
    private val players = ArrayList<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        freshApp()
        // 125900 ms is 2 min 5.9 s, which the screen shows as 2:05, so the duration label drops
        // the extra 0.9 s.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(125900, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        runBlocking { DBOperation.saveRings(rings) }
        // Gives each ring a cached file named by its id.
        for (r in rings) File(SP.getFilePATH(app), r.id).writeText("audio " + r.id)
    }

    /**
     * Always opens at pos 0 with isFav false, whatever ringid is passed.
     */
    private fun open(ringid: String): RingToneActivity = Robolectric.buildActivity(RingToneActivity::class.java,
        Intent().putExtra("ringid", ringid).putExtra("pos", 0).putExtra("list", rings).putExtra("isFav", false)).setup().get()

    private fun RingToneActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Returns the drawable resource the icon was made from, so play, pause and favourite states
     * are compared by resource id.
     */
    private fun RingToneActivity.icon(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
    /**
     * Reads the ring row straight from the database to check its counters.
     */
    private fun stored(id: String) = runBlocking { AppDatabase.database!!.ringDao().getRing(id) }

    @Test
    fun playsChosenTrackPausesSeeksAndMovesWithinList() {
        val activity = open("2")
        val player = players.single()
        assertEquals("Two", activity.text(R.id.lbl_count))
        assertEquals("10", activity.text(R.id.download_cnt))
        assertEquals("20", activity.text(R.id.fav_cnt))
        // Opening starts playback at once, before the prepared listener fires.
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        assertEquals(DataSource.toDataSource(File(SP.getFilePATH(app), "2").path), player.dataSource)
        assertEquals(R.drawable.ic_pause, activity.icon(R.id.btn_play))
        // Opening ring 2 adds one view to its stored count.
        waitUntil { stored("2").a_view == 1 }

        player.invokePreparedListener()
        // Three seconds of main-looper time after prepare move the elapsed label to 0:03, so the
        // label is refreshed by work posted on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("0:03", activity.text(R.id.tv_pass))
        assertEquals("2:05", activity.text(R.id.tv_duration))
        // Progress 65 with fromUser true seeks to 65 s, so progress units are seconds: 65 × 1000
        // gives 65000 ms.
        activity.onProgressChanged(activity.findViewById(R.id.seekbar), 65, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(65000, player.currentPositionRaw)

        activity.findViewById<View>(R.id.btn_play).performClick()
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.state)
        assertEquals(R.drawable.ic_play, activity.icon(R.id.btn_play))
        activity.findViewById<View>(R.id.btn_play).performClick()
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)

        // Ring 2 is last in the list, so next leaves the screen on Two. Prev then goes to One, and
        // prev again at the first ring stays there.
        activity.findViewById<View>(R.id.btn_next).performClick()
        assertEquals("Two", activity.text(R.id.lbl_count))
        activity.findViewById<View>(R.id.btn_prev).performClick()
        assertEquals("One", activity.text(R.id.lbl_count))
        // Moving to another ring reuses the same player with the new ring's file.
        assertEquals(DataSource.toDataSource(File(SP.getFilePATH(app), "1").path), player.dataSource)
        activity.findViewById<View>(R.id.btn_prev).performClick()
        assertEquals("One", activity.text(R.id.lbl_count))
    }

    @Test
    fun reachingTheEndStoresFullView() {
        val activity = open("1")
        players.single().invokePreparedListener()
        // 125 is the last whole second of the 125.9 s track.
        activity.onProgressChanged(activity.findViewById(R.id.seekbar), 125, true)
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.btn_play).performClick()
        // Just after the play click, no full view is stored yet. It appears only after one more
        // second of looper time.
        assertEquals(0, stored("1").a_fullview)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil { stored("1").a_fullview > 0 }
    }

    @Test
    fun favouriteToggleAddsAndRemovesWithCount() {
        val activity = open("1")
        // Ring 1 starts as not a favourite, with the border icon.
        waitUntil { activity.icon(R.id.ivfavorite) == R.drawable.ic_baseline_favorite_border_24 }
        activity.findViewById<View>(R.id.ivfavorite).performClick()
        // Adding raises the shown count from 20 to 21 and fills the heart.
        waitUntil { activity.text(R.id.fav_cnt) == "21" && activity.icon(R.id.ivfavorite) == R.drawable.ic_baseline_favorite_24 }
        assertEquals(1, stored("1").a_favourite)
        assertEquals(listOf("1"), runBlocking { DBOperation.getFavourites() }.map { it.id })
        // A second screen for the same ring reads the favourite state from the database.
        val reopened = open("1")
        waitUntil { reopened.icon(R.id.ivfavorite) == R.drawable.ic_baseline_favorite_24 }

        activity.findViewById<View>(R.id.ivfavorite).performClick()
        // Removing brings the count back to 20 and the stored a_favourite back to 0.
        waitUntil { activity.text(R.id.fav_cnt) == "20" && activity.icon(R.id.ivfavorite) == R.drawable.ic_baseline_favorite_border_24 }
        assertEquals(0, stored("1").a_favourite)
        assertEquals(0, runBlocking { DBOperation.getFavourites() }.size)
    }

    @Test
    fun removingFavouriteNeverTakesCountBelowZero() {
        // Ring 2 is a favourite while its stored a_favourite is 0, so removing it must stop at 0
        // rather than reach -1.
        runBlocking { AppDatabase.database!!.favDao().insert(FavouriteVo("2")) }
        val activity = open("2")
        activity.findViewById<View>(R.id.ivfavorite).performClick()
        waitUntil { runBlocking { DBOperation.getFavourites() }.isEmpty() && activity.icon(R.id.ivfavorite) == R.drawable.ic_baseline_favorite_border_24 }
        assertEquals(0, stored("2").a_favourite)
        // The label stays at 20, its value before the removal.
        assertEquals("20", activity.text(R.id.fav_cnt))
    }

    @Test
    fun trackWithoutCachedFileStopsAtHiddenServerAddress() {
        // With ring 1's file gone, the screen cannot play it from local storage.
        File(SP.getFilePATH(app), "1").delete()
        val activity = Robolectric.buildActivity(RingToneActivity::class.java,
            Intent().putExtra("ringid", "1").putExtra("list", rings)).create().get()
        // The progress bar is hidden, the screen stays open and the player never leaves IDLE.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.apiprogressbar).visibility)
        assertFalse(activity.isFinishing)
        assertEquals(ShadowMediaPlayer.State.IDLE, players.single().state)
    }
}
