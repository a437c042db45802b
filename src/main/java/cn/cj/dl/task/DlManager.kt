/*
 * Persists tasks, progress and layouts as JSON strings in one preferences file. It keeps one live
 * DlProgress per game, shared by the running download and the page. Runnables are queued on
 * DlService, and progress, failure and finish are relayed to every follower.
 */
package cn.cj.dl.task

import android.content.Context
import cn.cj.dl.model.DlProgress
import cn.cj.dl.model.DlTask
import com.blankj.utilcode.util.Utils
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/** Keeps the tasks (in the app's preferences), runs them through [DlService] and tells who follows them. */
object DlManager {
    /**
     * Stored JSON with keys the classes no longer have still decodes.
     */
    val sJson = Json { ignoreUnknownKeys = true }

    /** Who follows the tasks (the download page). */
    interface Follower {
        fun onProgress(tp: DlProgress, name: String) {}
        fun onFailure(gameId: Int, msg: String) {}
        fun onFinish(gameId: Int, file: File) {}
    }

    /**
     * Copy-on-write lets the worker thread iterate while the page adds or removes itself.
     */
    val followers = CopyOnWriteArrayList<Follower>()

    private val store get() = Utils.getApp().getSharedPreferences("cj_dl", Context.MODE_PRIVATE)
    /**
     * Cache of live progress objects; the runnable mutates the same instance the page reads.
     */
    private val progress = ConcurrentHashMap<Int, DlProgress>()
    private val running = ConcurrentHashMap<Int, DlRunnable>()

    /**
     * The key is kind plus id, e.g. "task_7"; apply writes asynchronously.
     */
    fun <T> save(kind: String, gameId: Int, value: T, serializer: KSerializer<T>) =
        store.edit().putString("${kind}_$gameId", sJson.encodeToString(serializer, value)).apply()

    fun <T> load(kind: String, gameId: Int, serializer: KSerializer<T>): T? =
        store.getString("${kind}_$gameId", null)?.let { sJson.decodeFromString(serializer, it) }

    fun getDlFile(gameId: Int): File = File(Utils.getApp().filesDir, "dl").apply { mkdirs() }.resolve("$gameId.apk")

    fun task(gameId: Int): DlTask? = load("task", gameId, DlTask.serializer())

    /**
     * Only "task_" keys count, so "tp_" and "sign_" entries are skipped; results are sorted by id.
     */
    fun tasks(): List<DlTask> = store.all.keys.filter { it.startsWith("task_") }
        .mapNotNull { task(it.removePrefix("task_").toInt()) }.sortedBy { it.gameId }

    /** The live progress of a task, as the store last had it. */
    fun progress(gameId: Int): DlProgress =
        progress.getOrPut(gameId) { load("tp", gameId, DlProgress.serializer()) ?: DlProgress(gameId) }

    /** Starts [task] on the worker, or resumes it from its file's length; a new task starts from nothing. */
    fun start(task: DlTask) {
        // A task not yet stored replaces any cached progress with a fresh one; a stored task keeps
        // its progress and resumes.
        if (task(task.gameId) == null) progress[task.gameId] = DlProgress(task.gameId)
        task.put()
        val runnable = DlRunnable(task, progress(task.gameId))
        // Registered before queueing, so pause and removeTask find it even while it waits behind
        // another download.
        running[task.gameId] = runnable
        DlService.run(runnable)
    }

    fun pause(gameId: Int) {
        // A task with no runnable in memory, e.g. after the process restarted, is only marked
        // paused.
        running[gameId]?.pauseTask() ?: progress(gameId).pause()
    }

    fun cbProgress(tp: DlProgress, name: String) {
        // a removed task's last callbacks keep nothing
        if (task(tp.gameId) != null) tp.put()
        followers.forEach { it.onProgress(tp, name) }
    }

    fun cbFailure(gameId: Int, msg: String) = followers.forEach { it.onFailure(gameId, msg) }

    fun cbFinish(gameId: Int, file: File) {
        // Dropped before notifying, so a follower that restarts the task keeps its fresh runnable
        // registered.
        running.remove(gameId)
        followers.forEach { it.onFinish(gameId, file) }
    }

    /** Stops the task and drops it, its progress, its layout and its file. */
    fun removeTask(gameId: Int) {
        running.remove(gameId)?.pauseTask()
        store.edit().remove("task_$gameId").remove("tp_$gameId").remove("sign_$gameId").apply()
        // A later progress(gameId) then builds a new object instead of returning the dropped one.
        progress.remove(gameId)
        getDlFile(gameId).delete()
    }
}
