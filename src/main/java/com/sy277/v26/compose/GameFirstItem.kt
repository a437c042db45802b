package com.sy277.v26.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.jp.component.LateConstraintLayout
import com.sy277.v26.widget.constraintSideEffect
import com.sy277.v26.widget.genre1Constraint
import com.sy277.v26.widget.genre2Constraint
import com.sy277.v26.widget.labelBConstraint
import com.sy277.v26.widget.labelCConstraint
import com.sy277.v26.widget.nameConstraint
import com.sy277.v26.widget.sizeConstraint
import com.sy277.v26.widget.subNameConstraint
import com.sy277.v26.widget.summaryConstraint
import com.sy277.v26.widget.typeConstraint
import com.sy277.v31.click
import kotlinx.coroutines.channels.Channel

/** One game on the first-screen timeline: [GameFirstItemConstraintContent] hosted as the animated ConstraintLayout hosts it. */
@Composable
fun GameFirstItem(vo: GameInfoVo) {
    val context = LocalContext.current
    LateConstraintLayout(
        Modifier.fillMaxWidth().height(96.dp).click { ComposeNewGameActivity.goGameDetail(vo.gameid, vo.game_type) }
    ) { tracker, source, scope, channel, start, end ->
        val content = remember(vo) { GameFirstItemConstraintContent(tracker, source, scope, channel, start, end, vo, context) }
        @Suppress("UNCHECKED_CAST") (content as @Composable () -> Unit)()
    }
}

/** Hands each pass's constraints to the host, as the library's animated ConstraintLayout does. */
fun GameFirstItemSideEffect(
    scope: ConstraintLayoutScope,
    start: MutableState<ConstraintSet?>,
    end: MutableState<ConstraintSet?>,
    channel: Channel<ConstraintSet>
) = constraintSideEffect(scope, start, end, channel)

// The row's constraints: the timeline bar, the icon after it, the text column after the icon, the badge at the end.
val ConstrainBlock1: ConstrainScope.() -> Unit = {
    start.linkTo(parent.start, 6.dp)
    top.linkTo(parent.top)
    bottom.linkTo(parent.bottom)
}

val ConstraintBlock2: ConstrainScope.() -> Unit = {
    start.linkTo(parent.start, 18.dp)
    centerVerticallyTo(parent)
}

fun ConstrainBlock4(info: ConstrainedLayoutReference, icon: ConstrainedLayoutReference) = nameConstraint(info, icon)

fun ConstrainBlock5(name: ConstrainedLayoutReference) = subNameConstraint(name)

fun ConstrainBlock6(icon: ConstrainedLayoutReference, name: ConstrainedLayoutReference) = typeConstraint(icon, name)

fun ConstrainBlock7(icon: ConstrainedLayoutReference, name: ConstrainedLayoutReference) = sizeConstraint(icon, name)

fun ConstrainBlock8(info: ConstrainedLayoutReference) = genre1Constraint(info)

fun ConstrainBlock9(info: ConstrainedLayoutReference, genre1: ConstrainedLayoutReference) = genre2Constraint(info, genre1)

fun ConstrainBlock10_1(info: ConstrainedLayoutReference, name: ConstrainedLayoutReference) = summaryConstraint(info, name)

fun ConstrainBlock10_3(labelA: ConstrainedLayoutReference) = labelBConstraint(labelA)

fun ConstrainBlock10_5(labelA: ConstrainedLayoutReference, labelB: ConstrainedLayoutReference) = labelCConstraint(labelA, labelB)

fun ConstrainBlock11(info: ConstrainedLayoutReference, name: ConstrainedLayoutReference) = ConstrainBlock10_1(info, name)

val ConstrainBlock12: ConstrainScope.() -> Unit = {
    end.linkTo(parent.end)
    centerVerticallyTo(parent)
}
val ConstrainBlock13 = ConstrainBlock12
val ConstrainBlock15 = ConstrainBlock12
val ConstrainBlock17 = ConstrainBlock12
