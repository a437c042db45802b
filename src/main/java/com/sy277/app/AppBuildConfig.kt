/*
 * Holds app-wide build switches and the server base URL.
 */
package com.sy277.app

/**
 * API_URL is read from the system properties on every access.
 */
object AppBuildConfig {
    /** This build is the main app, not a "ZDY" one. */
    @JvmField
    var NOT_ZDY_APP = true

    /** Base URL of the app's server; the system property points it at another host. */
    val API_URL: String
        get() = System.getProperty("sy277.api.url", "https://api.example")
}
