package com.quaroto.usa.energy.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.selriro.st.obj.AnalyticsKC

/** The DAO of the fbcash table (AnalyticsKC rows, one per title). */
@Dao
interface AnalyticsKcDao {
    /** Stores the row, replacing the one with the same title; returns its id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(row: AnalyticsKC): Long

    @Query("SELECT * FROM fbcash ORDER BY dtime DESC")
    fun getAll(): List<AnalyticsKC>
}
