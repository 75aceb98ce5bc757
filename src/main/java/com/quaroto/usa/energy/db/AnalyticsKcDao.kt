package com.quaroto.usa.energy.db

import androidx.room.Dao

/** The DAO of the fbcash table (AnalyticsKC rows); nothing queries it yet. */
@Dao
interface AnalyticsKcDao
