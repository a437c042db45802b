/*
 * Per-game download state, stored under "tp_<gameId>"; every status change goes through
 * DlManager.cbProgress, which stores it and tells the followers.
 */
package cn.cj.dl.model

import cn.cj.dl.task.DlManager
import kotlinx.serialization.Serializable

/** Where a task stands: [status] 2 downloading, 4 paused, 5 finished; [size] of the file on the server. */
@Serializable
class DlProgress(val gameId: Int) {
    /**
     * A DlType code; 0 until a plan is chosen.
     */
    var plan = 0
    var status = 0
    var size = 0L
    var current = 0L
    var lastModify = ""

    /** Bytes the signing block grows by. */
    var offset = 0L
    var costTime = 0L
    var lastTime = 0L

    fun put() = DlManager.save("tp", gameId, this, serializer())

    fun start(name: String) {
        status = 2
        update(name)
    }

    fun update(name: String) = DlManager.cbProgress(this, name)

    fun pause() {
        status = 4
        // Without a stored task the reported name is empty.
        update(DlManager.task(gameId)?.name ?: "")
    }
}
