// Stand-in backend (stubs/server): AMap's web services on their host (restapi; answered in the services' own form,
// without the envelope), nothing seeded:
//   GET v3/assistant/inputtips  keywords, city, citylimit: the places whose name or address holds the word and,
//                               with citylimit true, whose district lies in the city (asked by the stand-in
//                               stubs/com/amap/api/services/help/Inputtips.java); each in the service's tip form
//                               (name, district, adcode, location "longitude,latitude", address)
//   GET v3/ip                   the IP location: the province and city of [networkLocation] (none: without a place)
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object PlaceEndpoints {
    /** A place: its [district] as the service writes it, province, city and district (四川省成都市武侯区). */
    class Place(val name: String, val district: String, val adcode: String, val longitude: Double, val latitude: Double, val address: String)

    /** The places the service knows (a test adds them). */
    val places = mutableListOf<Place>()

    /** Where the IP location places the network (四川省, 成都市). */
    class NetworkLocation(val province: String, val city: String)

    /** The network's location (a test sets it; null: the service finds no place). */
    @Volatile
    var networkLocation: NetworkLocation? = null

    fun install(server: StandInServer) {
        server.routes.add("GET", "v3/assistant/inputtips") { request ->
            val word = request.param("keywords").orEmpty()
            val city = request.param("city").orEmpty()
            val limit = request.param("citylimit") == "true"
            val found = synchronized(places) {
                places.filter { word.isNotEmpty() && (word in it.name || word in it.address) && (!limit || city in it.district) }
            }
            JsonObject().apply {
                addProperty("status", "1")
                addProperty("count", found.size.toString())
                add("tips", JsonArray().apply {
                    found.forEach { p ->
                        add(JsonObject().apply {
                            addProperty("name", p.name); addProperty("district", p.district); addProperty("adcode", p.adcode)
                            addProperty("location", "${p.longitude},${p.latitude}"); addProperty("address", p.address)
                        })
                    }
                })
            }
        }
        server.routes.add("GET", "v3/ip") { _ ->
            JsonObject().apply {
                addProperty("status", "1")
                networkLocation?.let { addProperty("province", it.province); addProperty("city", it.city) }
            }
        }
    }
}
