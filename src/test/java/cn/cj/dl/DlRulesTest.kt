/*
 * Pins the downloader's pure rules with fixed numbers: how each plan classifies a byte count
 * against the expected layout, how far the signing block must grow to fit a channel pair, and
 * which plan a given layout picks.
 */
package cn.cj.dl

import cn.cj.dl.model.DlApkSign
import cn.cj.dl.model.DlApkSign.Block
import cn.cj.dl.task.enums.DlDirect
import cn.cj.dl.task.enums.DlType
import cn.cj.dl.task.enums.DlV1
import cn.cj.dl.task.enums.DlV2
import org.junit.Assert.assertEquals
import org.junit.Test

class DlRulesTest {
    @Test
    fun compareRules() {
        // Direct plan: a count below zero or above the total is an error, a count below the total
        // keeps downloading, and an equal count finishes.
        assertEquals(
            listOf(DlDirect.ERROR, DlDirect.DOWNLOAD, DlDirect.FINISH, DlDirect.ERROR),
            listOf(-1L to 0L, 10L to 5L, 10L to 10L, 10L to 11L).map { DlDirect.compare(it.first, it.second) })
        // 100 bytes, a 5-byte channel: all but the last 2, then 2 + 5 + 2 appended
        assertEquals(
            listOf(DlV1.DOWNLOAD, DlV1.COMMENT_CHANNEL, DlV1.ERROR, DlV1.FINISH, DlV1.ERROR),
            listOf(50L, 98L, 99L, 107L, 108L).map { DlV1.compare(100, it, 5) })
        // 10000 bytes, block at 1000, central directory at 3000, its end at 9978, the block grown by 4096
        assertEquals(
            listOf(DlV2.HEAD, DlV2.SIGN, DlV2.COD, DlV2.COD, DlV2.EOD, DlV2.ERROR, DlV2.FINISH, DlV2.ERROR),
            listOf(999L, 1000L, 7096L, 14073L, 14074L, 14080L, 14096L, 14097L).map { DlV2.compare(10000, it, 4096, 1000, 3000, 9978) })
    }

    @Test
    fun blockArithmetic() {
        // Builds a padding pair at offset 1212 with the given size field.
        val pad = { size: Long -> Block(1212, size) }
        // 10-byte channel: its pair (22 bytes) and a padding pair of at least 12 bytes
        assertEquals(0L, DlApkSign(empty = pad(3844)).offset(10))
        // A padding size of 26 spans 8 + 26 = 34 bytes, exactly the 22 + 12 needed, so the block
        // does not grow.
        assertEquals(0L, DlApkSign(empty = pad(26)).offset(10))
        // With 25 the pairs no longer fit, and the block grows by a 4096-byte page.
        assertEquals(4096L, DlApkSign(empty = pad(25)).offset(10))
        // Without a padding pair, the block always grows by one page.
        assertEquals(4096L, DlApkSign().offset(10))
        // A 4073-byte channel makes a 4085-byte pair; adding 12 gives 4097, one byte more than a
        // page, so the block grows by two pages.
        assertEquals(8192L, DlApkSign().offset(4073))
        val blocks = listOf(Block(1008, 204))
        // A layout with a signing block picks the V2 plan; without blocks, a central directory and
        // end record pick the V1 comment plan; an empty layout gives 0, which maps to direct.
        assertEquals(DlType.V2_APK_BLOCK, DlType.get(DlApkSign(blocks = blocks, signingBlock = 1000, cod = 3000, eod = 9978).plan()))
        assertEquals(DlType.V1_ZIP_COMMENT, DlType.get(DlApkSign(blocks = emptyList(), cod = 3000, eod = 9978).plan()))
        assertEquals(0, DlApkSign().plan())
        assertEquals(DlType.DIRECT, DlType.get(0))
    }
}
