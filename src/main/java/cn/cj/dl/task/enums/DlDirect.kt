/*
 * Picks a plain download's next step from the two lengths.
 */
package cn.cj.dl.task.enums

/** Step of a plain download: appends until the file has the server's size. */
enum class DlDirect {
    DOWNLOAD, FINISH, ERROR;

    companion object {
        /**
         * E.g. with size 100, length 40 downloads, 100 finishes, and length 120 or size 0 is an
         * error.
         */
        fun compare(size: Long, fileLength: Long): DlDirect = when {
            size <= 0 || fileLength > size -> ERROR
            fileLength == size -> FINISH
            else -> DOWNLOAD
        }
    }
}
