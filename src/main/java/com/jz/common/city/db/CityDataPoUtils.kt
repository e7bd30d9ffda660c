/*
 * Flattens the backend's nested city list into CityDataPo rows by a depth-first walk. Each JSON
 * object becomes one row, then its "children" array is walked the same way, so a parent always
 * comes before its descendants. Non-object elements are skipped along with everything below them.
 */
package com.jz.common.city.db

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** Turns the backend's city tree (each place with its children) into the flat rows of city_data_basic. */
object CityDataPoUtils {

    @JvmStatic
    fun getCityDataPoList(list: List<JsonElement>): List<CityDataPo> =
        ArrayList<CityDataPo>().also { out -> list.forEach { flatten(it, out) } }

    private fun flatten(node: JsonElement, out: MutableList<CityDataPo>) {
        if (!node.isJsonObject) return
        val o = node.asJsonObject
        out.add(CityDataPo().apply {
            cityCode = o.str("city_code"); cityFullName = o.str("city_full_name"); cityShortName = o.str("city_short_name")
            parentCode = o.str("parent_code"); cityPinyin = o.str("city_pinyin"); firstLetter = o.str("first_letter")
            // A missing, null or non-numeric hot_city leaves hotCity null.
            hotCity = o.str("hot_city")?.toIntOrNull()
        })
        o.get("children")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { flatten(it, out) }
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
}
