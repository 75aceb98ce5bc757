package com.quaroto.usa.energy.db

import androidx.room.RoomDatabase
import app.energy.data.db.dao.AnalyticsDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun getEnergyDao(): AnalyticsDao

    companion object {
        /**
         * Volatile so a write from one thread is seen by others.
         */
        @Volatile
        @JvmField
        var instance: AppDatabase? = null

        @JvmField
        val lock = Any()
    }
}
