package com.sy277

import android.app.Activity
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import cn.cj.dl.DlFiles
import cn.cj.dl.task.DlManager
import com.sy277.app.core.view.game.GameDownloadManagerPage
import com.sy277.v27.DiscountView

/** Short examples of controls whose screens are not in this part of the app, for the start command. */
object Examples {
    val all: Map<String, (Activity) -> Unit> = mapOf(
        // A flash first-recharge label (7.5折, 续充8.5折) beside a plain 3.5折 one.
        "DiscountView" to { a ->
            a.setContentView(FrameLayout(a).apply {
                addView(DiscountView(a).apply { setData(1, 2, 1, 1, 7.5, 8.5, 0) }, FrameLayout.LayoutParams(220, 160))
                addView(DiscountView(a).apply { setData(1, 0, 1, 0, 0.0, 3.5, 0) },
                    FrameLayout.LayoutParams(220, 160).apply { leftMargin = 260 })
            })
        },
        // The download page with two tasks of files the stand-in serves: a zip finished, an APK paused after its head.
        "GameDownloadManager" to { a ->
            val zip = DlFiles.task("game.zip", DlFiles.zip())
            DlManager.start(zip)
            DlFiles.await { DlManager.progress(zip.gameId).status == 5 }
            val apk = DlFiles.apk(padding = false)
            DlFiles.startPaused(DlFiles.task("game/game.apk", apk), apk)
            (a as ComponentActivity).setContent { GameDownloadManagerPage("下载管理") }
        },
    )
}
