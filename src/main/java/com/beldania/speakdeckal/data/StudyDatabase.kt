/*
 * Room database over the study tables, handed out through get as one lazily built instance per
 * process.
 */
package com.beldania.speakdeckal.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        AppStateEntity::class,
        IntroducedItemEntity::class,
        BookmarkEntity::class,
        ReviewEntity::class,
        QuizAttemptEntity::class,
        ActiveSessionItemEntity::class,
        DailyDeckEntity::class,
        AssignedItemEntity::class,
        ActiveDayEntity::class,
    ],
    version = 6,
    exportSchema = false,
)
abstract class StudyDatabase : RoomDatabase() {
    abstract fun studyDao(): StudyDao

    companion object {
        @Volatile private var instance: StudyDatabase? = null

        /**
         * The volatile read skips locking once built, and the second check inside synchronized
         * stops two threads from building separate databases; applicationContext keeps the
         * singleton from holding an Activity.
         */
        fun get(context: Context): StudyDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(
                context.applicationContext,
                StudyDatabase::class.java,
                "speakdeck-study.db",
            ).build().also { instance = it }
        }
    }
}
