/*
 * Enumerates the download plans and maps a stored plan code back to one.
 */
package cn.cj.dl.task.enums

/** How a task is downloaded; [code] is what DlProgress.plan / DlTask.plan keep (0 = not chosen yet). */
enum class DlType(val code: Int) {
    /** A zip whose comment carries the channel. */
    V1_ZIP_COMMENT(1),

    /** A v2-signed APK whose signing block gets the channel pair while it downloads. */
    V2_APK_BLOCK(2),

    /** The file as it is. */
    DIRECT(3),

    /** A v2-signed APK downloaded whole, the channel pair written afterwards by ChannelWriter. */
    V2_APK_OLD(4);

    companion object {
        /**
         * Unknown codes, including 0, fall back to DIRECT.
         */
        fun get(plan: Int): DlType = entries.firstOrNull { it.code == plan } ?: DIRECT
    }
}
