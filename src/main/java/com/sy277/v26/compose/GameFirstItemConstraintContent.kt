/*
 * Draws one game row inside a ConstraintLayout: a thin vertical bar, the game icon, the name with
 * an optional subtitle chip, a size or H5 line, up to two genre chips, up to three labels or else
 * the summary, and a corner badge. Each piece is placed by passing a ref from scope.createRefs()
 * and a constraint helper to constrainAs. Refs used as anchors (name, info, genre1, labelA,
 * labelB) are laid out in the same pass as the pieces that point to them. The class serves as a
 * (Composer, Int) function: invoke forwards both arguments to the composable lambda, which ends by
 * registering a remembered side effect built from scope, start, end and channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v26.compose

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
import com.sy277.app.BaseApp
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.jp.C3
import com.sy277.jp.C6
import com.sy277.jp.C9
import com.sy277.jp.CF6
import com.sy277.jp.CMain
import com.sy277.jp.RCS
import com.sy277.jp.RCS4
import com.sy277.jp.component.constrainAs
import com.sy277.jp.white
import com.sy277.v26.widget.constraintSideEffect
import com.sy277.v26.widget.genre1Constraint
import com.sy277.v26.widget.genre2Constraint
import com.sy277.v26.widget.labelAConstraint
import com.sy277.v26.widget.labelBConstraint
import com.sy277.v26.widget.labelCConstraint
import com.sy277.v26.widget.nameConstraint
import com.sy277.v26.widget.sizeConstraint
import com.sy277.v26.widget.subNameConstraint
import com.sy277.v26.widget.summaryConstraint
import com.sy277.v26.widget.typeConstraint
import com.sy277.v31.T
import kotlinx.coroutines.channels.Channel

/**
 * The caller creates and keeps all constructor state; contentTracker, compositionSource, start,
 * end and channel are shared with the surrounding layout, while vo supplies the row's data.
 */
@OptIn(ExperimentalGlideComposeApi::class)
internal class GameFirstItemConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSet>,
    private val start: MutableState<ConstraintSet?>,
    private val end: MutableState<ConstraintSet?>,
    private val vo: GameInfoVo,
    private val context: Context,
) : Function2<Composer, Int, Unit> {

    /**
     * Each run writes to contentTracker and then resets the scope before calling createRefs. The
     * reset must come first so the refs are handed out again for this pass. The twelve refs are
     * destructured in the order they are listed.
     */
    private val content: @Composable () -> Unit = {
        contentTracker.value = Unit

        if (compositionSource.value == CompositionSource.Unknown) {
            // Only an Unknown source is replaced; any other value already recorded is kept.
            compositionSource.value = CompositionSource.Content
        }
        scope.reset()
        val (timelineBar, icon, name, subName, info, genre1, genre2, labelA, labelB, labelC, summary, badge) = scope.createRefs()
        val modifier = Modifier
            .width(2.dp)
            .fillMaxHeight()
            .background(Color(0x330077FF))
        Box(scope.constrainAs(modifier, timelineBar, timelineBarConstraint))

        //图标
        GlideImage(
            model = vo.gameicon,
            contentDescription = null,
            modifier = scope.constrainAs(Modifier.size(84.dp), icon, timelineIconConstraint),
            requestBuilderTransform = {
                it
            }
        )


        //游戏名称
        val gameNameStr = vo.gamename_a ?: ""
        Text(
            gameNameStr,
            scope.constrainAs(
                Modifier.widthIn(0.dp, 165.dp),
                name,
                nameConstraint(info, icon)
            ),
            color = C3,
            fontSize = 16.sp,
            fontWeight = FontWeight.W500,
            lineHeight = 16.sp,
            maxLines = 1
        )

        val subtitle = vo.gamename_b ?: ""
        if (subtitle.isNotEmpty()) {
            // The subtitle chip is laid out relative to the name and is left out when the
            // subtitle is empty, so no blank chip is drawn.
            T(
                subtitle,
                scope.constrainAs(
                    Modifier
                        .widthIn(0.dp, 165.dp)
                        .background(CF6, RCS4)
                        .padding(horizontal = 4.5.dp, vertical = 1.dp),
                    subName,
                    subNameConstraint(name)
                ),
                C6,
                11,
            )
        }

        if (vo.game_type == 3) {
            //是否h5
            T(
                "H5游戏",
                scope.constrainAs(
                    Modifier,
                    info,
                    typeConstraint(icon, name)
                ),
                C9,
                11,
            )
        } else {
            //游戏大小
            val gameSizeStr = "${vo.client_size}MB"
            // Both branches use the info ref, so the genre chips, labels and summary that anchor to
            // it are placed the same way for H5 and non-H5 games. A client_size of 120 shows
            // "120MB".
            T(
                gameSizeStr,
                scope.constrainAs(
                    Modifier,
                    info,
                    sizeConstraint(icon, name)
                ),
                C9,
                11,
            )
        }

        //游戏类型
        val genreStr1 = vo.genreStr1
        if (genreStr1.isNotEmpty()) {
            // genreStr1 is read as a list, and only its first two entries become chips. For
            // example, ["RPG", "Card", "Idle"] shows "RPG" and "Card", and the third entry is
            // dropped.
            T(
                genreStr1[0],
                scope.constrainAs(
                    Modifier
                        .background(CF6, RCS4)
                        .padding(horizontal = 4.5.dp, vertical = 1.dp),
                    genre1,
                    genre1Constraint(info)
                ),
                C6,
                11,
            )
        }

        if (genreStr1.size > 1) {
            // The second chip anchors to genre1, which size > 1 guarantees was laid out by the
            // first chip.
            T(
                genreStr1[1],
                scope.constrainAs(
                    Modifier
                        .background(CF6, RCS4)
                        .padding(horizontal = 4.5.dp, vertical = 1.dp),
                    genre2,
                    genre2Constraint(info, genre1)
                ),
                C6,
                11,
            )
        }


        //游戏标签 区域
        val labels = vo.itemLabels()
        if (!labels.isNullOrEmpty()) {
            //显示游戏标签
            for ((labelIndex, label) in labels.withIndex()) {
                // withIndex walks the labels in order and maps indexes 0, 1 and 2 to labelA,
                // labelB and labelC. Index 3 and above fall through to else, so a list of five
                // labels shows three.
                when (labelIndex) {
                    // The first label is placed against info and name, the same anchors the
                    // summary uses when there are no labels.
                    0 -> {
                        // All three label boxes share the same border, padding and
                        // wrapContentSize, so each box fits its text plus the padding.
                        Box(
                            modifier = scope.constrainAs(
                                Modifier
                                    .border(0.5.dp, CMain, RCS4)
                                    .padding(4.dp, 1.5f.dp)
                                    .wrapContentSize(),
                                labelA,
                                labelAConstraint(info, name)
                            ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The text gets a plain Modifier because the enclosing Box already
                            // carries the constrained modifier and centres its content.
                            T(
                                label,
                                Modifier,
                                CMain,
                                11,
                            )
                        }
                    }

                    // Anchored to labelA, which index 0 always sets before index 1 is reached.
                    1 -> {
                        Box(
                            modifier = scope.constrainAs(
                                Modifier
                                    .border(0.5.dp, CMain, RCS4)
                                    .padding(4.dp, 1.5f.dp)
                                    .wrapContentSize(),
                                labelB,
                                labelBConstraint(labelA)
                            ),
                            contentAlignment = Alignment.Center,
                        ) {
                            T(
                                label,
                                Modifier,
                                CMain,
                                11,
                            )
                        }
                    }

                    // labelC anchors to both labelA and labelB, which indexes 0 and 1 have already
                    // laid out in this loop.
                    2 -> {
                        // The chain is cut off after this third box; no further label refs exist
                        // to anchor to.
                        Box(
                            modifier = scope.constrainAs(
                                Modifier
                                    .border(0.5.dp, CMain, RCS4)
                                    .padding(4.dp, 1.5f.dp)
                                    .wrapContentSize(),
                                labelC,
                                labelCConstraint(labelA, labelB)
                            ),
                            contentAlignment = Alignment.Center,
                        ) {
                            T(
                                label,
                                Modifier,
                                CMain,
                                11,
                            )
                        }
                    }

                    else -> {
                        //不显示
                    }
                }
            }
        } else {
            //游戏介绍
            val gameSummary = vo.game_summary ?: ""
            // The summary shows only when there are no labels and takes the same place below
            // the info ref. A null summary shows as empty text.
            T(
                gameSummary,
                scope.constrainAs(
                    Modifier
                        .widthIn(0.dp, 165.dp)
                        .wrapContentHeight(),
                    summary,
                    summaryConstraint(info, name)
                ),
                C9,
                11,
                false,
                true
            )
        }

        //折扣角标
        if (vo.is_free == 1) {
            // A free game (is_free == 1) always gets the gi_free image, 60dp wide and scaled to
            // fill that width. This branch comes before the H5 and discount checks, so a free H5
            // game also shows this image.
            Image(
                painter = painterResource(id = com.sy277.app.R.mipmap.gi_free),
                contentDescription = null,
                modifier = scope.constrainAs(
                    Modifier.width(60.dp),
                    badge,
                    badgeConstraint
                ),
                contentScale = ContentScale.FillWidth
            )
        } else {
            // For a game that is not free, the first matching branch wins: H5 first, then
            // discount, then the default image. All three branches use the badge ref with
            // badgeConstraint, so the badge keeps the same position whichever is shown.
            when {
                // An H5 game gets the play button even when showDiscount() would return 1.
                vo.game_type == 3 -> {
                    // The button is a fixed 58 by 26 dp box with its text centred inside.
                    Box(
                        modifier = scope.constrainAs(
                            Modifier
                                .width(58.dp)
                                .height(26.dp)
                                .background(CMain, RCS),
                            badge,
                            badgeConstraint
                        ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The button text is fixed and does not depend on vo.
                        T(
                            "开始玩",
                            Modifier,
                            white,
                            13,
                        )
                    }
                }

                // This branch is reached only for non-free, non-H5 games whose showDiscount()
                // returns 1.
                vo.showDiscount() == 1 -> {
                    // Same size and background as the H5 button, so swapping between the two
                    // branches does not move neighbouring pieces.
                    Box(
                        modifier = scope.constrainAs(
                            Modifier
                                .width(58.dp)
                                .height(26.dp)
                                .background(CMain, RCS),
                            badge,
                            badgeConstraint
                        ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The text is discount1 followed by the zhe string resource, read through
                        // BaseApp.getS. For example, a discount1 of 8 shows "8" with that string
                        // appended.
                        T(
                            "${vo.discount1}${BaseApp.getS(com.sy277.app.R.string.zhe)}",
                            Modifier,
                            white,
                            13,
                        )
                    }
                }

                else -> {
                    // The fallback badge is a 48dp image scaled to fill its width, so its height
                    // follows the image's aspect ratio.
                    Image(
                        painter = painterResource(id = com.sy277.app.R.mipmap.gi_rewan),
                        contentDescription = null,
                        modifier = scope.constrainAs(
                            Modifier.width(48.dp),
                            badge,
                            badgeConstraint
                        ),
                        contentScale = ContentScale.FillWidth
                    )
                }
            }
        }

        val sideEffectBlock = remember(scope, channel) {
            // The block is remembered with scope and channel as keys, so it is rebuilt only when
            // one of them changes. start and end are not keys; new state objects passed in with
            // the same scope and channel keep the old block. SideEffect then runs the block after
            // each composition that is applied.
            constraintSideEffect(scope, start, end, channel)
        }
        SideEffect(sideEffectBlock)
    }

    // The Compose compiler turns the composable lambda into a (Composer, Int) function
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, i: Int) {
        (content as Function2<Composer, Int, Unit>).invoke(composer, i)
    }
}
