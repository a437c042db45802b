/*
 * Builds one game list item inside a ConstraintLayout scope whose shared state is passed in from
 * outside. Each composition flags contentTracker, sets compositionSource, resets the scope and
 * creates fresh refs. It then emits the icon, optional badge, names, size or type text, up to two
 * genres, and either a summary or up to three labels from the GameInfoVo, anchoring each to the
 * others through the constraint builders. After composition a remembered side effect hands the
 * scope, start, end and channel to constraintSideEffect.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v26.widget

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.R
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.jp.c3
import com.sy277.jp.c6
import com.sy277.jp.c9
import com.sy277.jp.cF6
import com.sy277.jp.cMain
import com.sy277.jp.rCS4
import com.sy277.v31.T
import kotlinx.coroutines.channels.Channel

/**
 * Only vo and context are private; the other six are state that invoke writes or passes to
 * constraintSideEffect each composition, so callers must pass the same objects their
 * ConstraintLayout reads.
 */
internal class GameItemConstraintContent(
    val contentTracker: MutableState<Unit>,
    val compositionSource: Ref<CompositionSource>,
    val scope: ConstraintLayoutScope,
    val channel: Channel<ConstraintSet>,
    val start: MutableState<ConstraintSet?>,
    val end: MutableState<ConstraintSet?>,
    private val vo: GameInfoVo,
    private val context: Context,
) {

    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    operator fun invoke() {

        // Mark the content as recomposed and start the constraint scope afresh
        contentTracker.value = Unit
        // Only an Unknown source becomes Content; any value already set elsewhere is left
        // unchanged.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Reset must come before createRefs below so the scope does not carry over what the
        // previous composition registered.
        scope.reset()

        with(scope) {
            // All ten refs are created on every pass, but some go unused on a given pass: subName
            // when gamename_b is blank, genre1 and genre2 when genreStr1 is short, and summary or
            // labelA to labelC depending on itemLabels.
            val (icon, name, subName, info, genre1, genre2, labelA, labelB, labelC, summary) = createRefs()

            GlideImage(
                model = vo.gameicon,
                contentDescription = null,
                modifier = Modifier
                    .size(84.dp)
                    .constrainAs(icon, iconConstraint),
                requestBuilderTransform = iconRequest(context)
            )

            // The badge appears only when if_newest is exactly 1. Its ref is made inside this
            // branch, so it exists only on passes that draw the badge.
            if (vo.if_newest == 1) {
                val newest = createRef()
                Image(
                    painter = painterResource(R.mipmap.gi_new),
                    contentDescription = null,
                    modifier = Modifier
                        .size(30.dp)
                        .constrainAs(newest, newestBadgeConstraint(icon)),
                    contentScale = ContentScale.FillBounds
                )
            }

            // The same 165.dp cap bounds the name, subName and summary widths.
            val maxWidth = 165.dp
            Text(
                text = vo.gamename_a ?: "",
                modifier = Modifier
                    .widthIn(min = 0.dp, max = maxWidth)
                    .constrainAs(name, nameConstraint(info, icon)),
                color = c3,
                fontSize = 16.sp,
                fontWeight = FontWeight.W500,
                lineHeight = 16.sp,
                maxLines = 1
            )

            // A null gamename_b is treated as empty, so no subName is drawn and its ref stays
            // unattached.
            val b = vo.gamename_b ?: ""
            if (b.isNotEmpty()) {
                T(
                    b,
                    Modifier
                        .widthIn(min = 0.dp, max = maxWidth)
                        .background(cF6, rCS4)
                        .padding(horizontal = 4.5.dp, vertical = 1.dp)
                        .constrainAs(subName, subNameConstraint(name)),
                    c6,
                    11
                )
            }

            // Both branches bind the info ref, but with different constraint builders. Type 3
            // shows fixed text; any other type shows the size, for example client_size 120 gives
            // "120MB".
            if (vo.game_type == 3) {
                T(
                    "H5游戏",
                    Modifier.constrainAs(info, typeConstraint(icon, name)),
                    c9,
                    11
                )
            } else {
                T(
                    "${vo.client_size}MB",
                    Modifier.constrainAs(info, sizeConstraint(icon, name)),
                    c9,
                    11
                )
            }

            // Only indexes 0 and 1 are drawn; a third or later genre is ignored. genre2 is placed
            // relative to genre1, which is drawn whenever the list has two entries.
            vo.genreStr1.forEachIndexed { index, s ->
                if (index == 0)
                    T(
                        s,
                        Modifier
                            .background(cF6, rCS4)
                            .padding(horizontal = 4.5.dp, vertical = 1.dp)
                            .constrainAs(genre1, genre1Constraint(info)),
                        c6,
                        11
                    )
                else if (index == 1)
                    T(
                        s,
                        Modifier
                            .background(cF6, rCS4)
                            .padding(horizontal = 4.5.dp, vertical = 1.dp)
                            .constrainAs(genre2, genre2Constraint(info, genre1)),
                        c6,
                        11
                    )
            }

            // A null or empty label list falls back to the summary; otherwise labels replace the
            // summary. Both are anchored to info and name, so they fill the same slot.
            val labels = vo.itemLabels()
            if (labels.isNullOrEmpty()) {
                T(
                    vo.game_summary ?: "",
                    Modifier
                        .widthIn(min = 0.dp, max = maxWidth)
                        .wrapContentHeight()
                        .constrainAs(summary, summaryConstraint(info, name)),
                    c9,
                    11,
                )
            } else {
                // At most three labels are shown and index 3 onward is dropped. labelB hangs off
                // labelA, and labelC off both labelA and labelB.
                labels.forEachIndexed { index, s ->
                    when (index) {
                        0 -> Box(
                            modifier = Modifier
                                .border(0.5.dp, cMain, rCS4)
                                .padding(horizontal = 4.dp, vertical = 1.5.dp)
                                .wrapContentSize()
                                .constrainAs(labelA, labelAConstraint(info, name)),
                            contentAlignment = Alignment.Center
                        ) {
                            T(s, Modifier, cMain, 11)
                        }
                        1 -> Box(
                            modifier = Modifier
                                .border(0.5.dp, cMain, rCS4)
                                .padding(horizontal = 4.dp, vertical = 1.5.dp)
                                .wrapContentSize()
                                .constrainAs(labelB, labelBConstraint(labelA)),
                            contentAlignment = Alignment.Center
                        ) {
                            T(s, Modifier, cMain, 11)
                        }
                        2 -> Box(
                            modifier = Modifier
                                .border(0.5.dp, cMain, rCS4)
                                .padding(horizontal = 4.dp, vertical = 1.5.dp)
                                .wrapContentSize()
                                .constrainAs(labelC, labelCConstraint(labelA, labelB)),
                            contentAlignment = Alignment.Center
                        ) {
                            T(s, Modifier, cMain, 11)
                        }
                    }
                }
            }
        }

        // SideEffect runs the remembered block after every successful composition. The block is
        // rebuilt only when scope or channel changes, so it keeps the start and end objects
        // captured when it was first created.
        SideEffect(remember(scope, channel) { constraintSideEffect(scope, start, end, channel) })
    }

}
