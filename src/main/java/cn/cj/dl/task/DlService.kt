/*
 * Queues download runnables on a single daemon thread named "dl", so downloads run one at a time
 * in the order they were started.
 */
package cn.cj.dl.task

import java.util.concurrent.Executors

/** Runs the downloads on one worker thread, one after another. */
object DlService {
    /** Least time (ms) between two progress callbacks of a running download. */
    const val MIN_FRESH_DB_INTERVAL = 500L

    private val worker = Executors.newSingleThreadExecutor { Thread(it, "dl").apply { isDaemon = true } }

    fun run(task: DlRunnable) = worker.execute(task)
}
