/*
 * Picks a signing-block download's next step from where the local file ends relative to the
 * shifted layout.
 */
package cn.cj.dl.task.enums

/**
 * Step of a signing-block download, the block growing by [offset] bytes: HEAD up to the signing block,
 * SIGN the block rewritten with the channel pair, COD the central directory, EOD the end of central
 * directory with its moved offset.
 */
enum class DlV2 {
    HEAD, SIGN, COD, EOD, FINISH, ERROR;

    companion object {
        /**
         * Checks run in order; e.g. signingBlock 1000, cod 5000, eod 6000, size 6022, offset 4096:
         * below 1000 HEAD, below 9096 SIGN, below 10096 COD, 10096 EOD, 10118 FINISH, else ERROR.
         */
        fun compare(size: Long, fileLength: Long, offset: Long, signingBlock: Long, cod: Long, eod: Long): DlV2 = when {
            fileLength < signingBlock -> HEAD
            fileLength < cod + offset -> SIGN
            fileLength < eod + offset -> COD
            fileLength == eod + offset -> EOD
            fileLength == size + offset -> FINISH
            else -> ERROR
        }
    }
}
