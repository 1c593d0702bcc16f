package com.branorex.bollywood.ringtones.songnew

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's start command: launches the manifest's launcher activity as Android would, and prints
 * what its screen shows. Not one of the tests (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(android.app.Activity::class.java), intent).setup().get()
        waitUntil { true }
        val tiles = activity.findViewById<RecyclerView>(R.id.recyclerview_dashboard)
        println("Started ${app.javaClass.simpleName} / ${activity.javaClass.simpleName}")
        println("Toolbar: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
        rowNames(tiles).forEachIndexed { i, name -> println("Tile ${i + 1}: $name") }
        println("Our apps section: " + if (activity.findViewById<View>(R.id.adslayout).visibility == View.VISIBLE) "shown" else "hidden (no stored apps)")
        println("Drawer toggle: " + if ((activity.findViewById<Toolbar>(R.id.toolbar)).navigationIcon != null) "shown" else "missing")
    }
}
