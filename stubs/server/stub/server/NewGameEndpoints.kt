// Stand-in server, new-games concern: the first-screen timeline one day per page, the weekly ranking
// and the game lists, from data/newgame.json. -Dstub.week=empty makes the weekly ranking empty.
package stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

object NewGameEndpoints {
    fun register() {
        val data = StubServer.data("newgame.json").jsonObject
        StubServer.route("/newgame/first") { r ->
            val page = r["page"]?.toIntOrNull() ?: throw StubError(400, "page?")
            list(listOfNotNull(data["first"]!!.jsonArray.getOrNull(page - 1)))
        }
        StubServer.route("/newgame/week") {
            list(if (System.getProperty("stub.week") == "empty") emptyList() else data["week"]!!.jsonArray)
        }
        StubServer.route("/newgame/list") { list(data["games"]!!.jsonArray) }
        StubServer.route("/newgame/third") { list(data["third"]!!.jsonArray) }
    }

    private fun list(items: List<JsonElement>) = JsonObject(mapOf("list" to JsonArray(items)))
}
