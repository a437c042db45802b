// Stand-in server, download concern: serves the files under /files/ with Range and Last-Modified, and
// answers the downloader's channel endpoint with the APK layout computed from the file it serves.
package stub.server

import cn.cj.dl.apk.ChannelWriter
import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

object DownloadEndpoints {
    /** Last-Modified of each file (ms); files put without it date from the server's start. */
    val modified = HashMap<String, Long>()
    private val started = System.currentTimeMillis()

    fun register() {
        modified.clear()
        // src is the file's path on the download host: /files/<name> here (or /<name>)
        StubServer.route("/channel") { r ->
            val name = r["src"]?.removePrefix("/")?.removePrefix("files/")
            layout(StubServer.files[name] ?: throw StubError(404, "no such file"))
        }
    }

    /** Serves [bytes] as file [name], a new version of it (a later Last-Modified); returns its URL. */
    fun put(name: String, bytes: ByteArray): String {
        StubServer.files[name] = bytes
        modified[name] = maxOf(System.currentTimeMillis(), (modified[name] ?: 0) + 1000)
        return "${StubServer.url}/files/$name"
    }

    /** Answers HEAD or GET with the file, or the part a "Range: bytes=a-[b]" asks for. */
    fun serve(ex: HttpExchange, name: String, bytes: ByteArray) {
        val time = Instant.ofEpochMilli(modified[name] ?: started).atZone(ZoneOffset.UTC)
        ex.responseHeaders.add("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(time))
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        val range = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.split("-")
        val from = range?.get(0)?.toInt() ?: 0
        val to = minOf(range?.get(1)?.toIntOrNull() ?: Int.MAX_VALUE, bytes.size - 1)
        if (from > to) return ex.sendResponseHeaders(416, -1)
        if (range != null) ex.responseHeaders.add("Content-Range", "bytes $from-$to/${bytes.size}")
        val code = if (range == null) 200 else 206
        if (ex.requestMethod == "HEAD") {
            ex.responseHeaders.add("Content-Length", "${to + 1 - from}")
            return ex.sendResponseHeaders(code, -1)
        }
        ex.sendResponseHeaders(code, (to + 1 - from).toLong())
        ex.responseBody.write(bytes, from, to + 1 - from)
    }

    /**
     * The zip's end of central directory (eod) and central directory (cod) offsets and, for an APK with a
     * signing block, the block's offset and size field, its ID-value pairs and the padding pair ("empty").
     * Not a zip: {}.
     */
    fun layout(b: ByteArray): JsonObject {
        val eod = (b.size - 22 downTo maxOf(0, b.size - 22 - 0xffff)).firstOrNull { le(b, it, 4) == 0x06054b50L }
            ?: return JsonObject(emptyMap())
        val cod = le(b, eod + 16, 4).toInt()
        val zip = JsonObject(emptyMap()).with("cod" to cod, "eod" to eod)
        if (cod < 32 || String(b, cod - 16, 16) != "APK Sig Block 42") return zip.with("blocks" to JsonArray(emptyList()))
        val size = le(b, cod - 24, 8)
        val start = (cod - size - 8).toInt()
        val blocks = ArrayList<JsonObject>()
        var at = start + 8
        while (at < cod - 24) {
            val len = le(b, at, 8)
            blocks += JsonObject(emptyMap()).with("id" to le(b, at + 8, 4), "offset" to at, "size" to len)
            at += 8 + len.toInt()
        }
        val empty = blocks.firstOrNull { it["id"].toString() == "${ChannelWriter.PADDING_ID}" }
        return zip.with("signingBlock" to start, "signingBlockSize" to size, "blocks" to JsonArray(blocks), "empty" to empty)
    }

    private fun le(b: ByteArray, at: Int, n: Int) = (0 until n).fold(0L) { v, i -> v or ((b[at + i].toLong() and 0xff) shl (8 * i)) }
}
