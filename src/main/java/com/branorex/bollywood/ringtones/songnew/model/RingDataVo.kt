/*
 * Holds a server reply made of a status code, an optional message and a list of Datum items, with
 * the JSON field names given by SerializedName. It can pass between Android components as a
 * Parcelable: writeToParcel flattens it, and CREATOR rebuilds it through the private parcel
 * constructor.
 */
package com.branorex.bollywood.ringtones.songnew.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RingDataVo private constructor(parcel: Parcel) : Parcelable {
    @SerializedName("data")
    @Expose
    var data = ArrayList<Datum>()
    @SerializedName("statuscode")
    @Expose
    var statuscode: Int = 0
    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * Reads statuscode, then message, then the list, in the same order that writeToParcel writes
     * them. Reordering either side would misread every later field.
     */
    init {
        statuscode = parcel.readValue(Int::class.java.classLoader) as Int
        message = parcel.readValue(String::class.java.classLoader) as String?
        parcel.readList(data, Datum::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(statuscode)
        dest.writeValue(message)
        dest.writeList(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR when it rebuilds instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<RingDataVo> {
        override fun createFromParcel(parcel: Parcel): RingDataVo {
            return RingDataVo(parcel)
        }

        override fun newArray(size: Int): Array<RingDataVo?> {
            return arrayOfNulls(size)
        }

    }
}
