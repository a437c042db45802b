// Stand-in server, account concern: sign-in, the signed-in user's profile, nickname, avatar and the
// latest app version, from data/users.json and data/app.json.
package stub.server

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object AccountEndpoints {
    /** The users by uid, with their passwords. */
    val users = LinkedHashMap<Int, JsonObject>()

    fun register() {
        users.clear()
        StubServer.data("users.json").jsonArray.forEach { users[it.jsonObject["uid"]!!.jsonPrimitive.int] = it.jsonObject }
        StubServer.route("/user/login") { r ->
            val user = users.values.firstOrNull {
                it["username"]?.jsonPrimitive?.content == r["username"] && it["password"]?.jsonPrimitive?.content == r["password"]
            } ?: throw StubError(401, "用户名或密码错误")
            public(user)
        }
        StubServer.route("/user/info") { public(user(it)) }
        StubServer.route("/user/nickname") { r ->
            val name = r["nickname"]?.trim()
            if (name.isNullOrEmpty()) throw StubError(400, "昵称不能为空")
            public(update(user(r), "user_nickname" to name))
        }
        StubServer.route("/user/avatar") { r ->
            val user = user(r)
            val bytes = r.file ?: throw StubError(400, "没有图片")
            val name = "avatar-${uid(user)}-${StubServer.files.size}.jpg"
            StubServer.files[name] = bytes
            public(update(user, "user_icon" to "${StubServer.url}/files/$name"))
        }
        StubServer.route("/app/version") { StubServer.data("app.json") }
    }

    private fun uid(user: JsonObject) = user["uid"]!!.jsonPrimitive.int

    /** The signed-in user of the call's token ("tk-<uid>"). */
    fun user(r: StubRequest): JsonObject =
        r["token"]?.removePrefix("tk-")?.toIntOrNull()?.let { users[it] } ?: throw StubError(401, "请先登录")

    fun update(user: JsonObject, vararg fields: Pair<String, Any?>) = user.with(*fields).also { users[uid(user)] = it }

    private fun public(user: JsonObject) = JsonObject(user - "password").with("token" to "tk-${uid(user)}")
}
