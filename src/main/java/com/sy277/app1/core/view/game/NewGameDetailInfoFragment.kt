/*
 * Declares the game detail page and its factory.
 */
package com.sy277.app1.core.view.game

import androidx.core.os.bundleOf
import ui.fragment.SupportFragment

/** The game detail page. */
class NewGameDetailInfoFragment : SupportFragment() {
    override val title get() = "游戏详情"

    companion object {
        /**
         * The argument keys "gameid" and "game_type" match GameInfoVo's field names.
         */
        @JvmStatic
        fun newInstance(gameId: Int, gameType: Int) =
            NewGameDetailInfoFragment().apply { arguments = bundleOf("gameid" to gameId, "game_type" to gameType) }
    }
}
