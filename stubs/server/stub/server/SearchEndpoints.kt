// Stand-in server, search concern (a stand-in for the app's server): the games, custom entries and
// activities of data/search.json whose names hold the keyword, the games a page at a time.
package stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object SearchEndpoints {
    fun register() {
        val data = StubServer.data("search.json").jsonObject
        StubServer.route("/game/search") { r ->
            val kw = r["kw"]?.trim() ?: ""
            val page = r["page"]?.toIntOrNull() ?: 1
            val size = r["pagecount"]?.toIntOrNull() ?: 10
            fun found(list: String, name: String) =
                data[list]!!.jsonArray.filter { kw.isNotEmpty() && it.name(name).contains(kw, ignoreCase = true) }
            buildJsonObject {
                put("list", JsonArray(found("games", "gamename_a").drop((page - 1) * size).take(size)))
                put("zdy", JsonArray(if (page == 1) found("zdy", "zdy_name") else emptyList()))
                put("active", JsonArray(if (page == 1) found("active", "gamename_a") else emptyList()))
            }
        }
    }

    private fun JsonElement.name(field: String) = jsonObject[field]?.jsonPrimitive?.content ?: ""
}
