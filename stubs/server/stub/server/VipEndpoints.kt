// Stand-in server, month-card concern: the plans on sale, each user's card (opened by a paid order,
// kept here), the card's coupon (taken once) and the played games the card covers, from data/vip.json.
package stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

object VipEndpoints {
    /** The plans on sale (a test may swap them). */
    val plans = ArrayList<JsonElement>()

    /** Each user's card, by uid: {vip_level, expiry_time in seconds}. */
    val cards = HashMap<Int, JsonObject>()

    /** Taken coupons and paid orders, in order. */
    val coupons = ArrayList<JsonObject>()
    val orders = ArrayList<JsonObject>()

    fun register() {
        val data = StubServer.data("vip.json").jsonObject
        plans.clear()
        plans.addAll(data["plans"]!!.jsonArray)
        cards.clear()
        data["cards"]!!.jsonObject.forEach { (uid, card) -> cards[uid.toInt()] = card.jsonObject }
        coupons.clear()
        orders.clear()
        val games = data["games"]!!.jsonArray.associateBy { it.jsonObject["gameid"]!!.jsonPrimitive.int }
        val played = data["played"]!!.jsonObject

        StubServer.route("/vip/info") { r ->
            val uid = uid(r)
            val card = card(uid)
            JsonObject(mapOf("is_vip" to JsonPrimitive(if (card != null) 1 else 0), "vip_info" to (card ?: JsonNull),
                "types" to JsonArray(plans), "is_get_reward" to JsonPrimitive(if (coupons.any { uid(it) == uid }) 1 else 0)))
        }
        StubServer.route("/vip/played") { r ->
            JsonArray(played[uid(r).toString()]?.jsonArray.orEmpty().mapNotNull { games[it.jsonPrimitive.int] })
        }
        StubServer.route("/vip/open") { r ->
            val uid = uid(r)
            val day = r["day"]?.toIntOrNull()?.takeIf { it > 0 } ?: throw StubError(400, "请选择月卡套餐")
            val now = System.currentTimeMillis() / 1000
            val from = maxOf(now, card(uid)?.get("expiry_time")?.jsonPrimitive?.long ?: 0)
            cards[uid] = JsonObject(mapOf("vip_level" to JsonPrimitive(r["type"]?.toIntOrNull() ?: 0), "expiry_time" to JsonPrimitive(from + day * 86400L)))
            orders += JsonObject(mapOf("uid" to JsonPrimitive(uid), "type" to JsonPrimitive(r["type"]), "rmb" to JsonPrimitive(r["rmb"]),
                "day" to JsonPrimitive(day), "time" to JsonPrimitive(now)))
            JsonObject(emptyMap())
        }
        StubServer.route("/vip/coupon") { r ->
            val uid = uid(r)
            if (card(uid) == null) throw StubError(400, "请购买月卡后领取福利")
            if (coupons.any { uid(it) == uid }) throw StubError(400, "已领取")
            coupons += JsonObject(mapOf("uid" to JsonPrimitive(uid), "time" to JsonPrimitive(System.currentTimeMillis() / 1000)))
            JsonObject(emptyMap())
        }
    }

    private fun uid(r: StubRequest) = AccountEndpoints.user(r)["uid"]!!.jsonPrimitive.int

    private fun uid(record: JsonObject) = record["uid"]!!.jsonPrimitive.int

    /** The user's card while it lasts. */
    private fun card(uid: Int) = cards[uid]?.takeIf { it["expiry_time"]!!.jsonPrimitive.long > System.currentTimeMillis() / 1000 }
}
