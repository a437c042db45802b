/*
 * Describes one download request, stored as JSON under "task_<gameId>"; DlManager treats that
 * key's presence as the task existing.
 */
package cn.cj.dl.model

import cn.cj.dl.task.DlManager
import cn.cj.dl.task.enums.DlType
import kotlinx.serialization.Serializable

/** One download: the game's APK at [url], to carry [channel]; [jp] names its file on the download host. */
@Serializable
class DlTask(
    var gameId: Int,
    var url: String,
    val name: String,
    val channel: String = "",
    val gameType: Int = 0,
    val jp: String = "",
    /** The plan when the server tells none. */
    val plan: Int = DlType.DIRECT.code
) {
    fun put() = DlManager.save("task", gameId, this, serializer())
}
