// Stand-in server, home concern: the app's init data (the home header's style and tabs, the signed-in
// user's unread count, the search hint) and the H5 section (H5 games and the signed-in user's recently
// played ones), from data/init.json and data/h5.json.
package stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File

object HomeEndpoints {
    fun register() {
        StubServer.route("/app/init") { r ->
            val init = StubServer.data("init.json").jsonObject
            val unread = init["unread"]!!.jsonObject[uid(r).toString()]?.jsonPrimitive?.int ?: 0
            JsonObject(init - "unread").with("message_count" to unread)
        }
        StubServer.route("/game/h5") { r ->
            val h5 = StubServer.data("h5.json").jsonObject
            // Every game shows the one icon file served beside the data.
            StubServer.files["h5-icon.png"] = File("stubs/server/data/h5-icon.png").readBytes()
            val games = JsonArray(h5["games"]!!.jsonArray.map { it.jsonObject.with("gameicon" to "${StubServer.url}/files/h5-icon.png") })
            val played = h5["played"]!!.jsonObject[uid(r).toString()]?.jsonArray?.map { it.jsonPrimitive.int } ?: emptyList()
            JsonObject(emptyMap()).with(
                "recommendList" to games,
                "playedList" to JsonArray(played.mapNotNull { id -> games.firstOrNull { it.jsonObject["gameid"]!!.jsonPrimitive.int == id } }),
            )
        }
    }

    /** The signed-in user's uid, 0 when nobody is signed in. */
    private fun uid(r: StubRequest) = runCatching { AccountEndpoints.user(r)["uid"]!!.jsonPrimitive.int }.getOrDefault(0)
}
