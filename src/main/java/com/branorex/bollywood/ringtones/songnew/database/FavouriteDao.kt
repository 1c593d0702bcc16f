package com.branorex.bollywood.ringtones.songnew.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.branorex.bollywood.ringtones.songnew.model.Datum
import com.branorex.bollywood.ringtones.songnew.model.FavouriteVo

/**
 * These queries read the ringtone table, not the Favourite table that insert and delete write to.
 */
@Dao
interface FavouriteDao {
    @Query("SELECT * FROM ringtone")
    suspend fun getAll(): List<Datum>

    /**
     * Not suspend, so it must be called off the main thread; Room rejects main-thread queries by
     * default.
     */
    @Query("SELECT favourite FROM ringtone WHERE id = :favid")
    fun isFav(favid: String): String

    /**
     * Inserting an id that already exists is a no-op.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(fav: FavouriteVo)

    /**
     * Matches the row by primary key id.
     */
    @Delete
    suspend fun delete(fav: FavouriteVo)
}
