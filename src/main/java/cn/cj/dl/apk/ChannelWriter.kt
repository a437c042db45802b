/*
 * Appends a channel ID-value pair to the APK Signing Block of a zip on disk. It finds the end of
 * central directory record, checks for the signing block's magic just before the central
 * directory, and rewrites the block one pair longer in place. The central directory and end record
 * are then written after the block, with the record's directory offset patched.
 */
package cn.cj.dl.apk

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Writes the channel pair into the APK Signing Block of a finished v2-signed APK. */
object ChannelWriter {
    /** ID of the signing block's padding pair (the "empty" block). */
    const val PADDING_ID = 0x42726577L

    /** ID of the pair that carries the channel. */
    const val CHANNEL_ID = 0x4c4e4843L

    private const val MAGIC = "APK Sig Block 42"

    /** Adds the channel pair at the end of the signing block and moves what follows; false without a block. */
    fun prepareTask(file: File, channel: String): Boolean = RandomAccessFile(file, "rw").use { raf ->
        val eod = (raf.length() - 22 downTo maxOf(0, raf.length() - 22 - 0xffff))
            .firstOrNull { le(read(raf, it, 4)) == 0x06054b50L } ?: return false
        // Offset of the central directory, the 4-byte field 16 bytes into the end record.
        val cod = le(read(raf, eod + 16, 4))
        if (cod < 32 || String(read(raf, cod - 16, 16)) != MAGIC) return false
        val size = le(read(raf, cod - 24, 8))
        // The block's 8-byte size excludes its own leading size field; e.g. cod 10000 and size
        // 4000 give start 5992.
        val start = cod - size - 8
        // The pairs span the size minus the trailing size field (8 bytes) and the magic (16
        // bytes).
        val pairs = read(raf, start + 8, (size - 24).toInt())
        // The central directory plus end record, held in memory because the grown block overwrites
        // their old place.
        val tail = read(raf, cod, (raf.length() - cod).toInt())
        val ch = channel.toByteArray()
        // The new pair adds 8 length bytes, 4 ID bytes and the channel's UTF-8 bytes.
        val newSize = size + 12 + ch.size
        raf.seek(start)
        raf.write(le(8, newSize))
        raf.write(pairs)
        raf.write(le(8, 4L + ch.size))
        raf.write(le(4, CHANNEL_ID))
        raf.write(ch)
        raf.write(le(8, newSize))
        raf.write(MAGIC.toByteArray())
        // the end of central directory points at the moved central directory
        le(4, raf.filePointer).copyInto(tail, (eod + 16 - cod).toInt())
        raf.write(tail)
        raf.setLength(raf.filePointer)
        true
    }

    private fun read(raf: RandomAccessFile, at: Long, n: Int) = ByteArray(n).also { raf.seek(at); raf.readFully(it) }

    private fun le(b: ByteArray): Long = b.foldIndexed(0L) { i, v, x -> v or ((x.toLong() and 0xff) shl (8 * i)) }

    private fun le(n: Int, v: Long): ByteArray = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(v).array().copyOf(n)
}
