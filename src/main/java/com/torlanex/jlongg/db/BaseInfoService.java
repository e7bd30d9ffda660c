package com.torlanex.jlongg.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torlanex.jlongg.main.bean.CityInfoMode;

import java.util.List;

/**
 * The old app's base-info store: the older city list (table jlg_city_data: code, name, parent
 * code; provinces under "0") kept on the phone, looked up by parent and name.
 */
public class BaseInfoService extends SQLiteOpenHelper {
    private static final String CITY_TABLE = "jlg_city_data";
    private static BaseInfoService instance;

    private BaseInfoService(Context context) {
        super(context, "jlg_base_info.db", null, 1);
    }

    public static synchronized BaseInfoService getInstance(Context context) {
        if (instance == null) {
            instance = new BaseInfoService(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CITY_TABLE + " (city_code TEXT PRIMARY KEY, city_name TEXT, parent_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Replaces the city list with the given rows, then runs onDone (if any). */
    public void insertAllCityInfo(String table, List<CityInfoMode> cities, Runnable onDone) {
        checkTable(table);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(CITY_TABLE, null, null);
            for (CityInfoMode city : cities) {
                ContentValues values = new ContentValues();
                values.put("city_code", city.getCity_code());
                values.put("city_name", city.getCity_name());
                values.put("parent_id", city.getParent_id());
                db.insertWithOnConflict(CITY_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    /** The code of the place named under the parent code, or null when there is none. */
    public String selectAdCode(String table, String parentId, String name) {
        checkTable(table);
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT city_code FROM " + CITY_TABLE + " WHERE parent_id = ? AND city_name = ?", new String[]{parentId, name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static void checkTable(String table) {
        if (!CITY_TABLE.equals(table)) {
            throw new IllegalArgumentException("no table " + table);
        }
    }
}
