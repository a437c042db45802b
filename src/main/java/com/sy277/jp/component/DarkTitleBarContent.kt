/*
 * Builds the children of a title bar laid out by a ConstraintLayout: a 48dp back icon pinned to
 * the start, a selectable 18sp title in c3 centred in the parent, and an optional right slot
 * pinned to the end, each drawn over a cAlpha background. The class is called as the layout's
 * content. Each call marks contentTracker, claims the composition source, clears the scope and
 * creates fresh references. After composition, updateConstraintSet passes the scope's constraints
 * on through start, end and channel. The suppression lets this file call library members that
 * would otherwise not be visible to it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.jp.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet
import com.sy277.app.R
import com.sy277.jp.c3
import com.sy277.jp.cAlpha
import com.sy277.v31.T
import com.sy277.v31.click
import kotlinx.coroutines.channels.Channel

/**
 * The first six parameters are shared with the layout that owns this content, while back, title
 * and right describe the bar itself, and a null right drops the end slot.
 */
internal class DarkTitleBarContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSet>,
    private val start: MutableState<ConstraintSet?>,
    private val end: MutableState<ConstraintSet?>,

    private val back: () -> Unit,
    private val title: String,
    private val right: (@Composable () -> Unit)?,
) {
    @Composable
    operator fun invoke() {
        // Forces the measure policy to be read again in the same pass as the content
        contentTracker.value = Unit
        // Only a source that is still Unknown is claimed, so a value set elsewhere is kept.
        if (compositionSource.value == CompositionSource.Unknown) compositionSource.value =
            CompositionSource.Content
        // Clears the references from the previous pass, so the createRef calls below start again
        // from an empty scope on each recomposition.
        scope.reset()
        with(scope) {
            // The click lambda is remembered per back, so it stays the same object until back
            // changes.
            Image(
                painter = painterResource(R.mipmap.back_black),
                contentDescription = null,
                modifier = Modifier
                    .background(cAlpha)
                    .size(48.dp)
                    .constrainAs(createRef()) DarkTitleBarBackConstraint@{
                        // Only start and the vertical centre are linked, and the fixed 48dp size
                        // sets the rest of the icon's box.
                        start.linkTo(parent.start)
                        centerVerticallyTo(parent)
                    }
                    .click(remember(back) DarkTitleBarBackClick@{ { back() } }),
                contentScale = ContentScale.Inside
            )
            T(
                text = title,
                modifier = Modifier
                    .background(cAlpha)
                    .constrainAs(createRef()) DarkTitleBarTitleConstraint@{
                        // centerTo links all four sides to the parent, so the title centres on the
                        // whole bar and not on the space between the icon and the right slot.
                        centerTo(parent)
                    },
                color = c3,
                fontSize = 18,
                selectable = true
            )

            // When right is null, only two references are created in this pass instead of three.
            if (right != null) {
                Box(
                    modifier = Modifier
                        .background(cAlpha)
                        .wrapContentWidth()
                        .fillMaxHeight()
                        .constrainAs(createRef()) DarkTitleBarRightConstraint@{
                            // With its width wrapped and its height filled, the box spans the
                            // bar's height at the end edge, and contentAlignment centres right
                            // inside it.
                            end.linkTo(parent.end)
                            centerVerticallyTo(parent)
                        },
                    contentAlignment = Alignment.Center,
                ) { right.invoke() }
            }
        }
        // Runs after each successful composition. The first snapshot seeds start and end, later ones are
        // sent. trySend never suspends, and a failed send is dropped silently.
        SideEffect(remember(scope, channel) DarkTitleBarSideEffect@{
            {
                // Hand the constraints over to the measure pass
                updateConstraintSet(scope, start, end, channel)
            }
        })
    }

}
