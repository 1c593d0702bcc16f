/*
 * Robolectric tests of three screens. The downloads list reads files in the app's external
 * Download Music folder. The wallpaper grid shows images saved through SP. The picker screen
 * copies a chosen image. Each test prepares the files, preferences or content the screen reads
 * before starting it, then checks the rows, the view visibility and what was written to disk.
 */
package com.branorex.bollywood.ringtones.songnew

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.branorex.bollywood.ringtones.songnew.activity.DownloadListActivity
import com.branorex.bollywood.ringtones.songnew.activity.GalleryActivity
import com.branorex.bollywood.ringtones.songnew.activity.SelectImageActivity
import com.branorex.bollywood.ringtones.songnew.model.Data
import com.branorex.bollywood.ringtones.songnew.util.SP
import com.branorex.bollywood.ringtones.songnew.util.util
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshApp()

    @Test
    fun downloadsListFilesAndDeleteRemovesThemUntilNoRecords() {
        // The folder DownloadListActivity lists. Its files are created before the activity starts.
        val folder = File(app.getExternalFilesDir(null), "Download Music").apply { mkdirs() }
        File(folder, "One.mp3").writeText("1")
        File(folder, "Two.mp3").writeText("2")
        val activity = Robolectric.buildActivity(DownloadListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        val names = rowNames(list)
        // Sorted because the order in which a folder lists its files is not fixed.
        assertEquals(listOf("One.mp3", "Two.mp3"), names.sorted())

        // Finds One.mp3's row by its index among the visible rows and clicks that row's delete
        // icon.
        list.getChildAt(names.indexOf("One.mp3")).findViewById<View>(R.id.delete).performClick()
        waitUntil { !File(folder, "One.mp3").exists() }
        // Only Two.mp3 remains, now as row 0.
        assertEquals(listOf("Two.mp3"), rowNames(list))
        list.getChildAt(0).findViewById<View>(R.id.delete).performClick()
        // Deleting the last file shows the no-records text and hides the list.
        waitUntil { activity.findViewById<TextView>(R.id.tv_norecords).visibility == View.VISIBLE }
        assertEquals(0, folder.listFiles()!!.size)
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun wallpapersShowTheStoredImagesElseNoRecords() {
        // The image call date is set to today before either gallery screen opens.
        SP.get(app)!!.saveApiCallDateImg(app, util.getcurrentDate())
        val wallpapers = Intent().putExtra("fromactivity", "gallery")
        val empty = Robolectric.buildActivity(GalleryActivity::class.java, wallpapers).setup().get()
        // With no saved images, the no-records text is shown.
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.tv_norecords).visibility)

        // Two images are saved through SP. The files need not exist, since only the number of
        // cells is checked.
        SP.get(app)!!.saveImg(app, listOf(Data("1", File(app.filesDir, "a.png").path, "1"), Data("2", File(app.filesDir, "b.png").path, "2")))
        val activity = Robolectric.buildActivity(GalleryActivity::class.java, wallpapers).setup().get()
        assertEquals("Wallpapers", activity.findViewById<Toolbar>(R.id.toolbar).title)
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerview)
        assertEquals(View.VISIBLE, grid.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_norecords).visibility)
        // One cell per saved image.
        assertEquals(2, grid.adapter!!.itemCount)
    }

    @Test
    fun pickedImageIsShownAndSavedCancelSavesNothing() {
        // The bytes of a 4×4 PNG, so the saved copy can be compared byte for byte.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val photo = Uri.parse("content://photos/1")
        // The content resolver serves those bytes for the photo URI.
        shadowOf(app.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(png) }

        val activity = Robolectric.buildActivity(SelectImageActivity::class.java).setup().get()
        // The picker request that onCreate started.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        // RESULT_OK with the photo URI drives onActivityResult down its show-and-copy path.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        assertTrue(activity.findViewById<ImageView>(R.id.img).drawable != null)
        // The folder must hold exactly one file, the copy.
        val saved = File(util.saveImagePath(activity)).listFiles()!!.single()
        assertArrayEquals(png, saved.readBytes())
        // The toast shows the saved file's full path.
        assertEquals("Image saved at :" + saved.path, ShadowToast.getTextOfLatestToast())

        val cancelled = Robolectric.buildActivity(SelectImageActivity::class.java).setup().get()
        // A cancelled pick that carries no data.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // The folder still holds only the first copy, and the cancelled screen is finishing.
        assertEquals(1, File(util.saveImagePath(activity)).listFiles()!!.size)
        assertTrue(cancelled.isFinishing)
    }
}
