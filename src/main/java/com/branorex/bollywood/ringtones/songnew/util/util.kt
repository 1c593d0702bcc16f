/*
 * Groups app-wide helpers in one singleton object: folder paths under the app's external files
 * directory, the current day and hour as strings, request header maps, AES decryption of Base64
 * payloads, a network check with its dialog, and IronSource ad handling. Each ad helper creates or
 * loads an ad and attaches a listener that reacts to the SDK's callbacks. ironInterstitialBack
 * shows a wait dialog until the interstitial appears, then runs the caller's callback once the ad
 * ends or fails. setHeaders builds a map that AddAppHeader can add to, and two SearchView
 * extensions recolor the search field's text.
 */
package com.branorex.bollywood.ringtones.songnew.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Base64
import android.util.Log
import android.widget.EditText
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView

import com.branorex.bollywood.ringtones.songnew.R
import com.branorex.bollywood.ringtones.songnew.activity.App
import com.branorex.bollywood.ringtones.songnew.activity.MainActivity
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener
import com.ironsource.mediationsdk.sdk.InterstitialListener

import java.io.File
import java.util.Calendar
import java.util.HashMap

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object util {

    /**
     * Returns the path of a "Download Music" folder in the app-specific external files directory;
     * this method does not create the folder.
     */
    fun downloadMusicPath(activity: Activity): String {
        val file = activity.getExternalFilesDir(null)
        return file.toString() + File.separator + "Download Music"
    }

    /**
     * Returns the day of the month, 1 to 31, as a string, for example "7" on the 7th. It carries
     * no month or year, so the same value comes back every month.
     */
    fun getcurrentDate(): String {
        val calendar: Calendar = Calendar.getInstance()
        val day: Int = calendar.get(Calendar.DATE)
        return "" + day
    }


    /**
     * Returns the hour on the 24-hour clock in the device's time zone, 0 to 23 with no leading
     * zero. For example, 9:15 gives "9" and 21:40 gives "21".
     */
    fun getcurrentHour(): String {
        val calendar: Calendar = Calendar.getInstance()
        val hour: Int = calendar.get(Calendar.HOUR_OF_DAY)
        return "" + hour
    }


    /**
     * Returns a new mutable map holding one key/value pair; AddAppHeader can add more entries to
     * it.
     */
    fun setHeaders(key: String, value: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        map.put(key, value)
        return map

    }

    // The message is Base64 of AES ciphertext whose plaintext is itself Base64-encoded.
    @Throws(Exception::class)
    fun decrypt(message: String, k: String): String {
        // The "AES" transformation uses the provider's default mode and padding. The key is the
        // UTF-8 bytes of k, so k must encode to 16, 24 or 32 bytes or init throws.
        val cipher = Cipher.getInstance("AES")
        val key = SecretKeySpec(k.toByteArray(Charsets.UTF_8), "AES")
        cipher.init(Cipher.DECRYPT_MODE, key)
        // Works from the inside out. It Base64-decodes message, decrypts it, reads the result as
        // UTF-8, Base64-decodes that text and reads the final bytes as UTF-8. A failure at any
        // step, such as bad padding or invalid Base64, throws to the caller.
        return String(
            Base64.decode(
                String(
                    cipher.doFinal(Base64.decode(message.toByteArray(Charsets.UTF_8), Base64.DEFAULT)), Charsets.UTF_8
                ), Base64.DEFAULT
            ), Charsets.UTF_8
        )

    }


    /**
     * Adds one header whose name and value come from App.mInstance's native string methods, both
     * trimmed. It returns the same map it was given rather than a copy.
     */
    @Throws(Exception::class)
    fun AddAppHeader(headers: HashMap<String, String>): Map<String, String> {
        var appName = "${App.mInstance?.stringFromJNIeobj6()}"
        headers[appName.trim()] = "${App.mInstance?.stringFromJNIeobj7()}".trim()
        return headers
    }


    /**
     * Returns true only when there is an active network that reports itself both available and
     * connected. Any exception during the lookup is logged and treated as no connection.
     */
    @JvmStatic
    fun isConnected(mContext: Context): Boolean {
        try {
            val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isAvailable && activeNetwork.isConnected
        } catch (e: Exception) {
            Log.e("Connectivity Exception", e.message + "")
        }

        return false
    }

    /**
     * Creates a standard-size banner, inserts it as the first child of the activity's
     * bannerContainer at full width, then starts loading it. The activity's layout must contain
     * R.id.bannerContainer. If loading fails, the container is emptied through runOnUiThread, so
     * the view change happens on the main thread whichever thread the callback uses. Callers keep
     * the returned banner to pass to destroy later.
     */
    @JvmStatic
    fun ironBanner(activity: Activity): IronSourceBannerLayout {
        val bannerContainer = activity.findViewById<FrameLayout>(R.id.bannerContainer)
        val bAd: IronSourceBannerLayout = IronSource.createBanner(activity, ISBannerSize.BANNER)
        bannerContainer.addView(bAd, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        bAd.setBannerListener(object : BannerListener {
            override fun onBannerAdLoaded() {
            }

            override fun onBannerAdLoadFailed(error: IronSourceError) {
                activity.runOnUiThread {
                    bannerContainer.removeAllViews()
                }
            }

            override fun onBannerAdClicked() {
            }

            override fun onBannerAdScreenPresented() {
            }

            override fun onBannerAdScreenDismissed() {
            }

            override fun onBannerAdLeftApplication() {
            }
        })
        IronSource.loadBanner(bAd)
        return bAd
    }

    /**
     * Shows a non-cancelable "Please wait..." dialog, sets the SDK's interstitial listener and
     * requests an ad. Setting the listener replaces whatever listener was set before, including
     * the one from ironInterstitial.
     */
    @JvmStatic
    fun ironInterstitialBack(activity: Activity, reward: RewardCallBack) {
        try {
            val pd = ProgressDialog.show(
                activity,
                "",
                "Please wait...",
                false, false
            )
            // Ensures the reward callback runs at most once.
            var adshowed = false

            IronSource.setInterstitialListener(object : InterstitialListener {
                // Shows the ad as soon as it is ready and hides the wait dialog. The callback
                // waits for the close or show-failure event.
                override fun onInterstitialAdReady() {
                    try {
                        IronSource.showInterstitial()
                        if (pd != null && pd.isShowing) {
                            pd.dismiss()
                        }
                    } catch (e: Exception) {
                    }
                }

                // With no ad to show, the caller's flow continues at once. adshowed stops a later
                // event from running the callback a second time.
                override fun onInterstitialAdLoadFailed(error: IronSourceError) {
                    try {
                        if(adshowed==false)
                        {
                            reward.callback()
                            adshowed = true
                        }
                        if (pd != null && pd.isShowing) {
                            pd.dismiss()
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onInterstitialAdOpened() {
                    try {

                        if (pd != null && pd.isShowing) {
                            pd.dismiss()
                        }
                    } catch (e: Exception) {
                    }
                }
                override fun onInterstitialAdShowSucceeded() {
                }

                // Marks the normal end of the ad and runs the callback unless a failure event
                // already ran it.
                override fun onInterstitialAdClosed() {
                    try {
                        if(adshowed.not())
                        {
                            reward.callback()
                            adshowed = true
                        }
                        if (pd != null && pd.isShowing) {
                            pd.dismiss()
                        }

                    } catch (e: Exception) {
                    }
                }

                override fun onInterstitialAdShowFailed(error: IronSourceError) {
                    try {
                        if(adshowed.not())
                        {
                            reward.callback()
                            adshowed = true
                        }
                        if (pd != null && pd.isShowing) {
                            pd.dismiss()
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onInterstitialAdClicked() {
                }
            })
            // Loading starts only after the listener is set, so the ready event reaches it. If
            // anything in this block throws, the error is printed and the callback is not run.
            IronSource.loadInterstitial()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads an interstitial and shows it once ready, ignoring every other event. It offers no
     * callback, so callers cannot tell when the ad ends. Its listener also replaces any listener
     * set by ironInterstitialBack.
     */
    @JvmStatic
    fun ironInterstitial() {
        try {
            IronSource.setInterstitialListener(object : InterstitialListener {
                override fun onInterstitialAdReady() {
                    IronSource.showInterstitial()
                }

                override fun onInterstitialAdLoadFailed(error: IronSourceError) {}
                override fun onInterstitialAdOpened() {}
                override fun onInterstitialAdClosed() {}
                override fun onInterstitialAdShowSucceeded() {}
                override fun onInterstitialAdShowFailed(error: IronSourceError) {}
                override fun onInterstitialAdClicked() {}
            })
            IronSource.loadInterstitial()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Accepts null, so callers can pass a banner that was never created.
     */
    @JvmStatic
    fun destroy(banner: IronSourceBannerLayout?) {
        if (banner != null) {
            IronSource.destroyBanner(banner)
        }
    }



    /**
     * Builds the path from the external files directory, then app_name, then the image string
     * resource. Like downloadMusicPath, it creates nothing on disk.
     */
    @JvmStatic
    fun saveImagePath(activity: Activity): String {
        val file = activity.getExternalFilesDir(null)
        return file.toString() + File.separator + activity.getString(R.string.app_name) + File.separator + activity.getString(R.string.image)
    }

    /**
     * Shows a non-cancelable dialog whose only button restarts the app at MainActivity. NEW_TASK
     * together with CLEAR_TASK removes every activity in the task first, so Back cannot return to
     * the earlier screens. NEW_TASK also lets mContext be a non-activity context for
     * startActivity. Errors while building or showing the dialog are printed and swallowed.
     */
    @JvmStatic
    fun showNetworkDialog(mContext: Context) {
        try {
            val builder: AlertDialog.Builder = AlertDialog.Builder(mContext)
            builder.setMessage("No internet connection, please check your mobile internet connection.")
            builder.setCancelable(false)
            builder.setPositiveButton("Ok", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, p1: Int) {
                    di?.cancel()
                    val i = Intent(mContext, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }

                    mContext.startActivity(i)
                }
            })
            val alert = builder.create()
            alert.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    internal fun logevent(id: Int, name: String, type: String) {
    }



    /**
     * Finds the search field's EditText by the AppCompat id search_src_text. Both extensions are
     * members of util, so callers need util as a receiver in scope, for example inside with(util).
     */
    fun SearchView.setHintTextColor(color: Int) {
        findViewById<EditText>(R.id.search_src_text).setHintTextColor(color)
    }

    fun SearchView.setTextColor(color: Int) {
        findViewById<EditText>(R.id.search_src_text).setTextColor(color)
    }

}
