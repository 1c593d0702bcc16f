/*
 * A Room row in the Favourite table that holds only the id of a favourite ringtone.
 */
package com.branorex.bollywood.ringtones.songnew.model

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

@androidx.room.Entity(tableName = "Favourite")
class FavouriteVo(@field:ColumnInfo(name = "id")
            @field:PrimaryKey
            var id: String = "")
