package com.jz.room

import com.jz.common.city.db.CityDataDao
import database.AppDatabase

/** The common layer's way to the app's Room database (the shared AppDatabase). */
object CommonModuleRoomAccessor {
    val cityDataDao: CityDataDao
        get() = AppDatabase.instance.cityDataDao()
}
