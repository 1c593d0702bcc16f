/*
 * Provides static helpers over the shared AppDatabase.database instance: they store, read and
 * clear ringtone lists, reference rows and favourites, and they raise or lower per-ringtone
 * counters. Every helper reads that nullable field each time it runs. The list getters that end in
 * !! throw when it is null, while the launched helpers just return. The counter helpers run on the
 * given activity's lifecycleScope with Dispatchers.IO. Each one reads the stored row by id,
 * changes one field and writes the whole row back. Some then call RingToneActivity methods to
 * refresh its counts and favourite icon from that same coroutine.
 */
package com.branorex.bollywood.ringtones.songnew.database

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.branorex.bollywood.ringtones.songnew.activity.RingToneActivity
import com.branorex.bollywood.ringtones.songnew.model.Datum
import com.branorex.bollywood.ringtones.songnew.model.FavouriteVo
import com.branorex.bollywood.ringtones.songnew.model.RData
import com.branorex.bollywood.ringtones.songnew.model.SendDataVo
import com.branorex.bollywood.ringtones.songnew.model.SendRefData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DBOperation {

    companion object {


        /**
         * Copies the list into an ArrayList before handing it to insertRefAll, and does nothing
         * when the database or its ringDao is null.
         */
        suspend fun saveRefData(rings: List<RData>) {
            AppDatabase.database?.ringDao()?.insertRefAll(ArrayList(rings))
        }

        suspend fun getRefData(): java.util.ArrayList<RData> {
            // The !! throws NullPointerException when the database is unset or the query yields
            // null; otherwise the rows are copied into a fresh ArrayList.
            val list = AppDatabase.database?.ringDao()?.getRefAll()!!
            return java.util.ArrayList(list)
        }


        suspend fun  getSendRefData(): List<SendRefData>?  {
            // Unlike getRefData, this returns null instead of throwing when the database is unset.
            return AppDatabase.database?.ringDao()?.getSendRefData()
        }
        suspend fun deleteRefData() {
            AppDatabase.database?.ringDao()?.deleteRefData()
        }

        /**
         * Returns at once and launches the update in the background; when no reference row matches
         * data.id, the coroutine ends without writing.
         */
        fun addRefCount(activity: AppCompatActivity, data: RData) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val dao = AppDatabase.database?.ringDao() ?: return@launch
                val refData = dao.getRefData(data.id) ?: return@launch
                // Any exception here is swallowed and leaves the stored row unchanged.
                try {
                    // Adds one to the stored view count, for example vcount 2 is written back as
                    // 3.
                    refData.vcount = refData.vcount.plus(1)
                    dao.refUpdate(refData)

                } catch (e: Exception) {
                }

            }
        }


        /**
         * Copies the list into an ArrayList for insertAll; when the database is null nothing is
         * stored.
         */
        suspend fun saveRings(rings: List<Datum>) {
            AppDatabase.database?.ringDao()?.insertAll(ArrayList(rings))
        }


        suspend fun getRings(): java.util.ArrayList<Datum> {
            // Throws when the database is unset; otherwise the caller gets its own ArrayList copy
            // of every stored ring.
            val list = AppDatabase.database?.ringDao()?.getAll()!!
            return java.util.ArrayList(list)
        }

        internal suspend fun getFavourites(): java.util.ArrayList<Datum> {
            // Favourites come back as Datum rows through favDao, not as FavouriteVo ids.
            val list = AppDatabase.database?.favDao()?.getAll()!!
            return java.util.ArrayList(list)
        }

        suspend fun getSendData(): List<SendDataVo>? {
            return AppDatabase.database?.ringDao()?.getSendRingData()
        }


        /**
         * Adds one to a_view of the stored row for this id, for example 4 becomes 5.
         */
        fun addViewCount(activity: RingToneActivity, datum: Datum) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val dao = AppDatabase.database?.ringDao() ?: return@launch
                // The row from getRing is used directly, with no null check before its field is
                // read.
                val ring = dao.getRing(datum.id)
                ring.a_view = ring.a_view.plus(1)
                dao.update(ring)

            }

        }


        /**
         * Same read, add one and write pattern as addViewCount, applied to a_fullview.
         */
        fun addFullViewCount(activity: RingToneActivity, datum: Datum) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val dao = AppDatabase.database?.ringDao() ?: return@launch
                val ring = dao.getRing(datum.id)
                ring.a_fullview = ring.a_fullview.plus(1)
                dao.update(ring)
            }
        }


        /**
         * Counts a set-as-ringtone action in a_settone, for example 0 becomes 1.
         */
        fun addSetToneCount(activity: RingToneActivity, datum: Datum) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val dao = AppDatabase.database?.ringDao() ?: return@launch
                val ring = dao.getRing(datum.id)
                ring.a_settone = ring.a_settone.plus(1)
                dao.update(ring)
            }
        }


        /**
         * Counts a set-as-notification action in a_notification.
         */
        fun addNotificationCount(activity: RingToneActivity, datum: Datum) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val dao = AppDatabase.database?.ringDao() ?: return@launch
                val ring = dao.getRing(datum.id)
                ring.a_notification = ring.a_notification.plus(1)
                dao.update(ring)
            }

        }

        /**
         * Counts a set-as-alarm action in a_alarm.
         */
        fun addAlarmCount(activity: RingToneActivity, datum: Datum) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val dao = AppDatabase.database?.ringDao() ?: return@launch
                val ring = dao.getRing(datum.id)
                ring.a_alarm = ring.a_alarm.plus(1)
                dao.update(ring)
            }
        }

        /**
         * Counts a share in a_share.
         */
        fun addShareCount(activity: RingToneActivity, datum: Datum) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val dao = AppDatabase.database?.ringDao() ?: return@launch
                val ring = dao.getRing(datum.id)
                ring.a_share = ring.a_share.plus(1)
                dao.update(ring)
            }
        }

        fun addDownloadCount(activity: RingToneActivity, datum: Datum) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val dao = AppDatabase.database?.ringDao() ?: return@launch
                val ring = dao.getRing(datum.id)
                ring.a_download = ring.a_download.plus(1)
                // Copies the new count into the caller's datum before the write and before
                // setDownloadTextCount runs, so both copies hold the same number.
                datum.a_download = ring.a_download
                dao.update(ring)
                activity.setDownloadTextCount()
            }

        }


        // Marks the ringtone as favourite when it is not one yet, otherwise removes it
        fun addOrRemoveFav(activity: RingToneActivity, datum: Datum) {
            // This catch only covers starting the coroutine; exceptions thrown inside the launched
            // block are not caught here.
            try {
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    val favDao = AppDatabase.database?.favDao() ?: return@launch
                    val favouriteVo = favDao.isFav(datum.id)
                    // A null or empty result from isFav means the id is not a favourite yet, so it
                    // is inserted and a_favourite goes up, for example 4 to 5.
                    if (favouriteVo.isNullOrEmpty()) {
                        favDao.insert(FavouriteVo(datum.id))
                        val ringDao = AppDatabase.database?.ringDao() ?: return@launch
                        val ring = ringDao.getRing(datum.id)
                        ring.a_favourite = ring.a_favourite.plus(1)
                        datum.a_favourite = ring.a_favourite
                        ringDao.update(ring)
                        activity.setFavTextCount()
                        activity.setFavFilled()
                    } else {
                        // The removal branch launches a second IO coroutine from inside the first
                        // one, and that coroutine deletes the FavouriteVo and lowers the count.
                        activity.lifecycleScope.launch(Dispatchers.IO) {
                            AppDatabase.database?.favDao()?.delete(FavouriteVo(datum.id))
                            val ringDao = AppDatabase.database?.ringDao() ?: return@launch
                            val ring = ringDao.getRing(datum.id)
                            // Keeps the count from going negative: 3 becomes 2, while 0 stays 0
                            // and datum keeps its old value.
                            if (ring.a_favourite > 0) {
                                ring.a_favourite = ring.a_favourite.minus(1)
                                datum.a_favourite = ring.a_favourite
                            }
                            // The activity is refreshed before ringDao.update writes the lowered
                            // count.
                            activity.setFavTextCount()
                            activity.setFavNotFilled()
                            ringDao.update(ring)
                        }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Chooses the filled or unfilled favourite icon from whether isFav returns any rows for
         * datum.id.
         */
        fun setFavUI(activity: RingToneActivity, datum: Datum) {
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val favDao = AppDatabase.database?.favDao() ?: return@launch
                if (!favDao.isFav(datum.id).isNullOrEmpty()) {
                    activity.setFavFilled()
                } else {
                    activity.setFavNotFilled()
                }

            }

        }

    }
}
