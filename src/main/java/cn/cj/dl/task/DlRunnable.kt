/*
 * Downloads one task's file with HTTP Range requests, resuming from the local file's length, and
 * embeds the task's channel string while it downloads. run() first restores the size, final URL
 * and Last-Modified value through a HEAD request, and fetches signing metadata from the channel
 * endpoint. It then picks a plan: a plain append, a V1 path that stops two bytes short and appends
 * its own channel ending, or a V2 path that fetches the file in segments and rebuilds the signing
 * block with padding and channel entries. Each path re-evaluates its state by recursing after
 * every successful request, and all paths share one retry counter. pauseTask() runs from another
 * thread and stops the worker through a flag and an interrupt.
 */
package cn.cj.dl.task

import android.util.Log
import cn.cj.dl.apk.ChannelWriter
import cn.cj.dl.model.DlApkSign
import cn.cj.dl.model.DlProgress
import cn.cj.dl.model.DlTask
import cn.cj.dl.net.DlNetHelper
import cn.cj.dl.task.enums.DlDirect
import cn.cj.dl.task.enums.DlType
import cn.cj.dl.task.enums.DlV1
import cn.cj.dl.task.enums.DlV2
import java.io.EOFException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.nullable
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.internal.headersContentLength
import okio.BufferedSink
import okio.BufferedSource
import okio.appendingSink
import okio.buffer
import okio.source

/**
 * All state below belongs to one download of task; tp holds the persisted progress that each step
 * reads and saves back.
 */
class DlRunnable(
    val task: DlTask,
    val tp: DlProgress
) : Runnable {

    private val file by lazy {
        DlManager.getDlFile(task.gameId)
    }

    /**
     * Channel string as UTF-8 bytes; its length n drives every size adjustment in the V1 ending
     * and the V2 entries.
     */
    private val channelBytes by lazy {
        task.channel.toByteArray()
    }

    /**
     * Only pauseTask sets this, and nothing clears it, so once set, isPaused stays true for the
     * rest of this runnable's life.
     */
    private val pauseTag by lazy {
        AtomicBoolean(false)
    }

    /**
     * Minimum gap in milliseconds between unforced progress callbacks in cbProgress.
     */
    private val interval by lazy {
        DlService.MIN_FRESH_DB_INTERVAL
    }

    /**
     * Signing metadata for the V2 paths; resumeApkInfo sets it, at worst to a default record
     * holding only the gameId.
     */
    private var dlApkSign: DlApkSign? = null
    /**
     * Chosen in run from tp.plan; downloadDirect reads it to decide whether a finished file still
     * needs ChannelWriter.
     */
    private lateinit var type: DlType

    /**
     * One counter across the direct, V1 and V2 retries of this run; the third failure removes the
     * task, so at most three attempts are made.
     */
    private var retryCount: Int = 0
    private var lastCB: Long = 0L

    // 正在下载的线程,下载结束后为 null
    @Volatile
    private var worker: Thread? = null


    override fun run() {
        runBlocking(Dispatchers.IO) {
            // Recorded so pauseTask can interrupt a blocking read on this thread.
            worker = Thread.currentThread()
            try {
                resumeData()

                // Read only after resumeData, because resumeApkInfo may overwrite tp.plan.
                type = DlType.get(tp.plan)
                // Status 5 is the value taskFinish sets, so an already finished task returns here
                // without touching the file.
                if (tp.status == 5) return@runBlocking

                tp.start(task.name)

                // A zero eod cannot locate the V2 segments, so the file is fetched whole and
                // ChannelWriter adds the channel once it is complete.
                if (dlApkSign?.eod == 0L && type == DlType.V2_APK_BLOCK) {
                    type = DlType.V2_APK_OLD
                }

                resumeFile()

                // Progress restarts from whatever is already on disk, which is also where every
                // appending Range begins.
                tp.current = file.length()
                tp.put()

                resumeDownload(type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A pause leaves the status as paused unless the task finished in the meantime.
            if (isPaused() && tp.status != 5) {
                tp.pause()
            }
            // 线程回到线程池前清掉暂停留下的中断
            synchronized(this@DlRunnable) {
                // Done under the same lock as pauseTask, so an interrupt cannot land after this
                // point and hit the pool thread's next job.
                worker = null
                Thread.interrupted()
            }
        }
    }

    private fun resumeData() {
        resumeFileLength()
        resumeApkInfo()
    }

    /**
     * Probes only when the size is unknown. The URL reached after redirects replaces task.url, and
     * the Last-Modified value (or an empty string) becomes the reference that downloadBase checks
     * every response against. Failures are swallowed, which leaves the size unchanged.
     */
    private fun resumeFileLength() {
        try {
            if (tp.size <= 0) {
                val req = Request.Builder()
                    .url(task.url)
                    .head()
                    .build()
                val resp = DlNetHelper.dnsApiClient.newCall(req).execute()
                if (resp.isSuccessful) {
                    task.url = resp.request.url.toUrl().toString()
                    task.put()
                    tp.size =  resp.headersContentLength()
                    tp.lastModify =  resp.header("Last-Modified","") ?: ""
                    tp.put()
                }
                resp.close()
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Fallback path used when the URL carries no .apk name; gameType 2 and jp "x" give
     * apk/game_zk/x/x.apk.
     */
    private fun getApkPath(): String {
        return "apk/" + (if (task.gameType == 2) "game_zk" else "game_bt") + "/" + task.jp + "/" + task.jp + ".apk"
    }

    /**
     * A cached record wins and no request is made. The finally block still fills tp.plan and
     * stores a default record, so even a failed lookup is cached and later runs skip the request.
     */
    private fun resumeApkInfo() {
        try {
            val cache = DlApkSign.get(task.gameId)
            if (cache != null) {
                dlApkSign = cache
                return
            }

            val apkUrl =  if(task.url.endsWith(".apk")) {
                task.url
            } else if(task.url.contains(".apk?")){
                task.url.split(".apk?")[0] + ".apk"
            } else {
                task.url
            }

            val apkPath = if(apkUrl.endsWith(".apk")) {
                apkUrl.split(Regex("^\\w+://[^/]+/"))[1]
            } else {
                getApkPath()
            }

            val reqBody = FormBody.Builder()
                .add("src", "/" + apkPath)
                .add("", "277")
                .build()
            val req = Request.Builder()
                .url(com.sy277.app.AppBuildConfig.API_URL + "/channel")
                .post(reqBody)
                .build()
            val resp = DlNetHelper.dnsApiClient.newCall(req).execute()
            if (resp.isSuccessful) {
                val body = resp.body ?: return
                // Every "{}" becomes null, so an empty-object reply decodes to no record and the
                // method ends through the finally defaults.
                val json = body.string().replace("{}","null")
                val sign = DlManager.sJson.decodeFromString(DlApkSign.serializer().nullable,json) ?: return
                sign.gameId = task.gameId
                sign.put()
                dlApkSign = sign

                // The record decides the plan and, from n, how many extra bytes (tp.offset) the
                // channel data adds.
                tp.plan = sign.plan()
                tp.offset = sign.offset(channelBytes.size)
                tp.put()
            }
            resp.close()
        } catch (e:Exception){
            e.printStackTrace()
        } finally {
            // Runs on every exit, including the cache return and exceptions.
            if (tp.plan ==0){
                tp.plan = task.plan
            }
            if (dlApkSign == null) {
                dlApkSign = DlApkSign(gameId = task.gameId)
                dlApkSign!!.put()
            }
        }
    }

    private fun resumeFile() {
        if (!file.exists()) {
            file.createNewFile()
        }
    }

    /**
     * Unless forced, this fires at most once per interval. costTime grows by the time since
     * lastTime, capped at 1000 ms per call, so a gap of 2500 ms adds 1000.
     */
    private fun cbProgress(force: Boolean = false) {
        val thisTime = System.currentTimeMillis()
        if (force || thisTime - lastCB > interval) {
            DlManager.cbProgress(tp, task.name)
            lastCB = thisTime
            tp.costTime += abs(min(1000L, thisTime - tp.lastTime))
            tp.lastTime = thisTime
        }
    }

    private suspend fun resumeDownload(dlType: DlType) {
        when (dlType) {
            DlType.V1_ZIP_COMMENT -> downloadV1()
            DlType.V2_APK_BLOCK -> downloadV2()
            DlType.DIRECT, DlType.V2_APK_OLD -> downloadDirect()
        }
    }

    /**
     * At three, the task is removed instead of being retried.
     */
    private suspend fun retryDirect() {
        retryCount++
        if (retryCount >= 3) {
            DlManager.removeTask(task.gameId)
            return
        }
        downloadDirect()
    }

    /**
     * Recurses after each successful request so that DlDirect.compare decides again from the new
     * file length. A request ends early only on a pause or an error, so one success normally leads
     * to FINISH.
     */
    private suspend fun downloadDirect() {
        when (DlDirect.compare(tp.size, file.length())) {
            DlDirect.DOWNLOAD -> {
                // Open-ended range from the current length, appended to the file.
                val range = "${file.length()}-"
                if (!download(range)) {
                    // A paused read also returns false, and it must not count as a retry.
                    if (isPaused()) return

                    DlManager.cbFailure(task.gameId, "下载过程异常,正在重试.")
                    logE("Failure2 ; ${tp.size} - ${tp.current} - ${file.length()}")
                    retryDirect()
                } else {
                    downloadDirect()
                }
            }

            DlDirect.FINISH -> {
                if (type == DlType.V2_APK_OLD) {
                    // The old V2 plan gets its channel only after the whole file is on disk.
                    ChannelWriter.prepareTask(file, task.channel)
                }
                taskFinish()
            }

            DlDirect.ERROR -> taskOutOfRange()
        }
    }


    private suspend fun retryV1() {
        retryCount++
        if (retryCount >= 3) {
            DlManager.removeTask(task.gameId)
            return
        }
        downloadV1()
    }

    /**
     * Fetches everything but the last two bytes of the remote file, writes its own ending in
     * writeV1Channel, then checks again until DlV1.compare reports FINISH.
     */
    private suspend fun downloadV1() {
        when (DlV1.compare(tp.size, file.length(), channelBytes.size)) {
            DlV1.DOWNLOAD -> {
                // The end is inclusive at size-3. For size 1000, bytes 0..997 arrive and the file
                // reaches 998 = size-2, the length writeV1Channel expects.
                val range = "${file.length()}-${tp.size - 3}"
                if (!download(range)) {
                    if (isPaused()) return

                    logE("Failure5 ; ${tp.size} - ${tp.current} - ${file.length()}")
                    DlManager.cbFailure(task.gameId, "下载过程异常,正在重试.")
                    retryV1()
                } else {
                    downloadV1()
                }
            }

            DlV1.COMMENT_CHANNEL -> {
                writeV1Channel()
                downloadV1()
            }

            DlV1.FINISH -> taskFinish()
            DlV1.ERROR -> taskOutOfRange()
        }
    }

    /**
     * Writes a 2-byte value n+2, then the channel bytes, then n as 2 bytes. For n = 5 the tail is
     * 07 00, five bytes, 05 00, and the file grows to size+n+2. Any other starting length is
     * treated as corrupt and the task is removed.
     */
    private fun writeV1Channel() {
        if (file.length() == tp.size - 2) {
            val bufferedSink = file.appendingSink().buffer()
            bufferedSink.write(put2LittleEndianByteArray(2, (channelBytes.size + 2).toLong()))
            bufferedSink.write(channelBytes)
            bufferedSink.write(put2LittleEndianByteArray(2, channelBytes.size.toLong()))
            bufferedSink.close()
        } else {
            DlManager.cbFailure(task.gameId, "下载大小异常")
            logE("Failure7 ; ${tp.size} - ${tp.current} - ${file.length()}")
            DlManager.removeTask(task.gameId)
        }
    }

    private fun logE(msg:String) {
        Log.e("", msg)
    }


    private suspend fun retryV2() {
        retryCount++
        if (retryCount >= 3) {
            DlManager.removeTask(task.gameId)
            return
        }
        downloadV2()
    }

    /**
     * 排除了 blocks,signingBlock, cod, eod 的默认值
     * 至于offset则是可能存在值的
     */
    private suspend fun downloadV2() {
        val sign = dlApkSign
        val blocks = sign?.blocks
        val sBlock = sign?.signingBlock ?: 0L
        // Without blocks, signingBlock, cod and eod the segments cannot be located, so the task is
        // dropped through taskV2NoBlock.
        if (sign != null && blocks?.isNotEmpty() == true &&
            sBlock > 0 && sign.eod > 0 && sign.cod > 0
        ) {
            when (DlV2.compare(
                tp.size, file.length(), tp.offset,
                sign.signingBlock ?: 0L, sign.cod, sign.eod
            )) {
                DlV2.HEAD -> {
                    // Appends the bytes before signingBlock, so up to here the local file matches
                    // the remote one byte for byte.
                    val range = "${file.length()}-${(dlApkSign?.signingBlock ?: 0L ) - 1}"
                    if (!download(range)) {
                        if (isPaused()) return
                        taskV2Retry()
                    } else {
                        downloadV2()
                    }
                }

                DlV2.SIGN -> {
                    // Fetches signingBlock..cod-1 in one response. downloadV2Sign rewrites it with
                    // the channel data added, so afterwards the local file runs tp.offset bytes
                    // ahead of the remote positions.
                    val range = "${dlApkSign?.signingBlock ?: 0L}-${(dlApkSign?.cod ?: 0L) - 1}"
                    if (!downloadV2Sign(range)) {
                        taskV2Retry()
                    } else {
                        downloadV2()
                    }
                }

                DlV2.COD -> {
                    // The remote start is the file length minus offset; offset 2048 and length
                    // 12048 resume at 10000.
                    val range = "${file.length() - tp.offset}-${(dlApkSign?.eod ?: 0L) - 1}"

                    if (!download(range)) {
                        if (isPaused()) return
                        taskV2Retry()
                    } else {
                        downloadV2()
                    }
                }

                DlV2.EOD -> {
                    // Open-ended fetch of the remainder from eod; downloadV2Eod writes it shifted
                    // by tp.offset.
                    val range = "${dlApkSign?.eod ?: 0L}-"
                    if (downloadV2Eod(range)) {
                        downloadV2()
                    } else {
                        taskV2Retry()
                    }
                }

                DlV2.FINISH -> taskFinish()
                DlV2.ERROR -> taskOutOfRange()
            }
        } else {
            taskV2NoBlock()
        }
    }

    /**
     * Reads the whole range into memory and writes it through a RandomAccessFile seeked to
     * signingBlock rather than the appending sink, so a retry overwrites the same region. Order
     * written: the size field, the original bytes up to the insertion point, a padding entry, a
     * channel entry, any original content after the old empty entry, then the trailer.
     */
    private suspend fun downloadV2Sign(range: String): Boolean {
        return downloadBase(range) { buffSource, buffSink ->
            var raf: RandomAccessFile? = null
            try {
                val bytes = buffSource.readByteArray()
                if (bytes.isEmpty()) return@downloadBase false

                val file = RandomAccessFile(file, "rw").also { raf = it }
                file.seek(dlApkSign?.signingBlock ?: 0L)

                val offset = getEmptyOffset()
                val size = getEmptySize()

                if (tp.offset > 0) {
                    // With extra bytes, the leading 8-byte size becomes signingBlockSize+offset
                    // and the original 8 bytes are skipped.
                    file.write(put2LittleEndianByteArray(8, (dlApkSign?.signingBlockSize ?: 0) + tp.offset))
                    file.write(bytes, 8, offset.toInt() - 8)//bytes[0~8]为坏块值
                } else {
                    file.write(bytes, 0, offset.toInt())
                }
                // Padding entry: 8-byte size, then a 4-byte PADDING_ID, then zeros; its length is
                // chosen in getEmptySize.
                file.write(put2LittleEndianByteArray(8, size))
                file.write(put2LittleEndianByteArray(4, ChannelWriter.PADDING_ID))
                file.write(ByteArray(size.toInt() - 4) { 0.toByte() })//4为block id0 大小
                file.write(put2LittleEndianByteArray(8, 4 + channelBytes.size.toLong()))
                file.write(put2LittleEndianByteArray(4, ChannelWriter.CHANNEL_ID))
                file.write(channelBytes)

                if (isEmptyBlockExist()) {
                    val low = ((dlApkSign?.cod ?: 0)
                            - 8//需要减去 cod
                            - 16//再减去 16 字节魔数 才是sign 大小
                            - (dlApkSign?.empty?.size ?: 0) // empty 块不需要
                            - (dlApkSign?.empty?.offset ?: 0)//原empty块偏移不需要
                            - 8)//空块的 id 0  也不需要
                    // Copied only when positive; offset2 skips the old entry's 8-byte length and
                    // its E bytes.
                    if (low > 0) {
                        // sign第二部分为 空块后的内容
                        val offset2 = offset + 8 + (dlApkSign?.empty?.size ?: 0)
                        file.write(bytes, offset2.toInt(), low.toInt())//currentEmpty.offset后的内容写入
                    }
                }

                // The trailer repeats the size field, rewritten when offset is positive, followed
                // by the last 16 fetched bytes; otherwise the last 24 fetched bytes are copied
                // unchanged.
                if (tp.offset > 0) {
                    file.write(put2LittleEndianByteArray(8, (dlApkSign?.signingBlockSize ?: 0) + tp.offset))
                    file.write(bytes, bytes.size - 8 - 8, 16)//cod块的block id和偏移
                } else {
                    file.write(bytes, bytes.size - 24, 24)//cod块对应内容
                }

                // Counts fetched bytes, not written ones.
                tp.current += bytes.size
                file.close()
            } catch (e: Exception) {
                // The local RandomAccessFile named file exists only inside try, so the catch uses
                // the property and closes the handle through raf.
                raf?.close()
                e.printStackTrace()
                DlManager.cbFailure(task.gameId, e.message ?: "")
                logE("Failure18 ; ${tp.size} - ${tp.current} - ${file.length()}")
                return@downloadBase false
            }
            true
        }
    }

    /**
     * Uses the narrowest put that holds the value and leaves the remaining bytes zero, which gives
     * a zero-padded little-endian number for non-negative values that fit pSize: (8, 300) yields
     * 2C 01 00 00 00 00 00 00.
     */
    private fun put2LittleEndianByteArray(pSize: Int, number: Long): ByteArray {
        val byteBuffer = ByteBuffer.allocate(pSize).order(ByteOrder.LITTLE_ENDIAN)
        val bb = when {
            number > Int.MAX_VALUE -> byteBuffer.putLong(number)
            number > Short.MAX_VALUE -> byteBuffer.putInt(number.toInt())
            number > Byte.MAX_VALUE -> byteBuffer.putShort(number.toShort())
            else -> byteBuffer.put(number.toByte())
        }
        return bb.array()
    }

    /**
     * A missing record, or one at offset 0, counts as absent.
     */
    private fun isEmptyBlockExist() = (dlApkSign?.empty != null) && (dlApkSign?.empty?.offset ?: 0) > 0

    /**
     * Insertion point relative to signingBlock: the old empty entry's position when one exists,
     * otherwise signingBlockSize-16, for example 4080 for 4096.
     */
    private fun getEmptyOffset(): Long {
        return if (isEmptyBlockExist()) {
            (dlApkSign?.empty?.offset ?: 0) - (dlApkSign?.signingBlock ?: 0)
        } else {
            (dlApkSign?.signingBlockSize ?: 0) - 16L
        }
    }

    /**
     * Sized so the block grows by exactly tp.offset. With no empty entry, n = 10 and offset 2048
     * give 2018, so padding takes 8+2018 bytes and the channel entry 8+4+10, 2048 in all. With an
     * empty entry of size E, the two new entries take E+8+offset while the old 8+E bytes are
     * skipped.
     */
    private fun getEmptySize(): Long {

        val sign = (dlApkSign?.empty?.size ?: 0) - 4 - 8
        val middle =  sign - channelBytes.size + tp.offset

        // 原本没有空块时还要再减去 8
        return if (isEmptyBlockExist()) {
            middle
        } else {
            middle - 8
        }
    }


    /**
     * Writes the tail at eod+offset. When offset is positive, bytes 16..19 are replaced by
     * cod+offset as 4 bytes and nothing else changes; cod 9000 and offset 2048 give 11048.
     */
    private suspend fun downloadV2Eod(range: String): Boolean {
        return downloadBase(range) { buffSource, _ ->
            var raf: RandomAccessFile? = null
            try {
                val bytes = buffSource.readByteArray()
                if (bytes.isEmpty()) return@downloadBase false
                val file = RandomAccessFile(file, "rw").also { raf = it }
                file.seek((dlApkSign?.eod ?: 0) + tp.offset)
                if (tp.offset > 0) {
                    file.write(bytes, 0, 16)
                    file.write(put2LittleEndianByteArray(4, (dlApkSign?.cod ?: 0) + tp.offset))
                    file.write(bytes, 20, bytes.size - 20)
                } else {
                    file.write(bytes)
                }
                tp.current += bytes.size
                file.close()
            } catch (e: Exception) {
                raf?.close()
                e.printStackTrace()
                DlManager.cbFailure(task.gameId, e.message ?: "")
                logE("Failure19 ; ${tp.size} - ${tp.current} - ${file.length()}")
                return@downloadBase false
            }
            true
        }
    }


    // 按 Range 请求下载,响应交给 onResponseProcess 处理
    private suspend fun downloadBase(
        range: String,
        onResponseProcess: suspend (BufferedSource, BufferedSink) -> Boolean
    ): Boolean {
        val req = Request.Builder()
            .url(task.url)
            .addHeader("Range", "bytes=$range")
            .get()
            .build()
        // Uses dnsDlClient, while the metadata calls use dnsApiClient.
        val resp = DlNetHelper.dnsDlClient.newCall(req).execute()

        if (!resp.isSuccessful) {
            resp.close()
            return false
        }

        val newLastModify = resp.header("Last-Modified","") ?: ""
        // A changed Last-Modified means the remote file no longer matches the bytes on disk, so
        // the task is removed rather than mixed.
        if (tp.lastModify != newLastModify){
            resp.close()
            DlManager.cbFailure(task.gameId, "发现有新版本,请重新下载")
            DlManager.removeTask(task.gameId)
            return false
        }

        val body = resp.body ?: return false
        val buffSource = body.byteStream().source().buffer()
        // Opened for every request, even when the handler writes through a RandomAccessFile
        // instead.
        val buffSink = file.appendingSink().buffer()

        val result = onResponseProcess(buffSource, buffSink)

        try {
            // Forced so the final state of each request is reported whatever the interval; errors
            // while closing are ignored and the handler's result is returned.
            cbProgress(true)
            tp.update(task.name)
            buffSource.close()
            buffSink.close()
            resp.close()
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * Copies in 8 KiB chunks, checking for a pause and sending throttled progress between chunks.
     * It returns false on a pause so callers stop without treating it as success.
     */
    private suspend fun download(range: String): Boolean {
        return downloadBase(range) { buffSource, buffSink ->
            while (true) {
                if (isPaused()) {
                    break
                }
                cbProgress()
                try {
                    val readLength = 8 * 1024L
                    // readByteArray(count) throws EOFException when fewer bytes remain, so the
                    // final short chunk is read in that handler with readByteArray().
                    val bytes = buffSource.readByteArray(readLength)
                    if (bytes.isEmpty()) {
                        buffSink.flush()
                        break
                    }

                    buffSink.write(bytes)
                    buffSink.flush()
                    tp.current += bytes.size
                } catch (e: EOFException) {
                    val bytes = buffSource.readByteArray()
                    if (bytes.isEmpty()) {
                        buffSink.flush()
                        break
                    }

                    buffSink.write(bytes)
                    tp.current += bytes.size
                    buffSink.flush()
                    break
                } catch (e: Exception) {
                    e.printStackTrace()
                    // 暂停中断的读取不算失败
                    if (!isPaused()) DlManager.cbFailure(task.gameId, e.message ?: "")
                    logE("Failure20 ; ${tp.size} - ${tp.current} - ${file.length()}")
                    return@downloadBase false
                }
            }
            !isPaused()
        }
    }

    /**
     * The local length does not fit the expected size, so the task is reported and removed.
     */
    private fun taskOutOfRange() {
        logE("Failure3 ; ${tp.size} - ${tp.offset} - ${file.length()}")
        DlManager.cbFailure(task.gameId, "下载大小异常,请重新下载")
        DlManager.removeTask(task.gameId)
    }

    private suspend fun taskV2Retry() {
        logE("Failure10 ; ${tp.size} - ${tp.current} - ${file.length()}")
        DlManager.cbFailure(task.gameId, "下载过程异常,正在重试.")
        retryV2()
    }

    private fun taskV2NoBlock() {
        logE("Failure10 ; V2 No ApkInfo No Block")
        DlManager.cbFailure(task.gameId, "apk info 异常")
        DlManager.removeTask(task.gameId)
    }

    /**
     * Also true when the thread is interrupted or tp.status is 4 or 5, so a finished task stops
     * any loop as well.
     */
    private fun isPaused(): Boolean {
        if (pauseTag.get()) {
            return true
        }
        if (Thread.currentThread().isInterrupted) {
            return true
        }
        return (tp.status == 5) ||
                (tp.status == 4)
    }

    /**
     * current counts fetched bytes, which the V1 ending and the V2 rewrite do not add to, so it is
     * set to size for the final report.
     */
    private fun taskFinish() {
        tp.status = 5
        tp.current = tp.size
        tp.update(task.name)
        DlManager.cbFinish(task.gameId, file)
    }

    /**
     * Called from another thread: marks the progress paused, sets the flag, then interrupts a
     * blocking read. The lock pairs with run's cleanup so no interrupt reaches a thread that has
     * finished this task.
     */
    fun pauseTask() {
        tp.pause()
        pauseTag.set(true)
        // 中断下载线程
        synchronized(this) { worker?.interrupt() }
    }
}
