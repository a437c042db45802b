/*
 * Runs a real DlManager download and drives it from the account page's download list: pause it,
 * then resume it to the end. A follower blocks the download thread on the first progress report
 * past zero, so the page sees the download running when it opens. Two latches order the threads:
 * held lets the test go on once data has arrived, and release lets the download continue only
 * after the pause tap. File length and progress status are polled to keep each check from racing
 * the download thread.
 */
package com.sy277.app.core.view.game

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import cn.cj.dl.DlFiles
import cn.cj.dl.model.DlProgress
import cn.cj.dl.task.DlManager
import com.sy277.Host
import com.sy277.v27.JPAccountActivity
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameDownloadManagerTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val host by lazy { Host(compose) }

    @Test
    fun pauseAndResumeOnThePage() {
        host.login("alice")
        val apk = DlFiles.apk(padding = true)
        val task = DlFiles.task("page/page.apk", apk)
        // holds the download once its head is in, until the page has paused it
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        DlManager.followers += object : DlManager.Follower {
            override fun onProgress(tp: DlProgress, name: String) {
                // Reports for other games and the zero-byte start report are ignored. The follower
                // removes itself first, so later progress runs unblocked.
                if (tp.gameId != task.gameId || tp.current == 0L) return
                DlManager.followers -= this
                held.countDown()
                // Blocking here stalls the download thread inside its own callback; the 20-second
                // timeout keeps a failing run from hanging.
                release.await(20, TimeUnit.SECONDS)
            }
        }
        DlManager.start(task)
        held.await(20, TimeUnit.SECONDS)
        host.launch(JPAccountActivity::class.java)
        host.click("查看下载进度")
        host.followStarted()
        assertTrue(host.text(), host.text().contains("下载中"))
        host.click("暂停")
        release.countDown()
        // The layout's "cod" entry is the length the file must reach once the pause takes hold;
        // waiting for it keeps the paused-label check from running too early.
        val cod = DlFiles.layout(apk)["cod"]!!.jsonPrimitive.long
        DlFiles.await { DlManager.getDlFile(task.gameId).length() == cod }
        host.settle()
        assertTrue(host.text(), host.text().contains("已暂停"))
        host.click("继续")
        // After resuming, the wait ends when progress reports status 5; the page must then show
        // completion and 100%.
        DlFiles.await { DlManager.progress(task.gameId).status == 5 }
        host.settle()
        assertTrue(host.text(), host.text().contains("已完成") && host.text().contains("100%"))
    }
}
