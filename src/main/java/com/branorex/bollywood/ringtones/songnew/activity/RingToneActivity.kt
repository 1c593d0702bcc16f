/*
 * Plays a list of Datum tones passed in the launching intent, starting at the entry whose id
 * matches the "ringid" extra, and lets the user save, share or set the current tone. playSong
 * looks for a file named by the item's id under the SP.getFilePATH folder and plays it through
 * mplay, or fetches it with Retrofit in download() and plays it once it is written. A Handler
 * runnable ticks once a second to move the seek bar and the time labels. The download button, the
 * options menu and the set-as dialog lead, after storage-permission and write-settings checks, to
 * DownloadFileAsync, which streams the tone on a worker thread and then counts a download, shares
 * the tone, or hands it to saveas to become the ringtone, notification or alarm tone. currenttrack
 * selects the item for every one of these paths, and isdownloading keeps it fixed while a playback
 * download is in flight.
 */
package com.branorex.bollywood.ringtones.songnew.activity

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaPlayer.OnBufferingUpdateListener
import android.media.MediaPlayer.OnCompletionListener
import android.media.RingtoneManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.provider.MediaStore
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.OnClickListener
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.branorex.bollywood.ringtones.songnew.R
import com.branorex.bollywood.ringtones.songnew.adapter.SetMenuOptionAdapter
import com.branorex.bollywood.ringtones.songnew.api.APIClient
import com.branorex.bollywood.ringtones.songnew.api.APIInterface
import com.branorex.bollywood.ringtones.songnew.database.DBOperation
import com.branorex.bollywood.ringtones.songnew.model.Datum
import com.branorex.bollywood.ringtones.songnew.util.SP
import com.branorex.bollywood.ringtones.songnew.util.util
import com.ironsource.mediationsdk.IronSourceBannerLayout
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.util.ArrayList
import java.util.Arrays

/**
 * Implements the player, click and seek-bar listener interfaces itself, so setListener can
 * register this one object for every widget and for the MediaPlayer.
 */
class RingToneActivity : AppCompatActivity(), OnCompletionListener, OnBufferingUpdateListener, OnClickListener, OnSeekBarChangeListener {
    private lateinit var play: ImageView
    private lateinit var next: ImageView
    private lateinit var back: ImageView
    /**
     * Index into arr_songlist. Every per-track method reads arr_songlist[currenttrack], so
     * next/prev keep it between 0 and size - 1.
     */
    private var currenttrack = 0
    private lateinit var lblCount: TextView
    private var banner: IronSourceBannerLayout? = null
    private lateinit var img: ImageView
    private lateinit var ivdownload: ImageView
    /**
     * Local copy of the current track. playSong and the download callback set it, and mplay reads
     * its path.
     */
    var audiofile: File? = null
     var mContext: Context? = null
    private var setAsDialog: Dialog? = null
    /**
     * True from the moment download() starts until its callback or failure handler runs. Next/prev
     * are ignored while it is true, so the callback writes and plays the file for the same index
     * that started the download.
     */
    private var isdownloading = false
    private var isfav = false
     var arr_songlist = ArrayList<Datum>()
    /**
     * Set when the user is sent to the system write-settings screen. onResume checks it on return
     * and opens the set-as dialog if the permission was granted; setting() clears it.
     */
    private var isFromSetting = false
    private var mp: MediaPlayer? = null
    /**
     * Self-reposting tick built by initializeSeekBar. onBackPressed and onDestroy remove it from
     * mHandler.
     */
    private var mRunnable: Runnable? = null
    private var mHandler: Handler? = null
    private lateinit var fav_cnt: TextView
    private lateinit var download_cnt: TextView
    private lateinit var mPass: TextView
    private lateinit var mDuration: TextView
    private lateinit var seekbar: AppCompatSeekBar
    private lateinit var apiprogressbar: ProgressBar
    private lateinit var ivfavorite: ImageView
    private lateinit var manager: AudioManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ring)
        try {
            mContext = this
            // Finds the starting index by id. With no match currenttrack stays 0, and with
            // duplicate ids the last match wins.
            val ringid = intent.getStringExtra("ringid")
            // If the "list" extra is missing or has another type, this cast throws and the catch
            // at the end skips the rest of setup.
            arr_songlist = intent.getSerializableExtra("list") as ArrayList<Datum>
            var i = 0
            for (datum in arr_songlist) {
                if (ringid == datum.id) {
                    currenttrack = i
                }
                i++
            }
            // Installs a VM policy with no detections, which replaces whatever VM policy the
            // process had.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = getString(R.string.app_name)
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            play = findViewById(R.id.btn_play)
            img = findViewById(R.id.img)
            next = findViewById(R.id.btn_next)
            back = findViewById(R.id.btn_prev)
            apiprogressbar = findViewById(R.id.apiprogressbar)
            mDuration = findViewById(R.id.tv_duration)
            mPass = findViewById(R.id.tv_pass)
            manager = getSystemService(AUDIO_SERVICE) as AudioManager
            lblCount = findViewById(R.id.lbl_count)
            ivdownload = findViewById(R.id.ivdownload)
            ivfavorite = findViewById(R.id.ivfavorite)
            download_cnt = findViewById(R.id.download_cnt)
            fav_cnt = findViewById(R.id.fav_cnt)
            seekbar = findViewById(R.id.seekbar)
            isfav = intent.getBooleanExtra("isFav", false)
            // The player and the Handler must exist before setListener, which dereferences mp. All
            // the views used there are looked up above, because reading a lateinit field before
            // assignment throws.
            mp = MediaPlayer()
            mHandler = Handler()
            setListener()
            // Audio attributes are applied before any data source is set. Older versions use the
            // stream-type call instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mp!!.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build())
            } else {
                mp!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }
            // Stays visible until the prepared listener in mplay or a download callback hides it.
            apiprogressbar.visibility = View.VISIBLE
            playSong()
            banner = util.ironBanner(this@RingToneActivity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setListener() {
        mp!!.setOnBufferingUpdateListener(this)
        mp!!.setOnCompletionListener(this)
        play.setOnClickListener(this)
        back.setOnClickListener(this)
        next.setOnClickListener(this)
        ivdownload.setOnClickListener(this)
        ivfavorite.setOnClickListener(this)
        seekbar.setOnSeekBarChangeListener(this)
    }

    /**
     * Updates the elapsed and total labels. It is called from the seek-bar tick and once when the
     * player is prepared.
     */
    private fun getAudioStats() {
        try {
            val totalDuration = mp!!.duration
            // Reduces to the current position. For example, with a duration of 180000 and a
            // position of 60000 it gives 180000 - 120000 = 60000.
            val currentDuration = totalDuration - (mp!!.duration - mp!!.currentPosition)
            mPass.text = "" + millisecondsToTime(currentDuration.toLong())
            mDuration.text = "" + millisecondsToTime(totalDuration.toLong())
            // Counts a full view when both values format to the same text, so the match is at
            // whole-second resolution. For example, positions 179400 and 179900 both format to
            // "2:59".
            if (millisecondsToTime(currentDuration.toLong()) == millisecondsToTime(totalDuration.toLong())) DBOperation.addFullViewCount(this, arr_songlist[currenttrack])
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Formats as minutes:seconds with no hour part. For example, 75000 gives "1:15" and 3725000
     * gives "62:05".
     */
    private fun millisecondsToTime(milliseconds: Long): String {
        var seconds = milliseconds / 1000
        val minutes = seconds / 60
        seconds = seconds % 60
        // seconds is 0..59 here, so two-digit values pass through unchanged and single digits get
        // a leading zero. For example, 5 gives "05".
        val secondsText = if (seconds.toString().length >= 2) seconds.toString().substring(0, 2) else "0$seconds"
        return "$minutes:$secondsText"
    }

    private fun initializeSeekBar() {
        try {
            // The seek bar works in whole seconds. For example, a duration of 95400 ms gives a max
            // of 95, and onProgressChanged multiplies back by 1000.
            seekbar.max = mp!!.duration / 1000
            // Reads the position every second. Any exception is caught inside, so the repost below
            // still runs and the tick continues until its callbacks are removed.
            mRunnable = Runnable {
                try {
                    if (mp != null) {
                        val mCurrentPosition = mp!!.currentPosition / 1000
                        seekbar.progress = mCurrentPosition
                        getAudioStats()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reposts whatever runnable mRunnable holds at that moment.
                mHandler!!.postDelayed(mRunnable!!, 1000)
            }
            mHandler!!.postDelayed(mRunnable!!, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * percent is the share of the stream buffered, as reported by MediaPlayer.
     */
    override fun onBufferingUpdate(mediaPlayer: MediaPlayer, percent: Int) {
        seekbar.secondaryProgress = percent
    }

    override fun onPause() {
        super.onPause()
        try {
            if (mp != null) {
                // Pausing throws IllegalStateException if the player is in a state where isPlaying
                // is not allowed; the catch absorbs it.
                if (mp!!.isPlaying) {
                    mp!!.pause()
                    play.setImageResource(R.drawable.ic_play)
                }
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Starts playback whenever the player is not already playing. onCompletion relies on this to
     * replay the track, because start() after completion plays from the beginning.
     */
    override fun onResume() {
        super.onResume()
        if (mp != null) {
            if (mp!!.isPlaying) {
            } else {
                mp!!.start()
                play.setImageResource(R.drawable.ic_pause)
            }
        }
        // Runs after returning from the write-settings screen. If WRITE_SETTINGS was granted, the
        // set-as dialog opens; otherwise nothing happens until the menu is used again.
        if (isFromSetting && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(mContext)) {
                setting()
            }
        }
        setfavicon()
    }

    override fun onCompletion(mediaPlayer: MediaPlayer) {
        try {
            // Reuses onResume's logic, so a finished track loops and the favourite icon is
            // refreshed.
            onResume()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_next -> try {
                // Stays in range. For example, with 5 items and currenttrack 4, next does nothing;
                // with currenttrack 0, prev does nothing.
                if (currenttrack < arr_songlist.size - 1) {
                    if (!isdownloading) {
                        currenttrack++
                        playSong()
                    }
                }
                // Runs even when the index did not move, so the favourite state matches the shown
                // item.
                setfavicon()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            R.id.btn_prev -> try {
                if (currenttrack > 0) {
                    if (!isdownloading) {
                        currenttrack--
                        playSong()
                    }
                }
                setfavicon()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            R.id.btn_play -> try {
                if (mp != null) {
                    if (mp!!.isPlaying) {
                        mp!!.pause()
                        play.setImageResource(R.drawable.ic_play)
                    } else {
                        mp!!.start()
                        play.setImageResource(R.drawable.ic_pause)
                    }
                }
                setfavicon()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            // Passes the current item to DBOperation.addOrRemoveFav.
            R.id.ivfavorite -> DBOperation.addOrRemoveFav(this, arr_songlist[currenttrack])
            R.id.ivdownload -> {
                // The dialog cannot be cancelled by back or an outside tap, so only the watch or
                // cancel buttons close it.
                val downloadDialog = Dialog(this)
                downloadDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                downloadDialog.setContentView(R.layout.ask_download_dilaog)
                downloadDialog.setCancelable(false)
                downloadDialog.findViewById<View>(R.id.watch).setOnClickListener {
                    downloadDialog.dismiss()
                    // The storage and download work is passed as a lambda to
                    // util.ironInterstitialBack instead of being run here.
                    util.ironInterstitialBack(this@RingToneActivity) { SetAsDownloadTone() }
                }
                downloadDialog.findViewById<View>(R.id.cancel).setOnClickListener { downloadDialog.dismiss() }
                downloadDialog.show()
            }
        }
    }

    private fun setfavicon() {
        DBOperation.setFavUI(this, arr_songlist[currenttrack])
    }

    override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
        // Only user drags seek (b is true). The tick's own progress writes arrive with b false, so
        // they do not seek the player back. For example, dragging to 42 seeks to 42000 ms.
        if (mp != null && b) {
            mp!!.seekTo(i * 1000)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
    private fun checkPermission(): Boolean {
        // mContext is set at the start of onCreate, so this must not run before then.
        val result = ContextCompat.checkSelfPermission(mContext!!, WRITE_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // A storage grant from the menu path continues to the write-settings check. On M and
            // later, a missing WRITE_SETTINGS sends the user to the system screen for this
            // package, and onResume continues the flow through isFromSetting. A denial does
            // nothing.
            PERMISSION_REQUEST_CODE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(mContext)) {
                        setting()
                    } else {
                        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:$packageName")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivityForResult(intent, SETTING_DIALOG)
                        isFromSetting = true
                    }
                } else setting()
            }
            // DOWNLOAD_TONE is also the request code used by SetAsDownloadTone, so a grant here
            // starts the pending save to the music folder.
            DOWNLOAD_TONE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) DownloadFileAsync(DOWNLOAD_TONE).execute()
        }
    }

    private fun playSong() {
        try {
            // Connectivity is checked even when the file is already stored; without it only the
            // network dialog is shown.
            if (util.isConnected(this)) {
                if (arr_songlist.size > currenttrack) {
                    audiofile = null
                    val path = SP.getFilePATH(this)
                    val f = File(path)
                    // listFiles is non-null only when the path names a readable directory.
                    // Otherwise audiofile stays null and the tone is downloaded.
                    if (f.listFiles() != null) {
                        val candidate = File(path + File.separator + arr_songlist[currenttrack].id)
                        // The cached file is named by the item id. isInside rejects ids that
                        // resolve outside the folder, for example one containing "..".
                        if (isInside(f, candidate)) {
                            audiofile = candidate
                        }
                    }
                    if (audiofile != null) {
                        if (audiofile!!.exists()) {
                            mplay()
                        } else {
                            download()
                        }
                    } else {
                        download()
                    }
                }
            } else {
                util.showNetworkDialog(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads the artwork, labels and counters for currenttrack, then loads audiofile into the
     * player. Starting playback, starting the seek-bar tick and hiding the progress bar are done
     * in the prepared listener.
     */
    private fun mplay() {
        apiprogressbar.visibility = View.VISIBLE
        try {
            if (arr_songlist[currenttrack].imageurl != null &&
                            arr_songlist[currenttrack].imageurl!!.isNotEmpty()) {
                Glide.with(this).load(arr_songlist[currenttrack].imageurl).into(img)
            }
            play.setImageResource(R.drawable.ic_pause)
            lblCount.text = arr_songlist[currenttrack].name.toString() + ""
            setDownloadTextCount()
            setFavTextCount()
            seekbar.progress = 0
            // reset returns the player to its idle state from any earlier track, which
            // setDataSource requires.
            mp!!.reset()
            mp!!.setDataSource(audiofile!!.path)
            mp!!.prepare()
            mp!!.setOnPreparedListener { mediaPlayer: MediaPlayer ->
                mediaPlayer.start()
                initializeSeekBar()
                getAudioStats()
                apiprogressbar.visibility = View.GONE
            }
            // Counted each time mplay runs, including when next/prev come back to an already
            // played item.
            DBOperation.addViewCount(this, arr_songlist[currenttrack])
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only shows a toast; callers continue whether or not there is a connection.
     */
    private fun checkInternet() {
        if (!util.isConnected(this)) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Registers the saved tone and makes it the system default for type. On versions below Q it
     * creates the MediaStore row from values, whose DATA column holds filepath. On Q and later it
     * uses ringUri, which DownloadFileAsync already inserted.
     */
    fun saveas(type: Int, ringUri: Uri?, filepath: String?, values: ContentValues) {
        var toneUri = ringUri
        try {
            checkInternet()

            // Deletes any existing row with the same DATA path before inserting, so the same file
            // is not listed twice. The new row's uri becomes toneUri.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                val mUri = MediaStore.Audio.Media.getContentUriForPath(
                    filepath.toString()
                )

                if (mUri != null) {
                    contentResolver
                        .delete(
                            mUri, MediaStore.MediaColumns.DATA + "=\"" + filepath + "\"",
                            null
                        )

                    toneUri = contentResolver.insert(
                        mUri,
                        values
                    )
                }

                if (filepath != null && toneUri == null) {
                    val uri = MediaStore.Audio.Media.getContentUriForPath(filepath)
                    if (uri != null) {
                        contentResolver
                            .insert(uri, values)
                    }
                }
            }

            // setActualDefaultRingtoneUri needs the WRITE_SETTINGS grant, which the menu flow
            // checks before the set-as dialog opens. Other type values set nothing, but the update
            // below still runs.
            when (type) {
                RING_TONE -> {
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, toneUri)
                    DBOperation.addSetToneCount(this, arr_songlist[currenttrack])
                    setlog("set rintone")
                    Toast.makeText(this, "Ringtone set successfully", Toast.LENGTH_LONG).show()
                }
                NOTIFICATION_TONE -> {
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true)
                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, toneUri)
                    Toast.makeText(this, "Notification tone set successfully", Toast.LENGTH_LONG).show()
                    DBOperation.addNotificationCount(this, arr_songlist[currenttrack])
                    setlog("set notification")
                }
                ALARM_TONE -> {
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true)
                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, toneUri)
                    Toast.makeText(this, "Alarm tone set successfully", Toast.LENGTH_LONG).show()
                    setlog("set Alarm")
                    DBOperation.addAlarmCount(this, arr_songlist[currenttrack])
                }
            }
            // The row was inserted before its tone flag was put, so the flag is written to it here.
            toneUri?.let { contentResolver.update(it, values, null, null) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On M and later the storage permission is requested at runtime with DOWNLOAD_TONE as the
     * request code, and the grant starts the task in onRequestPermissionsResult. Older versions
     * download at once.
     */
    private fun SetAsDownloadTone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) DownloadFileAsync(DOWNLOAD_TONE).execute() else ActivityCompat.requestPermissions(this@RingToneActivity, arrayOf(WRITE_EXTERNAL_STORAGE), DOWNLOAD_TONE)
        } else DownloadFileAsync(DOWNLOAD_TONE).execute()
    }

    private fun setting() {
        try {
            // Cleared first so that a later onResume does not open the dialog again.
            isFromSetting = false
            setAsDialog = Dialog(this)
            setAsDialog!!.setContentView(R.layout.setas_dialog)
            setAsDialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
            setAsDialog!!.findViewById<View>(R.id.ll)
            val recyclerview: RecyclerView? = setAsDialog!!.findViewById(R.id.recyclerview)
            recyclerview?.layoutManager = GridLayoutManager(this, 2)
            val setMenuName = ArrayList(Arrays.asList(*resources.getStringArray(R.array.set_menu_name)))
            // Four images pair by index with the names from R.array.set_menu_name.
            // onOptionItemclick maps positions 0 to 3 to ring, alarm, notification and share in
            // this same order.
            val setMenuImage = ArrayList(Arrays.asList(R.drawable.ic_library_music, R.drawable.alarm, R.drawable.ic_bell, R.drawable.sharen))
            val adp = SetMenuOptionAdapter(mContext, setMenuName, setMenuImage)
            recyclerview?.adapter = adp
            setAsDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps a set-as menu position to a DownloadFileAsync type. Starting the task and closing the
     * dialog both happen inside the lambda given to util.ironInterstitialBack. Other positions do
     * nothing.
     */
    fun onOptionItemclick(pos: Int) {
        when (pos) {
            0 -> try {
                util.ironInterstitialBack(this@RingToneActivity) {
                    DownloadFileAsync(RING_TONE).execute()
                    setAsDialog?.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            1 -> try {
                util.ironInterstitialBack(this@RingToneActivity) {
                    DownloadFileAsync(ALARM_TONE).execute()
                    setAsDialog?.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            2 -> try {
                util.ironInterstitialBack(this@RingToneActivity) {
                    DownloadFileAsync(NOTIFICATION_TONE).execute()
                    setAsDialog?.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            3 -> try {
                util.ironInterstitialBack(this@RingToneActivity) {
                    DownloadFileAsync(SHARE_TONE).execute()
                    setAsDialog?.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onBackPressed() {
        // super runs first and finishes the activity. The player stop and callback removal still
        // run afterwards.
        super.onBackPressed()
        // isMusicActive reports audio from any app, so mp is stopped only if something is playing
        // and mp itself is playing.
        if (manager.isMusicActive) {
            if (mp!!.isPlaying) {
                mp!!.stop()
            }
        }
        if (mHandler != null) {
            if (mRunnable != null) {
                mHandler!!.removeCallbacks(mRunnable!!)
            }
        }
    }

    public override fun onDestroy() {
        try {
            super.onDestroy()
            // Releases the player before removing the tick. Any exception here, including one from
            // a null mp, is swallowed.
            mp!!.release()
            if (mHandler != null) {
                if (mRunnable != null) {
                    mHandler!!.removeCallbacks(mRunnable!!)
                }
            }
            util.destroy(banner)
        } catch (e: Exception) {
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.optionsmenu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_settings) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Same chain as the permission result: storage permission first, then
                // WRITE_SETTINGS on M and later, then the set-as dialog.
                if (checkPermission()) {
                    if (Settings.System.canWrite(mContext)) {
                        setting()
                    } else {
                        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:$packageName")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivityForResult(intent, SETTING_DIALOG)
                        isFromSetting = true
                    }
                } else ActivityCompat.requestPermissions(this@RingToneActivity, arrayOf(WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
            } else setting()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setlog(type: String) {
        // A null id skips logging. A non-numeric id makes toInt throw, which the try blocks in
        // saveas and onPostExecute catch.
        arr_songlist[currenttrack].id?.let { util.logevent(it.toInt(), arr_songlist[currenttrack].name.toString(), type) }
    }

    /**
     * Fetches ringurl for currenttrack with Retrofit. The callbacks run on the main thread, so
     * they update views directly.
     */
    private fun download() {
        try {
            apiprogressbar.visibility = View.VISIBLE
            isdownloading = true
            val apiInterface = APIClient.getClient().create(APIInterface::class.java)
            val ringUrlCall = apiInterface.filedownload(arr_songlist[currenttrack].ringurl)
            ringUrlCall.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    apiprogressbar.visibility = View.GONE
                    isdownloading = false
                    val writtenToDisk: Boolean
                    try {
                        val basePath = SP.getFilePATH(this@RingToneActivity)
                        // Built at response time from currenttrack, which cannot change meanwhile
                        // because next/prev check isdownloading.
                        val path = basePath + File.separator + arr_songlist[currenttrack].id
                        val file = File(path)
                        // A null body or an id that resolves outside the base folder leaves
                        // nothing written and nothing played.
                        if (response.body() != null && isInside(File(basePath), file)) {
                            writtenToDisk = writeResponseBodyToDisk(response.body()!!, file)
                            if (writtenToDisk) {
                                audiofile = file
                                mplay()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // Clears the flags only; the user must pick the track again to retry.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    call.cancel()
                    isdownloading = false
                    apiprogressbar.visibility = View.GONE
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            isdownloading = false
            apiprogressbar.visibility = View.GONE
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
     * stops a sibling from matching: for base /a/tones, /a/tones2/x is rejected. The base folder
     * itself is also rejected.
     */
    private fun isInside(base: File, file: File): Boolean {
        val basePath = base.canonicalPath
        val filePath = file.canonicalPath
        return filePath.startsWith(basePath + File.separator)
    }

    /**
     * The body is copied in 4096-byte chunks. Any exception closes the streams, deletes the partial
     * file so that a later playSong downloads it again, and returns false; the caller does not play
     * the file.
     */
    private fun writeResponseBodyToDisk(body: ResponseBody, futureFile: File): Boolean {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            val buffer = ByteArray(4096)
            inputStream = body.byteStream()
            outputStream = FileOutputStream(futureFile)
            while (true) {
                val read = inputStream.read(buffer)
                if (read == -1) {
                    break
                }
                outputStream.write(buffer, 0, read)
            }
            outputStream.flush()
            inputStream.close()
            outputStream.close()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            inputStream?.close()
            outputStream?.close()
            futureFile.delete()
        }

        return false
    }

    /**
     * The toolbar up arrow takes the same path as back, so playback and the tick are stopped too.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * One task per action, chosen by type: DOWNLOAD_TONE saves an mp3 to the music download
     * folder, and the other types write a new media file for saving or sharing. onPreExecute,
     * onProgressUpdate and onPostExecute run on the UI thread, and doInBackground runs on a
     * worker.
     */
    inner class DownloadFileAsync(private val type: Int) : AsyncTask<String, String, String>() {
        private var dialog: Dialog? = null
        /**
         * Path of the written file. It stays null on the Q-and-later media path, where ringUri is
         * used instead.
         */
        var filepath: String? = null
        private var ringUri: Uri? = null
        private var title: TextView? = null
        private var saveFile: File? = null
        /**
         * Columns for the new media row. They are filled in doInBackground and read by saveas or
         * the share branch. Inside doInBackground the vararg parameter shadows this name, hence
         * the this.values prefix.
         */
        val values = ContentValues()
        override fun onPreExecute() {
            super.onPreExecute()
            try {
                // Not cancellable, so it stays up until onPostExecute dismisses it. The title is
                // hidden until the first progress value.
                dialog = Dialog(this@RingToneActivity)
                dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog!!.setContentView(R.layout.save_ringtone_dialog)
                title = dialog!!.findViewById(R.id.title)
                title!!.visibility = View.GONE
                dialog!!.setCancelable(false)
                dialog!!.show()
            } catch (e: Exception) {
            }

        }

        override fun doInBackground(vararg values: String): String? {
            try {
                // currenttrack is read on the worker thread when the task starts running.
                val url = URL(arr_songlist[currenttrack].ringurl)
                // contentLength is -1 when the server does not send it. The bytes come from the
                // same connection.
                val connection = url.openConnection()
                connection.connect()
                val lengthOfFile = connection.contentLength
                val inputStream: InputStream = BufferedInputStream(connection.getInputStream(), 8192)
                if (type == DOWNLOAD_TONE) {
                    val path = util.downloadMusicPath(this@RingToneActivity)
                    val f = File(path)
                    f.mkdirs()
                    // Named after the item's name plus ".mp3". isInside rejects names that would
                    // resolve outside the download folder.
                    val target = File(f.path + File.separator + arr_songlist[currenttrack].name + ".mp3")
                    if (!isInside(f, target)) {
                        inputStream.close()
                        throw IOException("Invalid file name")
                    }
                    filepath = target.path
                    // Only download when the file is not already there
                    if (!File(filepath!!).exists()) {
                        val audioOutStream: OutputStream = FileOutputStream(File(filepath!!))
                        try {
                            downloadStream(audioOutStream, inputStream, lengthOfFile)
                        } catch (e: IOException) {
                            // A partial file would be taken as downloaded on the next try.
                            audioOutStream.close()
                            target.delete()
                            throw e
                        }
                    }
                    inputStream.close()
                } else {
                    // The current time in milliseconds gives the file a display name unlikely to
                    // repeat between saves.
                    val strmili = System.currentTimeMillis().toString() + ""
                    this.values.put(MediaStore.MediaColumns.DISPLAY_NAME, strmili + ".mp3")
                    this.values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
                    this.values.put(MediaStore.Audio.AudioColumns.TITLE, getString(R.string.app_name))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        this.values.put(MediaStore.Audio.AudioColumns.ARTIST, getString(R.string.app_name))
                    }
                    var outputStream: OutputStream?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        this.values.put(MediaStore.Audio.AudioColumns.DURATION, arr_songlist[currenttrack].duration)
                        this.values.put(MediaStore.Audio.AudioColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/" + getString(R.string.app_name) + "/")
                        this.values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false)
                        ringUri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, this.values)
                        outputStream = if (ringUri == null) null else contentResolver.openOutputStream(ringUri!!)
                    } else {
                        // Before Q the file goes to <public Downloads>/<app name>.
                        // configAudioStreamPath also records its path in filepath and in the DATA
                        // column.
                        val filedirectory = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + getString(R.string.app_name))
                        outputStream = configAudioStreamPath(filedirectory, strmili)
                    }
                    downloadStream(outputStream, inputStream, lengthOfFile)
                    // On Q and later filepath is still null here, so this fallback to the app's
                    // own Downloads folder is only reached on the older path.
                    if (filepath != null && !File(filepath!!).exists() && File(filepath!!).length() == 0L) {
                        val filedirectory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        outputStream = configAudioStreamPath(filedirectory!!, strmili)
                        downloadStream(outputStream, inputStream, lengthOfFile)
                    }
                    inputStream.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The exception text serves as the error flag for onPostExecute; null means
                // success.
                return e.toString()
            }
            return null
        }

        @Throws(FileNotFoundException::class)
        private fun configAudioStreamPath(filedirectory: File, strmili: String): FileOutputStream {
            filedirectory.mkdirs()
            filepath = filedirectory.path + File.separator + strmili + ".mp3"
            this.values.put(MediaStore.MediaColumns.DATA, filepath)
            return FileOutputStream(File(filepath!!))
        }

        @Throws(IOException::class)
        private fun downloadStream(audioOutStream: OutputStream?, inputStream: InputStream, lengthOfFile: Int) {
            val data = ByteArray(1024)
            var total: Long = 0
            var count: Int
            while (inputStream.read(data).also { count = it } != -1) {
                total += count.toLong()
                audioOutStream?.write(data, 0, count)
                if (lengthOfFile > 0) publishProgress("" + (total * 100 / lengthOfFile).toInt())
            }
            audioOutStream?.flush()
            audioOutStream?.close()
        }

        protected override fun onProgressUpdate(vararg values: String) {
            // values[0] is the percentage string from downloadStream.
            title!!.text = values[0] + " %"
            title!!.visibility = View.VISIBLE
        }

        /**
         * error is null after a complete download; otherwise nothing is counted, set or shared.
         */
        override fun onPostExecute(error: String?) {
            try {
                if (dialog != null) dialog!!.dismiss()
                if (error != null) {
                    Toast.makeText(this@RingToneActivity, "Download failed", Toast.LENGTH_SHORT).show()
                } else if (type == DOWNLOAD_TONE) {
                    Toast.makeText(this@RingToneActivity, "Download successfully at :" + util.downloadMusicPath(this@RingToneActivity), Toast.LENGTH_LONG).show()
                    DBOperation.addDownloadCount(this@RingToneActivity, arr_songlist[currenttrack])
                    setlog("Download")
                } else if (type == SHARE_TONE) {
                    // The stream is offered to any app that accepts audio. The chooser opens even
                    // if ringUri is still null.
                    val shareIntent = Intent(Intent.ACTION_SEND).setType("audio/*")
                    // ringUri is set only on the Q and later path; older versions register the saved
                    // file (its DATA path is in values) here.
                    if (ringUri == null && filepath != null) ringUri = MediaStore.Audio.Media.getContentUriForPath(filepath!!)?.let { contentResolver.insert(it, values) }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, ringUri)
                    startActivity(Intent.createChooser(shareIntent, "Share ringtone via:"))
                    setlog("Share")
                    DBOperation.addShareCount(this@RingToneActivity, arr_songlist[currenttrack])
                } else saveas(type, ringUri, filepath, values)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    companion object {
        /**
         * Request codes and task types share one int space: DOWNLOAD_TONE is both a request code
         * and a task type, and PERMISSION_REQUEST_CODE and RING_TONE are both 1 but are only
         * compared in separate places.
         */
        private const val PERMISSION_REQUEST_CODE = 1
        private const val SETTING_DIALOG = 25
        private const val DOWNLOAD_TONE = 5
        private const val RING_TONE = 1
        private const val ALARM_TONE = 2
        private const val NOTIFICATION_TONE = 3
        private const val SHARE_TONE = 4
    }

    fun setFavTextCount() {
        // Shows the item's favourite field parsed as an int plus a_favourite. For example, "12"
        // and 3 show 15. A non-numeric field throws inside the UI-thread runnable.
        runOnUiThread { fav_cnt.text = "" + (arr_songlist[currenttrack].favourite.toString().toInt() + arr_songlist[currenttrack].a_favourite) }
    }

    fun setDownloadTextCount() {
        // Same sum for downloads: download parsed as an int plus a_download, posted to the UI
        // thread.
        runOnUiThread { download_cnt.text = "" + (arr_songlist[currenttrack].download.toString().toInt() + arr_songlist[currenttrack].a_download) }
    }

    fun setFavFilled() {
        // Both icon setters post to the UI thread, so they may be called from off the main thread.
        runOnUiThread { ivfavorite.setImageResource(R.drawable.ic_baseline_favorite_24) }
    }

    fun setFavNotFilled() {
        runOnUiThread { ivfavorite.setImageResource(R.drawable.ic_baseline_favorite_border_24) }
    }
}
