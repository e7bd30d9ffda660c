package com.jz.common.city.db

import androidx.room.Dao

/**
 * The DAO of table city_data_basic; nothing in the build calls into it yet.
 */
@Dao
interface CityDataDao
