package com.sy277.app1.model.game

import com.sy277.app.core.data.model.game.GameInfoVo

/** One row of the first-screen timeline: a day's header ([title]) or one of its games ([item]). */
data class ComposeFirstVo(val title: String? = null, val item: GameInfoVo? = null)
