/*
 * Maps one rdata entry for both Gson and Room, keyed by id. Only vcount can change; refUpdate
 * writes it back and getRefAll sorts by it, highest first.
 */
package com.branorex.bollywood.ringtones.songnew.model

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@androidx.room.Entity(tableName = "rdata")
data class RData(
    @PrimaryKey
    @SerializedName("id")
    val id: String = "",
    @ColumnInfo(name = "name")
    @SerializedName("name")
    val name: String = "",
    @ColumnInfo(name = "logopath")
    @SerializedName("logopath")
    val logopath: String = "",
    @ColumnInfo(name = "appurl")
    @SerializedName("appurl")
    val appurl: String = "",
    @ColumnInfo(name = "vcount")
    var vcount: Int = 0
)
