/*
 * Holds app-wide Compose state shared between screens, plus a region check.
 */
package com.sy277.app1

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import com.sy277.app.BaseApp
import com.sy277.app.core.data.model.game.GameInfoVo

/**
 * Its lists and counters are snapshot state, so composables that read them redraw when they
 * change.
 */
object AppModel {
    /** The mainland-China edition of the screens, chosen by the device's region. */
    fun isCN(): Boolean = BaseApp.instance.resources.configuration.locales[0].country == "CN"

    /** 一周热门新游: the weekly ranking of new games. */
    val YZRMXY = mutableStateListOf<GameInfoVo>()

    /** Changes after a month card is paid, so its screen reloads. */
    val vipPayFresh = mutableIntStateOf(0)
}
