package com.quaroto.usa.energy.db;

import androidx.room.RoomDatabase;

/**
 * Room implementation of AnalyticsKcDao, written by hand like AppDatabase_Impl (the Room processor
 * does not run); the DAO declares no queries.
 */
public final class AnalyticsKcDao_Impl implements AnalyticsKcDao {
  private final RoomDatabase __db;

  public AnalyticsKcDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
