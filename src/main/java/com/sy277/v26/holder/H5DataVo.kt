package com.sy277.v26.holder

import com.sy277.app.core.data.model.game.GameInfoVo
import kotlinx.serialization.Serializable

/** The H5 section: recommended H5 games (热玩H5) and the user's recently played ones (近期玩过). */
@Serializable
data class H5DataVo(
    val recommendList: List<GameInfoVo?>? = null,
    val playedList: List<GameInfoVo?>? = null,
)
