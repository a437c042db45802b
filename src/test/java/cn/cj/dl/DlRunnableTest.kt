/*
 * Runs the real downloader end to end against the stub server under Robolectric. The cases are a
 * plain download, the V1 comment and V2 block channel plans, a pause followed by a resume, and the
 * ways a task gets removed. One follower is added to the shared DlManager before each test and
 * removed afterwards. It records failures and finished ids in thread-safe lists and passes
 * progress on to a hook each test can replace. Two helpers start a task and wait, one until it
 * finishes and the other until DlManager drops it.
 */
package cn.cj.dl

import cn.cj.dl.model.DlProgress
import cn.cj.dl.model.DlTask
import cn.cj.dl.task.DlManager
import cn.cj.dl.task.enums.DlType
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipFile
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.server.DownloadEndpoints
import stub.server.StubServer

@RunWith(RobolectricTestRunner::class)
class DlRunnableTest {
    /**
     * Copy-on-write lists are used because the worker appends to them while the test thread reads
     * them.
     */
    private val failures = CopyOnWriteArrayList<Pair<Int, String>>()
    private val finished = CopyOnWriteArrayList<Int>()
    /**
     * A test replaces this hook when it needs to act in the middle of a download.
     */
    private var onProgress: (DlProgress) -> Unit = {}
    private val follower = object : DlManager.Follower {
        override fun onProgress(tp: DlProgress, name: String) = onProgress(tp)
        override fun onFailure(gameId: Int, msg: String) {
            failures += gameId to msg
        }

        override fun onFinish(gameId: Int, file: File) {
            finished += gameId
        }
    }

    @Before
    fun setUp() {
        StubServer.start()
        // The same follower object is added here and removed in tearDown, so one test's follower
        // never sees another test's calls.
        DlManager.followers += follower
    }

    @After
    fun tearDown() {
        DlManager.followers -= follower
    }

    private fun download(task: DlTask): File {
        DlManager.start(task)
        DlFiles.await { task.gameId in finished }
        // A finish callback must come with the task's status at 5.
        assertEquals(5, DlManager.progress(task.gameId).status)
        return DlManager.getDlFile(task.gameId)
    }

    private fun removed(task: DlTask): List<String> {
        DlManager.start(task)
        // A task that fails for good is dropped from DlManager. The messages returned are the
        // failures it reported along the way.
        DlFiles.await { DlManager.task(task.gameId) == null }
        return failures.filter { it.first == task.gameId }.map { it.second }
    }

    @Test
    fun direct() {
        // not an .apk: the server gives no layout, the task's own plan holds
        val zip = DlFiles.zip()
        // The downloaded bytes match the source exactly.
        assertArrayEquals(zip, download(DlFiles.task("game.zip", zip)).readBytes())
    }

    @Test
    fun v1ZipComment() {
        val zip = DlFiles.zip()
        val file = download(DlFiles.task("v1/v1.apk", zip))
        val b = file.readBytes()
        // V1 keeps everything except the last 2 bytes, which are the empty comment's length, and
        // writes a new comment length and comment after them.
        assertArrayEquals(zip.copyOf(zip.size - 2), b.copyOf(zip.size - 2))
        // For the 10-character channel, 2 + 10 + 2 bytes replace the last 2, so the file ends up
        // 12 bytes longer.
        assertEquals(zip.size + DlFiles.CHANNEL.length + 2, b.size)
        // Only the beginning of the comment is checked against the channel.
        assertEquals(DlFiles.CHANNEL, ZipFile(file).use { it.comment }.take(DlFiles.CHANNEL.length))
    }

    @Test
    fun v2ApkBlock() {
        // the channel pair fits in the padding: the block keeps its 4096 bytes
        val apk = DlFiles.apk(padding = true)
        val task = DlFiles.task("v2/v2.apk", apk)
        DlFiles.checkApk(download(task), apk)
        // The file is the same length as the source, because the channel pair went into the
        // padding.
        assertEquals(apk.size, DlManager.getDlFile(task.gameId).length().toInt())
    }

    @Test
    fun v2ApkOld() {
        // no layout for this URL, a V2 plan: downloaded whole, then ChannelWriter writes the channel pair
        val apk = DlFiles.apk(padding = false)
        DlFiles.checkApk(download(DlFiles.task("old.bin", apk, DlType.V2_APK_BLOCK)), apk)
    }

    @Test
    fun pauseAndResume() {
        // no padding: the block grows by a page, the end of central directory moves with it
        val apk = DlFiles.apk(padding = false)
        val task = DlFiles.task("v2b/v2b.apk", apk)
        val tp = DlFiles.startPaused(task, apk)
        val paused = DlManager.getDlFile(task.gameId).length()
        Thread.sleep(300)
        // A pause leaves the status at 4.
        assertEquals(4, tp.status)
        // The file has not grown 300 ms later, so the worker really did stop.
        assertEquals(paused, DlManager.getDlFile(task.gameId).length())
        // The offset records how far the block grew.
        assertEquals(4096L, tp.offset)
        // Resumes from the task that DlManager kept after the pause.
        val file = download(DlManager.task(task.gameId)!!)
        DlFiles.checkApk(file, apk)
        // The finished file is the source plus the page the block grew by.
        assertEquals(apk.size + 4096L, file.length())
        // paused from the read loop's first callback (after the start's), just before it reads: the read the pause
        // ends is no failure; the pause's own callback comes third, the request's last fourth
        val zip = DlFiles.task("pz.zip", DlFiles.zip())
        val calls = AtomicInteger()
        // Only this task's callbacks are counted, and the count passes 3 once the request's last
        // callback has arrived.
        onProgress = { if (it.gameId == zip.gameId && calls.incrementAndGet() == 2) DlManager.pause(zip.gameId) }
        DlManager.start(zip)
        DlFiles.await { calls.get() > 3 }
        assertEquals(4, DlManager.progress(zip.gameId).status)
        // The read that the pause cut short must not be reported as a failure.
        assertTrue(failures.none { it.first == zip.gameId })
    }

    @Test
    fun failures() {
        // The message reported on each retry.
        val retry = "下载过程异常,正在重试."
        // a new version (Last-Modified) once the head is in
        val apk = DlFiles.apk(padding = true)
        val newer = DlFiles.task("lm/lm.apk", apk)
        // Putting the same bytes again gives the file a new Last-Modified, which the downloader
        // treats as a new version.
        onProgress = { if (it.gameId == newer.gameId && it.current > 0) DownloadEndpoints.put("lm/lm.apk", apk) }
        // Only the first message is checked.
        assertEquals("发现有新版本,请重新下载", removed(newer).first())
        // the file gone: three failed retries
        val gone = DlFiles.task("gone.zip", DlFiles.zip())
        // Removing the file on the first progress makes every retry fail; after three retries the
        // task is dropped.
        onProgress = { if (it.gameId == gone.gameId) StubServer.files.remove("gone.zip") }
        assertEquals(listOf(retry, retry, retry), removed(gone))
        // a file already longer than the server's
        val small = DlFiles.task("small.zip", DlFiles.zip())
        // The 40,000 bytes already on disk are more than the zip's roughly 30 KB.
        DlManager.getDlFile(small.gameId).writeBytes(ByteArray(40_000))
        assertEquals(listOf("下载大小异常,请重新下载"), removed(small))
        // The progress saved under "tp" is removed along with the task.
        assertNull(DlManager.load("tp", small.gameId, DlProgress.serializer()))
    }
}
