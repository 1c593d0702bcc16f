/*
 * Stores small pieces of app state in one private SharedPreferences file: the last call dates and
 * hour as strings, and a list of Data items serialized to JSON with Gson. A single
 * SharedPreferences handle is cached in the companion and shared by every SP instance. Each method
 * fetches that handle through getSp, which opens the file on first use, so the methods work even
 * if the constructor never ran. The get operator hands out one lazily created SP. Saves use apply,
 * so they return before the write reaches disk.
 */
package com.branorex.bollywood.ringtones.songnew.util

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.branorex.bollywood.ringtones.songnew.R
import com.branorex.bollywood.ringtones.songnew.model.Data

import java.io.File

class SP(context: Context) {

    /**
     * Fills the shared cache from the first context used, so later instances reuse the same
     * handle.
     */
    init {
        if (sp == null) {
            sp = getSp(context)
        }
    }

    fun saveRefApiCallDate(context: Context, date: String?) {
        val sp = getSp(context)!!
        sp.edit().putString(REFAPI_DATA_DATE, date).apply()
    }

    /**
     * Returns "" when the key was never written.
     */
    fun getlastRefApicallDate(context: Context): String? {
        val sp = getSp(context)!!
        var date: String? = ""
        if (sp.contains(REFAPI_DATA_DATE)) {
            date = sp.getString(REFAPI_DATA_DATE, "")
        }
        return date
    }


    fun saveImg(context: Context, rings: List<Data>) {
        val sp = getSp(context)!!
        sp.edit().putString(IMG, Gson().toJson(rings)).apply()
    }


    /**
     * Rebuilds the list from the JSON array that saveImg wrote, or returns a new empty list when
     * nothing was saved. The result is a fresh ArrayList, so changes to it are not stored until
     * saveImg is called again.
     */
    fun getImg(context: Context): ArrayList<Data> {

        return if (getSp(context)!!.contains(IMG)) {
            val csc = getSp(context)!!.getString(IMG, null)
            val favoriteItems = Gson().fromJson(csc, Array<Data>::class.java)
            ArrayList(listOf(*favoriteItems))
        } else arrayListOf()

    }


    /**
     * Writes the date, then the current hour from util.getcurrentHour, so both keys reflect the
     * same call. For example, a call at 14:30 stores "14" under the hour key.
     */
    fun saveApiCallDate(context: Context, date: String?) {
        val sp = getSp(context)!!
        sp.edit().putString(API_DATE, date).apply()
        saveApiCallHour(context, util.getcurrentHour())
    }

    fun saveApiCallHour(context: Context, date: String?) {
        val sp = getSp(context)!!
        sp.edit().putString(API_DATA_HOUR, date).apply()
    }


    /**
     * Like the other getters, returns "" when no hour has been stored yet.
     */
    fun getlastApicallHour(context: Context): String? {
        val sp = getSp(context)!!
        var date: String? = ""
        if (sp.contains(API_DATA_HOUR)) {
            date = sp.getString(API_DATA_HOUR, "")
        }
        return date
    }


    fun saveApiCallDateImg(context: Context, date: String?) {
        val sp = getSp(context)!!
        sp.edit().putString(API_DATE_IMG, date).apply()
    }

    fun getlastApicallDate(context: Context): String? {
        val sp = getSp(context)!!
        var date: String? = ""
        if (sp.contains(API_DATE)) {
            date = sp.getString(API_DATE, "")
        }
        return date
    }

    fun getLastApiDateImg(context: Context): String? {
        val sp = getSp(context)!!
        var date: String? = ""
        if (sp.contains(API_DATE_IMG)) {
            date = sp.getString(API_DATE_IMG, "")
        }
        return date
    }

    companion object {

        /**
         * IMG is public, while the other keys stay private to this class.
         */
        const val IMG = "Product_Img"

        private const val API_DATE = "date"
        private const val API_DATE_IMG = "date_img"
        private const val API_DATA_HOUR = "data_hour"


        private const val REFAPI_DATA_DATE = "ref_data_date"

        private var sp: SharedPreferences? = null
        private const val SHARED_PREF_NAME = "efretrofit"
        private var mInstance: SP? = null

        /**
         * Builds a folder path under the app's internal files directory, named after the app_name
         * string resource. It creates the folder and any missing parents when they are absent.
         */
        fun getFilePATH(context: Context): String {
            val path = (context.filesDir
                    .toString() + File.separator
                    + context.resources.getString(R.string.app_name))
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }

            return path
        }


        /**
         * Synchronized on the companion, so concurrent first calls create only one SP. Later calls
         * return that instance whatever context they pass.
         */
        @Synchronized
        operator fun get(context: Context): SP? {
            if (mInstance == null) {
                mInstance = SP(context)
            }
            return mInstance
        }

        /**
         * Only the first context passed opens the file; every later call reuses that handle.
         */
        @Synchronized
        fun getSp(context: Context): SharedPreferences? {
            if (sp == null) {
                sp = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
            }
            return sp
        }

    }

}
