/*
 * Renders one first-screen game as a 96dp row hosted by LateConstraintLayout. Tapping anywhere on
 * the row opens the game's detail page with its id and type. The constraint blocks at the bottom
 * place the timeline bar, the icon and the badge inside that row.
 */
package com.sy277.v26.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.jp.component.LateConstraintLayout
import com.sy277.v31.click

/** One game on the first-screen timeline: [GameFirstItemConstraintContent] hosted as the animated ConstraintLayout hosts it. */
@Composable
fun GameFirstItem(vo: GameInfoVo) {
    val context = LocalContext.current
    LateConstraintLayout(
        Modifier.fillMaxWidth().height(96.dp).click { ComposeNewGameActivity.goGameDetail(vo.gameid, vo.game_type) }
    ) { tracker, source, scope, channel, start, end ->
        val content = remember(vo) { GameFirstItemConstraintContent(tracker, source, scope, channel, start, end, vo, context) }
        // Invokes the remembered content through the composable function type it is cast to.
        @Suppress("UNCHECKED_CAST") (content as @Composable () -> Unit)()
    }
}

// The row's own constraints: the timeline bar, the icon after it, the badge at the end (the text column takes GameItem's).
val timelineBarConstraint: ConstrainScope.() -> Unit = {
    start.linkTo(parent.start, 6.dp)
    top.linkTo(parent.top)
    bottom.linkTo(parent.bottom)
}

/**
 * The icon starts 18dp in, past the bar's 6dp, and is centred vertically.
 */
val timelineIconConstraint: ConstrainScope.() -> Unit = {
    start.linkTo(parent.start, 18.dp)
    centerVerticallyTo(parent)
}

val badgeConstraint: ConstrainScope.() -> Unit = {
    end.linkTo(parent.end)
    centerVerticallyTo(parent)
}
