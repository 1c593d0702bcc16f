package com.branorex.bollywood.ringtones.songnew

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.branorex.bollywood.ringtones.songnew.activity.App
import com.branorex.bollywood.ringtones.songnew.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = freshApp()

    @Test
    fun launcherStartsAppAndShowsDashboard() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertEquals("Bollywood Ringtones", activity.findViewById<Toolbar>(R.id.toolbar).title)
        val tiles = activity.findViewById<RecyclerView>(R.id.recyclerview_dashboard)
        assertEquals(listOf("Ringtones", "Photo Editor", "Wallpapers", "Favourites"),
            (0 until tiles.childCount).map { tiles.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() })
    }
}
