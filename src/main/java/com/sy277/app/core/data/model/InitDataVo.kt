package com.sy277.app.core.data.model

import com.sy277.app.core.data.model.splash.SplashVo
import kotlinx.serialization.Serializable

/** The app's init data: the home header's style and tabs, the unread message count and the search hint. */
@Serializable
data class InitDataVo(
    val app_style: SplashVo.AppStyleVo? = null,
    val menu: List<MenuItem>? = null,
    val message_count: Int? = null,
    val search_text: String? = null,
) {
    /** One home tab: its title and the page (route) it opens. */
    @Serializable
    data class MenuItem(val title: String? = null, val route: String? = null)
}
