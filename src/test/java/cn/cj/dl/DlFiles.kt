/*
 * Builds the inputs for the downloader tests from code: a small zip, an APK-shaped zip with a v2
 * signing block before its central directory, and tasks whose bytes the stub server serves. It
 * also drives the shared DlManager from the test thread. It can poll until a condition holds,
 * start a task and pause it right after its head, and check a finished APK against the layout the
 * server reports. Little-endian helpers read and write the zip and signing-block fields.
 */
package cn.cj.dl

import cn.cj.dl.apk.ChannelWriter
import cn.cj.dl.model.DlProgress
import cn.cj.dl.model.DlTask
import cn.cj.dl.task.DlManager
import cn.cj.dl.task.enums.DlType
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.random.Random
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import stub.server.DownloadEndpoints

/** Files for the downloader's tests, made here: a small zip and an APK-shaped zip with a v2 signing block. */
object DlFiles {
    const val CHANNEL = "sy277_ch01"
    /**
     * apk stores its signature pair under this ID, and checkApk looks the pair up by the same ID.
     */
    const val SIGNATURE_ID = 0x7109871aL
    /**
     * Each task takes the next game id from this counter, so tasks made one after another get
     * distinct ids.
     */
    private var next = 100

    /** Three entries of random bytes, about 30 KB, no comment. */
    fun zip(): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { z ->
            val random = Random(7)
            // The fixed seed gives the entries the same contents on every run.
            repeat(3) { z.putNextEntry(ZipEntry("f$it.bin")); z.write(random.nextBytes(10_000)); z.closeEntry() }
        }
    }.toByteArray()

    /** [zip] with a signing block (a signature pair, a padding pair filling it to 4096 bytes) before its central directory. */
    fun apk(padding: Boolean): ByteArray {
        val z = zip()
        // The zip has no comment, so its end of central directory record is exactly the last 22
        // bytes.
        val eod = z.size - 22
        // Offset 16 of that record holds the offset where the central directory starts.
        val cod = le(z, eod + 16).toInt()
        // The signature pair is 8 + 4 + 200 = 212 bytes. A padding value of 4096 - 32 - 212 - 12 =
        // 3840 bytes makes a 3852-byte pair, so the pairs total 4064, and with 32 bytes of framing
        // the block is exactly 4096.
        val pairs = pair(SIGNATURE_ID, Random(3).nextBytes(200)) +
            if (padding) pair(ChannelWriter.PADDING_ID, ByteArray(4096 - 32 - 212 - 12)) else ByteArray(0)
        // The size field counts everything after the first size field: the pairs, the second size
        // field (8 bytes) and the 16-byte magic, hence pairs + 24, which is 4088 with padding.
        val size = le(8, pairs.size + 24L)
        val block = size + pairs + size + "APK Sig Block 42".toByteArray()
        // The tail is the central directory plus its end record.
        val tail = z.copyOfRange(cod, z.size)
        // Within the tail, the end record's offset field sits at eod + 16 - cod. It is rewritten
        // there to point past the inserted block.
        le(4, cod + block.size.toLong()).copyInto(tail, eod + 16 - cod)
        // The result is the entries, then the block, then the central directory and the updated
        // end record.
        return z.copyOf(cod) + block + tail
    }

    /** A new game's task for [bytes], served by the stand-in server as [name]. */
    fun task(name: String, bytes: ByteArray, plan: DlType = DlType.DIRECT) =
        (next++).let { DlTask(it, DownloadEndpoints.put(name, bytes), "游戏$it", CHANNEL, jp = "g$it", plan = plan.code) }

    /**
     * Polls every 20 ms and throws "timed out" if done is still false after 20 seconds.
     */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * Starts the V2 [task] of [apk] and, once its head is in, pauses it from this thread, as the page does while
     * the worker waits: it stops with the signing block written.
     */
    fun startPaused(task: DlTask, apk: ByteArray): DlProgress {
        // The follower releases this latch on the first progress for this task that has bytes in.
        val held = CountDownLatch(1)
        // The follower runs on the worker. After releasing the latch it sleeps, holding the worker
        // there while this thread pauses the task.
        DlManager.followers += object : DlManager.Follower {
            override fun onProgress(tp: DlProgress, name: String) {
                // Skips other games and the zero-byte callback sent at the start, so it acts only
                // once the head has been written.
                if (tp.gameId != task.gameId || tp.current == 0L) return
                // The follower removes itself before anything else, so it fires only once.
                DlManager.followers -= this
                held.countDown()
                Thread.sleep(60_000) // the pause interrupts it
            }
        }
        DlManager.start(task)
        // If the head never arrives, this gives up after 20 seconds, and the file-length wait
        // below times out instead.
        held.await(20, TimeUnit.SECONDS)
        DlManager.pause(task.gameId)
        val tp = DlManager.progress(task.gameId)
        // The paused file holds everything up to the central directory plus the bytes the block
        // grew by; with an offset of 4096, its length is cod + 4096.
        await { DlManager.getDlFile(task.gameId).length() == layout(apk)["cod"]!!.jsonPrimitive.long + tp.offset }
        return tp
    }

    fun layout(b: ByteArray) = DownloadEndpoints.layout(b)

    /**
     * The finished [file] still parses: its entries are [original]'s, the central directory sits where the end
     * of central directory says, right after the signing block whose two size fields agree and whose pairs
     * fill it exactly, among them the original signature and the channel.
     */
    fun checkApk(file: File, original: ByteArray) {
        // ZipFile finds the entries through the end record, so the comparison also fails when the
        // central directory cannot be located. Extra entries in the file are not checked.
        val b = file.readBytes()
        ZipInputStream(original.inputStream()).use { z ->
            ZipFile(file).use { f -> generateSequence { z.nextEntry }.forEach { assertArrayEquals(z.readBytes(), f.getInputStream(f.getEntry(it.name)).readBytes()) } }
        }
        val l = layout(b)
        // These are the block's start, its size field and the central directory's start, all taken
        // from the stub server's layout of the finished bytes.
        val (start, size, cod) = listOf("signingBlock", "signingBlockSize", "cod").map { l[it]!!.jsonPrimitive.long }
        // The bytes at cod must hold the central directory file header signature.
        assertEquals(0x02014b50L, le(b, cod.toInt()))
        // The first size field, at the start of the block, must equal the size the layout reports.
        assertEquals(size, le(b, start.toInt(), 8))
        val blocks = l["blocks"]!!.jsonArray.map { it.jsonObject.mapValues { (_, v) -> v.jsonPrimitive.long } }
        // Each pair takes its 8-byte length plus size bytes, and together the pairs fill the size
        // minus the 24 bytes of second size field and magic; for a 4096-byte block that is 4088 -
        // 24 = 4064.
        assertEquals(size - 24, blocks.sumOf { 8 + it["size"]!! })
        // A pair at offset has an 8-byte length and a 4-byte ID, so its value runs from offset +
        // 12 to offset + 8 + size. When several pairs share an ID, the first one is used.
        fun value(id: Long) = blocks.first { it["id"] == id }.let { b.copyOfRange(it["offset"]!!.toInt() + 12, it["offset"]!!.toInt() + 8 + it["size"]!!.toInt()) }
        // Random(3) produces the same 200 bytes that apk wrote as the signature.
        assertArrayEquals(Random(3).nextBytes(200), value(SIGNATURE_ID))
        // The downloader stores the channel text as the value of this pair.
        assertEquals(CHANNEL, String(value(ChannelWriter.CHANNEL_ID)))
    }

    /**
     * A pair is an 8-byte length covering the ID and the value, then a 4-byte ID, then the value;
     * a 200-byte value makes a 212-byte pair.
     */
    private fun pair(id: Long, value: ByteArray) = le(8, 4L + value.size) + le(4, id) + value

    /**
     * Writes the low n bytes of v, least significant first: le(4, 0x0102) gives 02 01 00 00.
     */
    private fun le(n: Int, v: Long) = ByteArray(n) { (v shr (8 * it)).toByte() }

    /**
     * Reads n bytes starting at the given position as an unsigned little-endian number. Masking
     * with 0xff keeps negative bytes from spreading sign bits into the result.
     */
    private fun le(b: ByteArray, at: Int, n: Int = 4) = (0 until n).fold(0L) { v, i -> v or ((b[at + i].toLong() and 0xff) shl (8 * i)) }
}
