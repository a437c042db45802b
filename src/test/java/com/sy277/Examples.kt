/*
 * Maps a name to a function that fills an activity with one example control, using data from the
 * stub server wherever the control needs it. Some examples run downloads or posts on the calling
 * thread before they set any content, so the function blocks until that work is done.
 */
package com.sy277

import android.app.Activity
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import cn.cj.dl.DlFiles
import cn.cj.dl.task.DlManager
import com.sy277.app.core.view.game.GameDownloadManagerPage
import android.widget.LinearLayout
import androidx.compose.material.Text
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.DialogNavigator
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.sy277.app.core.data.model.InitDataVo
import com.sy277.app.core.net.Api
import com.sy277.v26.holder.H5DataVo
import com.sy277.v26.widget.HeaderNavigationLayout
import com.sy277.v26.widget.JPH5Layout
import com.sy277.v27.DiscountView
import kotlinx.coroutines.runBlocking

/** Short examples of controls whose screens are not in this part of the app, for the start command. */
object Examples {
    /**
     * mapOf keeps insertion order, so the examples are listed in the order written; each value
     * replaces the content of the activity it is given.
     */
    val all: Map<String, (Activity) -> Unit> = mapOf(
        // A flash first-recharge label (7.5折, 续充8.5折) beside a plain 3.5折 one.
        "DiscountView" to { a ->
            a.setContentView(FrameLayout(a).apply {
                // Both views are 150 by 110 pixels.
                addView(DiscountView(a).apply { setData(1, 2, 1, 1, 7.5, 8.5, 0) }, FrameLayout.LayoutParams(150, 110))
                // A left margin of 165 puts the second view beside the first with a 15-pixel gap.
                addView(DiscountView(a).apply { setData(1, 0, 1, 0, 0.0, 3.5, 0) },
                    FrameLayout.LayoutParams(150, 110).apply { leftMargin = 165 })
            })
        },
        // The download page with two tasks of files the stand-in serves: a zip finished, an APK paused after its head.
        "GameDownloadManager" to { a ->
            val zip = DlFiles.task("game.zip", DlFiles.zip())
            // Runs the zip download to completion before the page is shown.
            DlManager.start(zip)
            // Blocks for up to 20 seconds until the zip is finished.
            DlFiles.await { DlManager.progress(zip.gameId).status == 5 }
            // No padding, so the block has to grow, which is the case where a paused file shows
            // the grown block.
            val apk = DlFiles.apk(padding = false)
            // Returns only once the paused file holds the head plus the grown block.
            DlFiles.startPaused(DlFiles.task("game/game.apk", apk), apk)
            (a as ComponentActivity).setContent { GameDownloadManagerPage("下载管理") }
        },
        // The home header from the init data over a blue home background, then the plain white one (no
        // style), above a NavHost whose pages show their route: the header's four routes and the tabs' routes.
        "HeaderNavigationLayout" to { a ->
            val init = runBlocking { Api.post<InitDataVo>("/app/init") }
            // runBlocking has already waited for the init data. Both headers below share these
            // holders, so they are set once from that data.
            HeaderNavigationLayout.index.value = 0
            HeaderNavigationLayout.messageCount.value = init.message_count
            HeaderNavigationLayout.searchText.value = init.search_text
            // A controller built by hand needs its Compose and dialog navigators registered before
            // NavHost can use it.
            val nav = NavHostController(a).apply { navigatorProvider.addNavigator(ComposeNavigator()); navigatorProvider.addNavigator(DialogNavigator()) }
            // Every route the headers may navigate to gets a page. distinct drops routes listed
            // twice, and menu items without a route are skipped.
            val routes = (listOf("home", "search", "message_list", "download_app") + init.menu.orEmpty().mapNotNull { it.route }).distinct()
            a.setContentView(LinearLayout(a).apply {
                orientation = LinearLayout.VERTICAL
                // The first header gets a blue background in place of the home background.
                addView(HeaderNavigationLayout(a).apply { setBackgroundColor(0xFF2F7BFF.toInt()); setData(init, nav) })
                // Clearing app_style through copy gives the plain white header.
                addView(HeaderNavigationLayout(a).apply { setData(init.copy(app_style = null), nav) })
                addView(ComposeView(a).apply {
                    // Each page shows its own route, so the destination of a tap can be read on
                    // screen.
                    setContent { NavHost(nav, "home") { routes.forEach { r -> composable(r) { Text("页面: $r") } } } }
                })
            })
        },
        // The H5 section from the stand-in's H5 data (近期玩过 only for a signed-in player who played some).
        "JPH5Layout" to { a ->
            val data = runBlocking { Api.post<H5DataVo>("/game/h5") }
            // The view is built only after the H5 data has arrived.
            a.setContentView(JPH5Layout(a).apply { setData(data) })
        },
    )
}
