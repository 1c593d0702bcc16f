/*
 * Maps one ringtone both as a Room row in the ringtone table and as a Gson object, using the same
 * name for each column and JSON key. id is the primary key, so the REPLACE inserts in RingDao
 * overwrite a ringtone that has the same id. The integer a_ counters start at 0, and they are the
 * columns that RingDao.getSendRingData reads back.
 */
package com.branorex.bollywood.ringtones.songnew.model

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@androidx.room.Entity(tableName = "ringtone")
class Datum : Serializable {

    @PrimaryKey
    @ColumnInfo(name = "id")
    @SerializedName("id")
    var id: String = ""

    @ColumnInfo(name = "imageurl")
    @SerializedName("imageurl")
    var imageurl: String? = null

    /**
     * FavouriteDao finds favourites through the Favourite table, not through this column.
     */
    @ColumnInfo(name = "favourite")
    @SerializedName("favourite")
    var favourite:String? = null

    @ColumnInfo(name = "ringurl")
    @SerializedName("ringurl")
    var ringurl: String? = null

    @ColumnInfo(name = "download")
    @SerializedName("download")
    var download: String? = null

    @ColumnInfo(name = "sequence")
    @SerializedName("sequence")
    var sequence: String? = null

    @ColumnInfo(name = "duration")
    @SerializedName("duration")
    var duration: Int = 0

    @ColumnInfo(name = "name")
    @SerializedName("name")
    var name: String? = null

    /**
     * Gson builds Datum through its no-arg constructor, so a counter missing from the JSON keeps
     * its initial 0.
     */
    @ColumnInfo(name = "a_notification")
    @SerializedName("a_notification")
    var a_notification: Int = 0

    @ColumnInfo(name = "a_view")
    @SerializedName("a_view")
    var a_view: Int = 0

    @ColumnInfo(name = "a_share")
    @SerializedName("a_share")
    var a_share: Int = 0

    @ColumnInfo(name = "a_settone")
    @SerializedName("a_settone")
    var a_settone: Int = 0

    @ColumnInfo(name = "a_fullview")
    @SerializedName("a_fullview")
    var a_fullview: Int = 0

    @ColumnInfo(name = "a_favourite")
    @SerializedName("a_favourite")
    var a_favourite: Int = 0

    @ColumnInfo(name = "a_download")
    @SerializedName("a_download")
    var a_download: Int = 0

    @ColumnInfo(name = "a_alarm")
    @SerializedName("a_alarm")
    var a_alarm: Int = 0

}
