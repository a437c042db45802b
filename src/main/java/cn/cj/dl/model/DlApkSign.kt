/*
 * Holds the layout the server computes for a game's APK, stored per game through DlManager. From
 * it the class derives which download plan applies and how many bytes the signing block must grow
 * by to take the channel pair.
 */
package cn.cj.dl.model

import cn.cj.dl.task.DlManager
import cn.cj.dl.task.enums.DlType
import kotlinx.serialization.Serializable

/**
 * Layout of a game's APK, as the channel endpoint computes it: the APK Signing Block at [signingBlock]
 * (its size field [signingBlockSize]) and its ID-value pairs [blocks], the central directory at [cod],
 * the end of central directory at [eod], and the padding pair [empty].
 */
@Serializable
class DlApkSign(
    var gameId: Int = 0,
    val blocks: List<Block>? = null,
    val signingBlock: Long? = null,
    val signingBlockSize: Long = 0,
    val cod: Long = 0,
    val eod: Long = 0,
    val empty: Block? = null
) {
    /** An ID-value pair: [offset] of its 8-byte length in the file, [size] that length (ID and value). */
    @Serializable
    class Block(val offset: Long = 0, val size: Long = 0)

    /**
     * Stored under the key "sign_<gameId>"; get reads the same key back.
     */
    fun put() = DlManager.save("sign", gameId, this, serializer())

    /** The signing-block plan for a v2-signed APK, the zip comment for another zip, else none (0). */
    fun plan(): Int = when {
        /**
         * The signing-block plan needs every position known; a layout with only eod falls back to
         * the zip-comment plan.
         */
        !blocks.isNullOrEmpty() && (signingBlock ?: 0) > 0 && cod > 0 && eod > 0 -> DlType.V2_APK_BLOCK.code
        eod > 0 -> DlType.V1_ZIP_COMMENT.code
        else -> 0
    }

    /**
     * Growth of the signing block so that a channel pair of [channelSize] bytes and a padding pair
     * (at least its 4-byte ID) fit: none while the padding has room, else whole 4096-byte pages.
     */
    fun offset(channelSize: Int): Long {
        // E.g. a 10-byte channel with a 100-byte padding pair gives 10 + 16 - 100 = -74, so 0.
        // Without a padding pair 10 bytes give 34, rounded up to 4096, and 5000 bytes give 8192.
        val need = channelSize + if (empty != null && empty.offset > 0) 16 - empty.size else 24L
        return if (need <= 0) 0 else (need + 4095) / 4096 * 4096
    }

    companion object {
        fun get(gameId: Int): DlApkSign? = DlManager.load("sign", gameId, serializer())
    }
}
