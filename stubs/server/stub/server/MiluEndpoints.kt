// Stand-in server, Milu home feed concern: the feed from data/milu.json, whose images (data/milu/*.png)
// are served under /files/milu/.
package stub.server

import kotlinx.serialization.json.Json
import java.io.File

object MiluEndpoints {
    fun register() {
        File("stubs/server/data/milu").listFiles()!!.forEach { StubServer.files["milu/${it.name}"] = it.readBytes() }
        // The feed names its images by path on this server; the app gets them as full URLs.
        StubServer.route("/milu/index") {
            Json.parseToJsonElement(File("stubs/server/data/milu.json").readText().replace("\"/files/", "\"${StubServer.url}/files/"))
        }
    }
}
