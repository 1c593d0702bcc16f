package com.branorex.bollywood.ringtones.songnew

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branorex.bollywood.ringtones.songnew.database.AppDatabase
import com.branorex.bollywood.ringtones.songnew.model.Datum
import com.branorex.bollywood.ringtones.songnew.util.SP
import org.robolectric.Shadows.shadowOf

/** Clears the app's process-wide singletons, so that each test starts as a fresh install. */
fun freshApp() {
    val db = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (db.get(null) as AppDatabase?)?.close()
    db.set(null, null)
    for (name in listOf("sp", "mInstance")) SP::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
}

/** Runs the main looper until [done] holds, while the app's IO coroutines finish. */
fun waitUntil(done: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** Lays [list] out and reads the name of each row it shows. */
fun rowNames(list: RecyclerView): List<String> {
    list.measure(0, 0)
    list.layout(0, 0, 1000, 2000)
    return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
}

fun ring(id: String, name: String, sequence: String) = Datum().also {
    it.id = id
    it.name = name
    it.sequence = sequence
    it.download = "10"
    it.favourite = "20"
}
