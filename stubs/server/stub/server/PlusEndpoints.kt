// Stand-in server, plus-membership concern: a member's plus data, the days left, today's 福利币 claim
// and the purchase record, from data/plus.json (alice a member, bob not).
package stub.server

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.time.LocalDate
import java.time.temporal.ChronoUnit

object PlusEndpoints {
    /** Plus data by uid. */
    val plus = HashMap<Int, JsonObject>()

    fun register() {
        plus.clear()
        StubServer.data("plus.json").jsonObject.forEach { (uid, p) -> plus[uid.toInt()] = p.jsonObject }
        StubServer.route("/plus/data") { JsonObject(of(it) - "records") }
        StubServer.route("/plus/day") { r ->
            val expire = of(r)["plus_expire"]!!.jsonPrimitive.content
            val day = if (expire.isEmpty()) 0 else ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(expire)).coerceAtLeast(0)
            buildJsonObject { put("day", day) }
        }
        StubServer.route("/plus/coin") { r ->
            val p = of(r)
            if (p["vip_level"]!!.jsonPrimitive.int <= 0) throw StubError(403, "请先开通PLUS会员")
            if (p["is_get_coupon"]!!.jsonPrimitive.content == "true") throw StubError(400, "今天已领取")
            val uid = AccountEndpoints.user(r)["uid"]!!.jsonPrimitive.int
            plus[uid] = p.with("is_get_coupon" to true, "get_coupon_type" to 1)
            JsonObject(plus[uid]!! - "records")
        }
        StubServer.route("/plus/record") { of(it)["records"]!! }
    }

    private fun of(r: StubRequest) = plus[AccountEndpoints.user(r)["uid"]!!.jsonPrimitive.int] ?: throw StubError(404, "没有PLUS数据")
}
