/*
 * Shows the download manager as a Compose page. While on screen it follows DlManager and re-reads
 * the stored task list after each callback. Each task is drawn with its live progress and a pause
 * or resume button that calls back into DlManager.
 */
package com.sy277.app.core.view.game

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import cn.cj.dl.model.DlProgress
import cn.cj.dl.model.DlTask
import cn.cj.dl.task.DlManager
import com.sy277.app.core.tool.ToastT
import com.sy277.jp.CF3
import com.sy277.jp.RCS
import com.sy277.jp.RCS10
import com.sy277.jp.c3
import com.sy277.jp.c6
import com.sy277.jp.c9
import com.sy277.jp.cF6
import com.sy277.jp.cMain
import com.sy277.jp.white
import com.sy277.v31.T
import com.sy277.v31.click
import java.io.File
import ui.fragment.SupportFragment

class GameDownloadManagerFragment : SupportFragment() {
    override val title get() = "下载管理"

    /**
     * The page is built in Compose inside a plain view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { GameDownloadManagerPage(title) } }
}

/** The downloader's tasks with their progress and status; a running task can be paused, a paused one resumed. */
@Composable
fun GameDownloadManagerPage(title: String) {
    // Counts callbacks; bumping it triggers recomposition, because DlProgress fields are not
    // observable state.
    var changes by remember { mutableIntStateOf(0) }
    DisposableEffect(Unit) {
        // Callbacks may arrive on the download thread, so state changes are posted to the main
        // thread.
        val main = Handler(Looper.getMainLooper())
        val follower = object : DlManager.Follower {
            override fun onProgress(tp: DlProgress, name: String) {
                main.post { changes++ }
            }

            override fun onFailure(gameId: Int, msg: String) {
                ToastT.error(msg)
                main.post { changes++ }
            }

            override fun onFinish(gameId: Int, file: File) {
                main.post { changes++ }
            }
        }
        DlManager.followers += follower
        // Unregistering on dispose keeps the follower list from holding a page that has left the
        // screen.
        onDispose { DlManager.followers -= follower }
    }
    // The task list is re-read from the store only when changes moves.
    val tasks = remember(changes) { DlManager.tasks() }
    Column(Modifier.fillMaxSize().background(cF6).verticalScroll(rememberScrollState()).padding(15.dp)) {
        T(title, c3, 18, bold = true)
        if (tasks.isEmpty()) T("暂无下载任务", c9, 14, modifier = Modifier.padding(top = 20.dp))
        // Passing changes gives each item a new argument after every callback, so it re-reads tp's
        // mutable fields.
        tasks.forEach { DlTaskItem(it, DlManager.progress(it.gameId), changes) }
    }
}

@Composable
private fun DlTaskItem(task: DlTask, tp: DlProgress, @Suppress("UNUSED_PARAMETER") changes: Int) {
    // Whole percent, e.g. 512 of 2048 bytes gives 25; an unknown size shows 0.
    val percent = if (tp.size > 0) (tp.current * 100 / tp.size).toInt() else 0
    Column(Modifier.padding(top = 10.dp).fillMaxWidth().background(white, RCS10).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            T(task.name, Modifier.weight(1f), c3, 15, bold = true, singleLine = true)
            T(
                when (tp.status) {
                    5 -> "已完成"
                    4 -> "已暂停"
                    2 -> "下载中"
                    else -> "等待中"
                }, c6, 13
            )
        }
        LinearProgressIndicator(percent / 100f, Modifier.fillMaxWidth().padding(vertical = 8.dp), cMain, CF3)
        Row(verticalAlignment = Alignment.CenterVertically) {
            T("${size(tp.current)} / ${size(tp.size)}  $percent%", Modifier.weight(1f), c9, 12)
            // Finished tasks get no button; waiting ones show pause.
            if (tp.status != 5) {
                // Resume goes through start, which keeps the stored progress because the task is
                // already saved.
                val paused = tp.status == 4
                T(
                    if (paused) "继续" else "暂停", white, 13,
                    modifier = Modifier.background(if (paused) cMain else c9, RCS)
                        .click { if (paused) DlManager.start(task) else DlManager.pause(task.gameId) }
                        .padding(horizontal = 14.dp, vertical = 4.dp)
                )
            }
        }
    }
}

/**
 * Binary units: 1572864 bytes shows 1.5MB, 1536 shows 1.5KB, and negatives show 0.0KB.
 */
private fun size(bytes: Long) =
    if (bytes >= 1 shl 20) "%.1fMB".format(bytes / 1048576.0) else "%.1fKB".format(bytes.coerceAtLeast(0) / 1024.0)
