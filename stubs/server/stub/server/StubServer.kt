// Stand-in for the app's own server, which cannot be had here: a JDK HttpServer on 127.0.0.1 (a free
// port) that answers the endpoints the app's view models call, from the JSON data files in
// stubs/server/data. One file per concern registers its endpoints in start().
package stub.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

/** One call: its form fields and, for an upload, the file's bytes. */
class StubRequest(val form: Map<String, String>, val file: ByteArray?) {
    operator fun get(name: String): String? = form[name]
}

/** Answered as an HTTP error with {"msg": message}. */
class StubError(val code: Int, message: String) : Exception(message)

object StubServer {
    private val routes = HashMap<String, (StubRequest) -> JsonElement>()

    /** Files served under /files/<name>. */
    val files = HashMap<String, ByteArray>()
    private var server: HttpServer? = null
    lateinit var url: String

    fun route(path: String, handler: (StubRequest) -> JsonElement) {
        routes[path] = handler
    }

    /** A fresh copy of a data file, so each start begins from the same data. */
    fun data(name: String): JsonElement = Json.parseToJsonElement(File("stubs/server/data/$name").readText())

    /** Starts the server once, points the app's base-URL setting at it and returns that URL. */
    fun start(): String {
        if (server == null) {
            val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            s.createContext("/") { handle(it) }
            s.start()
            server = s
            url = "http://127.0.0.1:${s.address.port}"
        }
        routes.clear()
        files.clear()
        AccountEndpoints.register()
        MiluEndpoints.register()
        VipEndpoints.register()
        DownloadEndpoints.register()
        NewGameEndpoints.register()
        PlusEndpoints.register()
        HomeEndpoints.register()
        BankEndpoints.register()
        SearchEndpoints.register()
        System.setProperty("sy277.api.url", url)
        return url
    }

    private fun handle(ex: HttpExchange) = ex.use {
        val (code, body) = try {
            val path = ex.requestURI.path
            if (path.startsWith("/files/")) {
                val bytes = files[path.removePrefix("/files/")] ?: throw StubError(404, "no such file")
                DownloadEndpoints.serve(ex, path.removePrefix("/files/"), bytes)
                return@use
            }
            val handler = routes[path] ?: throw StubError(404, "no such endpoint: $path")
            200 to handler(request(ex)).toString()
        } catch (e: StubError) {
            e.code to buildJsonObject { put("msg", JsonPrimitive(e.message)) }.toString()
        }
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun request(ex: HttpExchange): StubRequest {
        val bytes = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val form = HashMap<String, String>()
        ex.requestURI.rawQuery?.let { form += decode(it) }
        if (!type.startsWith("multipart/")) {
            form += decode(String(bytes))
            return StubRequest(form, null)
        }
        // multipart/form-data: text parts are fields, the part with a filename is the file.
        var file: ByteArray? = null
        val boundary = ("--" + type.substringAfter("boundary=")).toByteArray(Charsets.ISO_8859_1)
        val text = String(bytes, Charsets.ISO_8859_1)
        text.split(String(boundary, Charsets.ISO_8859_1)).forEach { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            if (head.contains("filename=")) file = content.toByteArray(Charsets.ISO_8859_1)
            else form[name] = String(content.toByteArray(Charsets.ISO_8859_1))
        }
        return StubRequest(form, file)
    }

    private fun decode(query: String) = query.split("&").filter { "=" in it }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }
}

fun JsonObject.with(vararg fields: Pair<String, Any?>) = JsonObject(this + fields.associate { (k, v) ->
    k to when (v) {
        is JsonElement -> v
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        null -> kotlinx.serialization.json.JsonNull
        else -> JsonPrimitive(v.toString())
    }
})
