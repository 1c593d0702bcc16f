/*
 * Reads and writes the ringtone and rdata tables of AppDatabase. Both insert methods use REPLACE,
 * so a row whose id already exists is overwritten whole. The getSend queries return only the ids
 * with their counter columns.
 */
package com.branorex.bollywood.ringtones.songnew.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.branorex.bollywood.ringtones.songnew.model.Datum
import com.branorex.bollywood.ringtones.songnew.model.RData
import com.branorex.bollywood.ringtones.songnew.model.SendDataVo
import com.branorex.bollywood.ringtones.songnew.model.SendRefData

@Dao
interface RingDao {
    /**
     * sequence is stored as text, so rows sort as strings: a sequence of "10" comes before "2".
     */
    @Query("SELECT * FROM ringtone order by sequence asc")
    suspend fun getAll(): List<Datum>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(datums: List<Datum>)

    @Query("SELECT * FROM ringtone WHERE id = :id")
    suspend fun getRing(id: String): Datum

    @Query("SELECT id,a_download,a_favourite,a_view,a_fullview,a_settone,a_notification,a_alarm,a_share FROM ringtone")
    suspend fun getSendRingData(): MutableList<SendDataVo>

    @Delete
    suspend fun delete(datum: Datum)

    @Update
    suspend fun update(datum: Datum)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRefAll(data: List<RData>)

    /**
     * Highest vcount comes first; refUpdate is how a changed count gets saved before this query
     * reads it.
     */
    @Query("SELECT * FROM rdata order by vcount desc")
    suspend fun getRefAll(): MutableList<RData>

    @Query("SELECT * FROM rdata WHERE id = :id")
    suspend fun getRefData(id: String): RData?

    @Update
    suspend fun refUpdate(datum: RData)

    @Query("SELECT id,vcount from rdata")
    suspend fun getSendRefData(): MutableList<SendRefData>

    @Query("DELETE FROM rdata")
    suspend fun deleteRefData()
}
