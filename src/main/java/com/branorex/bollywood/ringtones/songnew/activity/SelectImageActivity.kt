/*
 * Lets the user pick one image, shows it and copies its bytes into a new file in the folder that
 * util.saveImagePath returns. On a first start, onCreate builds the toolbar, looks up img and then
 * launches the ACTION_GET_CONTENT picker under PICK_IMAGE. The answer arrives in onActivityResult,
 * which either finishes the screen or shows the image and copies it. img is the only state shared
 * between the two callbacks.
 */
package com.branorex.bollywood.ringtones.songnew.activity

import android.content.Intent
import android.os.Bundle
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.branorex.bollywood.ringtones.songnew.R
import com.branorex.bollywood.ringtones.songnew.util.util

import java.io.File
import java.io.FileOutputStream

/**
 * The photo editor tile: the user picks an image with the system picker, sees it, and a copy is saved
 * under util.saveImagePath. Cancelling the picker saves nothing and closes the screen.
 */
class SelectImageActivity : AppCompatActivity() {
    private lateinit var img: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.activity_select_image)
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            // The title is the second entry of the menu_name array.
            toolbar.title = resources.getStringArray(R.array.menu_name)[1]
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            img = findViewById(R.id.img)
            // Only a fresh start opens the picker. After a recreation, savedInstanceState is
            // non-null and the earlier request's result still arrives, so opening the picker again
            // would start a second request.
            if (savedInstanceState == null) {
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Another request code, a cancel or a result with no URI closes the screen without writing
        // anything. data is nullable because a cancelled picker can return none.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || uri == null) {
            finish()
            return
        }
        try {
            img.setImageURI(uri)
            // mkdirs returns false when the folder already exists, so its result is not checked.
            val dir = File(util.saveImagePath(this))
            dir.mkdirs()
            // The extension comes from the content's MIME type, so image/png gives png. A type the
            // map cannot resolve falls back to jpg.
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: "jpg"
            // The file is named IMG_ plus the current millisecond count, then the extension, e.g.
            // IMG_<millis>.png.
            val file = File(dir, "IMG_" + System.currentTimeMillis() + "." + ext)
            // Both streams are closed by use even if the copy throws. The !! turns a null input
            // stream into an exception that the catch below handles.
            contentResolver.openInputStream(uri)!!.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
            Toast.makeText(this, "Image saved at :" + file.path, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The toolbar's up arrow behaves like the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        /**
         * This request code is matched in onActivityResult. It only needs to be unique among this
         * activity's requests.
         */
        private const val PICK_IMAGE = 7
    }
}
