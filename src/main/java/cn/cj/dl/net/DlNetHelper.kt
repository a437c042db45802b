package cn.cj.dl.net

import okhttp3.OkHttpClient

/** The downloader's HTTP clients. */
object DlNetHelper {
    /** HEAD and the channel endpoint. */
    val dnsApiClient = OkHttpClient()

    /** The ranged downloads. */
    val dnsDlClient = OkHttpClient()
}
