package com.branorex.bollywood.ringtones.songnew.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.branorex.bollywood.ringtones.songnew.model.Datum
import com.branorex.bollywood.ringtones.songnew.model.FavouriteVo

/**
 * getAll reads the rings whose ids are in the Favourite table that insert and delete write to.
 */
@Dao
interface FavouriteDao {
    @Query("SELECT * FROM ringtone WHERE id IN (SELECT id FROM Favourite)")
    suspend fun getAll(): List<Datum>

    /**
     * Not suspend, so it must be called off the main thread; Room rejects main-thread queries by
     * default.
     */
    @Query("SELECT * FROM Favourite WHERE id = :favid")
    fun isFav(favid: String): List<FavouriteVo>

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
