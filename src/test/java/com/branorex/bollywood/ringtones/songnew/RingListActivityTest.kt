/*
 * Robolectric tests of the ring list. setUp stores three rings out of order and records today as
 * the last server call date. Each test then opens the screen with isFav set and waits until its
 * adapter exists and the latest dialog is closed. The tests cover row order, search, the extras
 * sent to the player screen, the favourites filter and the counters read back for the server.
 */
package com.branorex.bollywood.ringtones.songnew

import android.content.Intent
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.branorex.bollywood.ringtones.songnew.activity.RingListActivity
import com.branorex.bollywood.ringtones.songnew.activity.RingToneActivity
import com.branorex.bollywood.ringtones.songnew.database.AppDatabase
import com.branorex.bollywood.ringtones.songnew.database.DBOperation
import com.branorex.bollywood.ringtones.songnew.model.FavouriteVo
import com.branorex.bollywood.ringtones.songnew.util.SP
import com.branorex.bollywood.ringtones.songnew.util.util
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RingListActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        freshApp()
        // Inserted as ids 3, 1, 2. The screen shows them as 1, 2, 3.
        runBlocking { DBOperation.saveRings(listOf(ring("3", "Tum Hi Ho", "3"), ring("1", "Chaiyya Chaiyya", "1"), ring("2", "Kal Ho Naa Ho", "2"))) }
        // With today's date stored, the screen shows the stored rings. With an empty date, as in
        // the third test, it shows none.
        SP.get(app)!!.saveApiCallDate(app, util.getcurrentDate())
    }

    /**
     * Returns the activity together with its list, once the adapter is set and the latest dialog
     * is no longer showing.
     */
    private fun open(isFav: Boolean): Pair<RingListActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(RingListActivity::class.java, Intent().putExtra("isFav", isFav)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil { list.adapter != null && !ShadowDialog.getLatestDialog().isShowing }
        return activity to list
    }

    @Test
    fun listShowsStoredRingsInOrderSearchFiltersAndClickOpensPlayer() {
        val (activity, list) = open(false)
        assertEquals(listOf("Chaiyya Chaiyya", "Kal Ho Naa Ho", "Tum Hi Ho"), rowNames(list))

        val search = activity.findViewById<SearchView>(R.id.searchview)
        // Matching ignores case: HO finds Kal Ho Naa Ho and Tum Hi Ho but not Chaiyya Chaiyya.
        search.setQuery("HO", false)
        assertEquals(listOf("Kal Ho Naa Ho", "Tum Hi Ho"), rowNames(list))

        // The second visible row of the filtered list is Tum Hi Ho, id 3.
        list.getChildAt(1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(RingToneActivity::class.java.name, started.component!!.className)
        assertEquals("3", started.getStringExtra("ringid"))
        // pos is 1, the row's index among the two shown, while the list extra still carries all 3
        // rings.
        assertEquals(1, started.getIntExtra("pos", -1))
        assertEquals(3, (started.getSerializableExtra("list") as List<*>).size)
        assertFalse(started.getBooleanExtra("isFav", true))

        // Clearing the query brings back all three rows.
        search.setQuery("", false)
        assertEquals(3, rowNames(list).size)
    }

    @Test
    fun favouritesListShowsOnlyFavouriteRings() {
        // No favourites exist yet, so the favourites list is empty.
        assertEquals(0, open(true).second.adapter!!.itemCount)
        // Marking id 2 as a favourite, then reopening, shows only that ring.
        runBlocking { AppDatabase.database!!.favDao().insert(FavouriteVo("2")) }
        val (_, list) = open(true)
        assertEquals(listOf("Kal Ho Naa Ho"), rowNames(list))
    }

    @Test
    fun withoutTodaysDateServerCallStopsAndScreenStillComesUp() {
        // An empty call date replaces today's date.
        SP.get(app)!!.saveApiCallDate(app, "")
        val (activity, list) = open(false)
        // No rows are shown, yet the activity keeps running.
        assertEquals(0, list.adapter!!.itemCount)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun countersSentToServerComeFromTheirOwnColumns() {
        // Each counter gets a distinct value from 1 to 8, so a swapped column would show up in the
        // comparison below.
        val counted = ring("9", "Counted", "9").also {
            it.a_download = 1; it.a_favourite = 2; it.a_view = 3; it.a_fullview = 4
            it.a_settone = 5; it.a_notification = 6; it.a_alarm = 7; it.a_share = 8
        }
        runBlocking { DBOperation.saveRings(listOf(counted)) }
        // getSendData returns every stored ring; single picks the one with id 9.
        val sent = runBlocking { DBOperation.getSendData() }!!.single { it.id == "9" }
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 7, 8), with(sent) { listOf(a_download, a_favourite, a_view, a_fullview, a_settone, a_notification, a_alarm, a_share) })
    }
}
