/*
 * Every read goes through `query`, which binds its arguments and maps each cursor row with `po`
 * for whole rows or `joined` for the join queries' aliased columns. `rows` wraps a WHERE clause in
 * `SELECT *` ordered by id, so each single-row lookup returns the match with the lowest id. Name
 * searches use `LIKE '%' || ? || '%'`, so the name is bound as an argument. `flushCityDataList`
 * rewrites the whole table inside `runInTransaction`.
 */
package com.jz.common.city.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import com.jz.common.city.bean.InnerJoinCompleteCityDataResultBean

/** CityDataDao on table city_data_basic, as Room would write it (the build runs no annotation processor). */
class CityDataDao_Impl(private val db: RoomDatabase) : CityDataDao {

    /**
     * `use` closes the cursor even if a row mapper throws; the list is sized to the cursor's row
     * count up front.
     */
    private fun <T> query(sql: String, args: Array<Any?>, row: (Cursor) -> T): List<T> =
        db.query(SimpleSQLiteQuery(sql, args)).use { c -> ArrayList<T>(c.count).also { while (c.moveToNext()) it.add(row(c)) } }

    /**
     * A column missing from the result (index -1) or an SQL NULL both give null.
     */
    private fun Cursor.str(name: String): String? = getColumnIndex(name).takeIf { it >= 0 && !isNull(it) }?.let { getString(it) }

    private fun po(c: Cursor) = CityDataPo().apply {
        // The id is read as a Long, separately from the text columns.
        id = c.getColumnIndex("id").takeIf { !c.isNull(it) }?.let { c.getLong(it) }
        cityCode = c.str("city_code"); cityFullName = c.str("city_full_name"); cityShortName = c.str("city_short_name")
        parentCode = c.str("parent_code"); cityPinyin = c.str("city_pinyin"); firstLetter = c.str("first_letter")
        // Stored as text and parsed back; a value that is not a number becomes null.
        hotCity = c.str("hot_city")?.toIntOrNull()
    }

    /**
     * Reads by alias. Each join query selects only some of these aliases, and `str` gives null for
     * the rest.
     */
    private fun joined(c: Cursor) = InnerJoinCityDataPo().apply {
        provinceCode = c.str("provinceCode"); provinceName = c.str("provinceName")
        cityCode = c.str("cityCode"); cityName = c.str("cityName")
        cityShortName = c.str("cityShortName"); cityFullName = c.str("cityFullName")
        districtCode = c.str("districtCode"); districtShortName = c.str("districtShortName"); districtFullName = c.str("districtFullName")
    }

    /**
     * `where` becomes part of the SQL text, while values pass only through `args`; every caller
     * here passes fixed clause text.
     */
    private fun rows(where: String, vararg args: Any?) = query("SELECT * FROM city_data_basic WHERE $where ORDER BY id", arrayOf(*args), ::po)

    override fun queryAll() = query("SELECT * FROM city_data_basic ORDER BY id", emptyArray(), ::po)

    /**
     * Provinces have parent_code '1', so cities are the rows whose parent is one of them.
     */
    override fun queryAllCitys() =
        rows("parent_code IN (SELECT city_code FROM city_data_basic WHERE parent_code = '1')")

    /**
     * An exact match on the full or the short name; the lowest id wins.
     */
    override fun queryCityCode(cityName: String) =
        rows("city_full_name = ? OR city_short_name = ?", cityName, cityName).firstOrNull()?.cityCode

    override fun queryCityDataByName(cityName: String) =
        rows("city_full_name = ? OR city_short_name = ?", cityName, cityName).firstOrNull()

    override fun queryCityShortName(cityCode: String) = queryCityData(cityCode)?.cityShortName

    /**
     * One placeholder per code: three codes give `IN (?,?,?)`.
     */
    override fun queryCityDatas(cityCodes: List<String>) =
        rows("city_code IN (${cityCodes.joinToString(",") { "?" }})", *cityCodes.toTypedArray())

    override fun queryCityData(cityCode: String) = rows("city_code = ?", cityCode).firstOrNull()

    override fun queryCityDatasByParentCode(parentCode: String) = rows("parent_code = ?", parentCode)

    /**
     * In SQLite, LIKE ignores case for ASCII only, and `%` or `_` inside the name act as
     * wildcards.
     */
    override fun fuzzyQueryProvinceDataList(cityName: String) =
        rows("parent_code = '1' AND city_full_name LIKE '%' || ? || '%'", cityName)

    /**
     * This query fills `cityShortName` and `cityFullName`; `cityName` and the district fields stay
     * null.
     */
    override fun fuzzyQueryCityDataList(cityName: String) = query(
        "SELECT p.city_code AS provinceCode, p.city_short_name AS provinceName, c.city_code AS cityCode, " +
            "c.city_short_name AS cityShortName, c.city_full_name AS cityFullName FROM city_data_basic c " +
            "JOIN city_data_basic p ON c.parent_code = p.city_code WHERE p.parent_code = '1' " +
            "AND c.city_full_name LIKE '%' || ? || '%' ORDER BY c.id", arrayOf(cityName), ::joined)

    /**
     * Here the city comes back as `cityName`, with no `cityShortName` or `cityFullName`.
     */
    override fun fuzzyQueryDistrictDataList(cityName: String) = query(
        "SELECT p.city_code AS provinceCode, p.city_short_name AS provinceName, c.city_code AS cityCode, " +
            "c.city_short_name AS cityName, d.city_code AS districtCode, d.city_short_name AS districtShortName, " +
            "d.city_full_name AS districtFullName FROM city_data_basic d JOIN city_data_basic c ON d.parent_code = c.city_code " +
            "JOIN city_data_basic p ON c.parent_code = p.city_code WHERE p.parent_code = '1' " +
            "AND d.city_full_name LIKE '%' || ? || '%' ORDER BY d.id", arrayOf(cityName), ::joined)

    /**
     * Searches every level, returning the first match by id.
     */
    override fun fuzzyQueryCityCode(cityName: String) =
        rows("city_full_name LIKE '%' || ? || '%'", cityName).firstOrNull()?.cityCode

    override fun fuzzyQueryCityCodeByParentCode(parentCode: String, cityName: String) =
        rows("parent_code = ? AND city_full_name LIKE '%' || ? || '%'", parentCode, cityName).firstOrNull()?.cityCode

    /** The place with its parents up to the province, each level's short name. */
    override fun queryCompleteCityName(cityCode: String): InnerJoinCompleteCityDataResultBean? {
        // Starts at the place and follows parents until code "1", keeping at most three rows, then
        // reverses them so the top comes first. District D → city C → province P gives [P, C, D];
        // a city gives [P, C], with a null district name. An unknown code gives an empty chain.
        val chain = generateSequence(queryCityData(cityCode)) { po -> po.parentCode?.takeIf { it != "1" }?.let { queryCityData(it) } }
            .take(3).toList().asReversed()
        if (chain.isEmpty()) return null
        return InnerJoinCompleteCityDataResultBean(chain.getOrNull(0)?.cityShortName, chain.getOrNull(1)?.cityShortName, chain.getOrNull(2)?.cityShortName)
    }

    override fun flushCityDataList(list: List<CityDataPo>) {
        // If any insert throws, the transaction rolls back and the old rows stay.
        db.runInTransaction {
            val w = db.openHelper.writableDatabase
            // All rows are deleted first, so the table ends up holding exactly `list`.
            w.delete("city_data_basic", null, null)
            list.forEach { po ->
                w.insert("city_data_basic", SQLiteDatabase.CONFLICT_REPLACE, ContentValues().apply {
                    put("id", po.id); put("city_code", po.cityCode); put("city_full_name", po.cityFullName)
                    put("city_short_name", po.cityShortName); put("parent_code", po.parentCode)
                    put("city_pinyin", po.cityPinyin); put("first_letter", po.firstLetter); put("hot_city", po.hotCity)
                })
            }
        }
    }
}
