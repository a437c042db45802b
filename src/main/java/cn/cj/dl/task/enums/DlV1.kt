/*
 * Picks a zip-comment download's next step from the server size, the file length and the channel
 * length.
 */
package cn.cj.dl.task.enums

/**
 * Step of a zip-comment download: all but the last 2 bytes (the empty comment's length) are fetched,
 * then the comment length, the channel and the channel's length are appended.
 */
enum class DlV1 {
    DOWNLOAD, COMMENT_CHANNEL, FINISH, ERROR;

    companion object {
        /**
         * E.g. size 1000, channel 10: under 998 downloads, 998 appends the comment, 1012 finishes,
         * and 999 to 1011 or above 1012 is an error.
         */
        fun compare(size: Long, fileLength: Long, channelSize: Int): DlV1 = when {
            size <= 2 -> ERROR
            fileLength < size - 2 -> DOWNLOAD
            fileLength == size - 2 -> COMMENT_CHANNEL
            fileLength == size + channelSize + 2 -> FINISH
            else -> ERROR
        }
    }
}
