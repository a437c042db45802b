/*
 * Builds a two-tab header inside a ConstraintLayout scope. It shows one title for each non-empty
 * list in vo, a bar under whichever title isLeft selects, and a tap on a title sets isLeft to its
 * side. Each composition runs in a fixed order: it writes contentTracker, marks the composition
 * source, resets the scope, then creates refs and places children. After the composition is
 * applied, a side effect compares the start and end states and signals channel when they differ.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.v26.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.sy277.jp.c3
import com.sy277.jp.c6
import com.sy277.jp.c86BFFF
import com.sy277.jp.rCS4
import com.sy277.v26.holder.H5DataVo
import com.sy277.v31.click

import kotlinx.coroutines.channels.Channel

/**
 * Serves as composable content for the layout and shares contentTracker with
 * ConstraintMeasurePolicy, which reads it while measuring.
 */
internal class ConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Unit>,
    private val start: MutableState<Boolean>,
    private val end: MutableState<Boolean>,
    private val vo: MutableState<H5DataVo?>,
    private val isLeft: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        contentTracker.value = Unit

        // Only an Unknown source is overwritten, so a source that is already set is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        // Must run before createRefs so this pass starts from an empty scope.
        scope.reset()

        with(scope) {
            val (recommendTitle, playedTitle) = scope.createRefs()

            if (!vo.value?.recommendList.isNullOrEmpty()) {
                if (vo.value?.recommendList?.isNotEmpty() == true) {
                    // The bar is drawn only when recommendList has items, and it is centred under
                    // its target because both start and end are linked.
                    Box(
                        modifier = Modifier
                            .width(34.dp)
                            .height(8.dp)
                            .background(c86BFFF, rCS4)
                            .constrainAs(createRef()) {
                                // Indicator sits under the selected title.
                                val selected = if (isLeft.value) recommendTitle else playedTitle
                                top.linkTo(selected.bottom)
                                start.linkTo(selected.start)
                                end.linkTo(selected.end)
                            }
                    )
                }
            }

            vo.value?.let {
                if (!it.recommendList.isNullOrEmpty()) {
                    // True only while the second title is selected, so the first title gets true
                    // from this flag only when it is not current.
                    val recommendTitleClick = isLeft.value.not()
                    Text(
                        text = "热玩H5",
                        modifier = Modifier
                            .wrapContentWidth()
                            .constrainAs(recommendTitle) {
                                // The first title is pinned to the top-left corner and anchors the
                                // second title.
                                top.linkTo(parent.top)
                                start.linkTo(parent.start)
                            }
                            .click(recommendTitleClick) { isLeft.value = true },
                        color = if (isLeft.value) c3 else c6,
                        fontSize = if (isLeft.value) 16.sp else 12.sp,
                        fontWeight = if (isLeft.value) androidx.compose.ui.text.font.FontWeight.W500 else androidx.compose.ui.text.font.FontWeight.Normal,
                    )
                }
            }

            vo.value?.let {
                if (!it.playedList.isNullOrEmpty()) {
                    // This mirrors the first title: the flag is true only while the first title is
                    // selected. The second title is also styled at 16sp W500 when selected and
                    // 12sp Normal when not.
                    val playedTitleClick = isLeft.value
                    Text(
                        text = "近期玩过",
                        modifier = Modifier
                            .constrainAs(playedTitle) {
                                // The second title sits right after the first title and shares its
                                // top edge.
                                start.linkTo(recommendTitle.end)
                                top.linkTo(recommendTitle.top)
                            }
                            .click(playedTitleClick) { isLeft.value = false },
                        color = if (isLeft.value.not()) c3 else c6,
                        fontSize = if (isLeft.value.not()) 16.sp else 12.sp,
                        fontWeight = if (isLeft.value.not()) androidx.compose.ui.text.font.FontWeight.W500 else androidx.compose.ui.text.font.FontWeight.Normal,
                    )
                }
            }
        }

        // The lambda is remembered per scope and channel, but it reads start and end only when it
        // runs, so each applied composition compares the current values.
        SideEffect(
            remember(scope, channel) {
                {
                    // Signal the measure pass when the recorded bounds differ.
                    if (start.value != end.value) {
                        // trySend does not suspend, and its result is ignored, so a signal the
                        // channel cannot accept is dropped.
                        channel.trySend(Unit)
                    }
                }
            }
        )
    }
}
