/*
 * Declares the server-sent style models nested under SplashVo.
 */
package com.sy277.app.core.data.model.splash

import kotlinx.serialization.Serializable

/**
 * Has no members; it only groups the nested serializable types.
 */
class SplashVo {
    /** The server-driven look of the app. */
    @Serializable
    data class AppStyleVo(val header: HeaderInfo? = null) {
        /** The home header: its tab colour ("#RRGGBB") and whether the tab bar shows (1). */
        @Serializable
        data class HeaderInfo(val selected_color: String? = null, val show_tab: Int = 0)
    }
}
