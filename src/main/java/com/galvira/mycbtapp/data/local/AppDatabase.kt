package com.galvira.mycbtapp.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The exam database. Room finds its AppDatabase_Impl by name; there is no schema export.
 */
@Database(
    entities = [ExamAttempt::class, ExamAnswer::class, ExamSubjectResult::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun examAttemptDao(): ExamAttemptDao
    abstract fun examAnswerDao(): ExamAnswerDao
    abstract fun examSubjectResultDao(): ExamSubjectResultDao

    companion object {
        private const val DATABASE_NAME = "MyCBTApp.db"

        @Volatile
        private var instance: AppDatabase? = null

        /**
         * One database per process, built on the application context so it never holds an Activity.
         */
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    DATABASE_NAME
                ).build().also { instance = it }
            }
    }
}
