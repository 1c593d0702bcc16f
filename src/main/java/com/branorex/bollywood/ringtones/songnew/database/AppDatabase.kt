/*
 * Declares the Room database that keeps the ringtone, Favourite and rdata tables in one file named
 * app_database, and gives out one shared instance with its two DAOs. The instance is built on the
 * first read of database. While App.mInstance is null nothing is built and null is returned, so
 * callers must handle null.
 */
package com.branorex.bollywood.ringtones.songnew.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.branorex.bollywood.ringtones.songnew.activity.App
import com.branorex.bollywood.ringtones.songnew.model.Datum
import com.branorex.bollywood.ringtones.songnew.model.FavouriteVo
import com.branorex.bollywood.ringtones.songnew.model.RData

/**
 * Because of fallbackToDestructiveMigration, changing the version without a migration drops all
 * three tables, favourites included.
 */
@Database(entities = arrayOf(Datum::class,FavouriteVo::class,RData::class), version = 1,exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun ringDao(): RingDao
    abstract fun favDao(): FavouriteDao

    companion object {

        @Volatile
        private var INSTANCE: AppDatabase? = null

        val database: AppDatabase? get() {
            if (INSTANCE==null){
                synchronized(this){
                    // Uses applicationContext so the database does not hold an Activity. Checked
                    // again inside the lock, so a second caller does not build another instance.
                    INSTANCE= INSTANCE ?: App.mInstance?.let {
                        Room.databaseBuilder(
                            it.applicationContext,
                            AppDatabase::class.java, "app_database"
                        ).fallbackToDestructiveMigration().build()
                    }
                }
            }

            return INSTANCE
        }

    }
}
