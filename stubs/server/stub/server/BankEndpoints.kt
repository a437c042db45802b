// Stand-in server, bank-card concern: the user's bound cards, the payment under way and the UnionPay
// orders made with a card and their SMS codes, from data/bank.json. Paying itself is the billing stand-in's.
package stub.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object BankEndpoints {
    /** The orders made, by id: the user, the card and the fields sent. */
    val orders = LinkedHashMap<String, JsonObject>()

    fun register() {
        orders.clear()
        val data = StubServer.data("bank.json").jsonObject
        val cards = data["cards"]!!.jsonArray.map { it.jsonObject }
        fun uid(o: JsonObject) = o["uid"]!!.jsonPrimitive.int
        fun cardsOf(r: StubRequest) = AccountEndpoints.user(r).let { u -> cards.filter { uid(it) == uid(u) } }
        StubServer.route("/bank/cards") { r -> JsonArray(cardsOf(r).map { JsonObject(it - "uid") }) }
        StubServer.route("/pay/union/init") { r ->
            val u = AccountEndpoints.user(r)
            data["payments"]!!.jsonArray.map { it.jsonObject }.firstOrNull { uid(it) == uid(u) }
                ?: throw StubError(404, "没有待支付的订单")
        }
        StubServer.route("/pay/union/order") { r ->
            val card = cardsOf(r).firstOrNull { it["id"]!!.jsonPrimitive.content == r["card_id"] }
                ?: throw StubError(400, "请选择银行卡")
            val id = "U%04d".format(orders.size + 1)
            orders[id] = JsonObject(emptyMap()).with("card_id" to card["id"], "amount" to r["amount"], "mobile" to r["mobile"],
                "name" to r["name"], "id_no" to r["id_no"])
            JsonObject(emptyMap()).with("order_id" to id)
        }
        StubServer.route("/pay/union/sms") { r ->
            AccountEndpoints.user(r)
            orders[r["order_id"]] ?: throw StubError(404, "订单不存在")
            JsonObject(emptyMap())
        }
    }
}
