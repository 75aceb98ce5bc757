/*
 * Room database with one DAO accessor, plus companion-held instance and lock fields.
 */
package com.quaroto.usa.energy.db

import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {
    abstract fun energyDao(): AnalyticsKcDao

    companion object {
        /**
         * Volatile, so other threads see writes to instance.
         */
        @Volatile
        @JvmField
        var instance: AppDatabase? = null

        @JvmField
        val lock = Any()
    }
}
