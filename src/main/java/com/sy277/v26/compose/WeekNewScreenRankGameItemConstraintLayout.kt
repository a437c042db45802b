/*
 * Composes one ranked game row inside a ConstraintLayout scope that the caller owns, then hands
 * that scope back after each composition. The constructor takes the layout's shared state objects
 * plus one GameInfoVo and its zero-based position. invoke() writes the content tracker, settles
 * the composition source, resets the scope, creates twelve references and builds a rank badge, an
 * icon, a name, an info line, chips or labels and a right-hand action, each constrained against
 * the others. Which children appear depends on the GameInfoVo fields, so some references stay
 * unconstrained in a given row. A SideEffect ends each pass: the first commit fills startState and
 * endState with the scope, and later commits send it over the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v26.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.sy277.app.BaseApp
import com.sy277.app.R
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.jp.c3
import com.sy277.jp.c6
import com.sy277.jp.c9
import com.sy277.jp.cF6
import com.sy277.jp.cMain
import com.sy277.jp.rCS
import com.sy277.jp.rCS4
import com.sy277.jp.white
import com.sy277.v31.T
import kotlinx.coroutines.channels.Channel

/**
 * Bundles the ConstraintLayout's shared state with one game and its position so invoke() can run
 * as the layout's content. index is zero-based: 0, 1 and 2 get badge images, and higher values are
 * shown as index + 1.
 */
internal class WeekNewScreenRankGameItemConstraintLayout(
    private val contentTracker: MutableState<Unit>,
    private val compositionSourceRef: Ref<CompositionSource>,
    private val constraintLayoutScope: ConstraintLayoutScope,
    private val channel: Channel<Any?>,
    private val startState: MutableState<Any?>,
    private val endState: MutableState<Any?>,
    private val vo: GameInfoVo,
    private val index: Int
) {

    /**
     * Must be called from composition on every pass. The steps before the layout code and the
     * SideEffect after it keep the scope, the tracker and the start/end states in step with what
     * was composed.
     */
    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    operator fun invoke() {
        // Only the write matters, since the value carries no data. It happens on every
        // composition, before any layout code runs.
        contentTracker.value = Unit
        // Only the first pass moves the source from Unknown to Content. Any other value already
        // set is left as it is.
        if (compositionSourceRef.value == CompositionSource.Unknown) {
            compositionSourceRef.value = CompositionSource.Content
        }
        val scope = constraintLayoutScope
        // Clears the references and constraints recorded by the previous pass, so createRefs below
        // starts from an empty set instead of adding to old constraints.
        scope.reset()
        with(scope) {
            // The returned set is destructured into twelve references. Those whose element is
            // skipped in a given row stay unconstrained, which is why siblings that depend on them
            // are composed only in the branches where the reference is used.
            val componentRefs = scope.createRefs()
            val rank = componentRefs.component1()
            val get = componentRefs.component2()
            val name = componentRefs.component3()
            val fenlei = componentRefs.component4()
            val huoyue = componentRefs.component5()
            val type1 = componentRefs.component6()
            val type2 = componentRefs.component7()
            val btn = componentRefs.component8()
            val btntonghuo = componentRefs.component9()
            val tosay1 = componentRefs.component10()
            val tosay2 = componentRefs.component11()
            val tosay = componentRefs.component12()
            Box(
                modifier = Modifier
                    .width(36.dp)
                    .height(36.dp)
                    .constrainAs(rank) {
                        // Linking both top and bottom to the parent, with a 10dp top margin and no
                        // bottom margin, centres the 36dp badge in the space below that margin.
                        // The start is 15dp in from the parent.
                        start.linkTo(parent.start, 15.dp)
                        top.linkTo(parent.top, 10.dp)
                        bottom.linkTo(parent.bottom)
                        width = Dimension.wrapContent
                    },
                contentAlignment = Alignment.Center
            ) {
                // index 0 to 2 pick the three badge images, stretched with FillBounds to the 36dp
                // box. Any other index passes index + 1 to T, so index 3 gives "4".
                when (index) {
                    0 -> Image(
                        modifier = Modifier.fillMaxSize(),
                        painter = painterResource(id = R.mipmap.xy_rank1),
                        contentDescription = null,
                        contentScale = ContentScale.FillBounds
                    )
                    1 -> Image(
                        modifier = Modifier.fillMaxSize(),
                        painter = painterResource(id = R.mipmap.xy_rank2),
                        contentDescription = null,
                        contentScale = ContentScale.FillBounds
                    )
                    2 -> Image(
                        modifier = Modifier.fillMaxSize(),
                        painter = painterResource(id = R.mipmap.xy_rank3),
                        contentDescription = null,
                        contentScale = ContentScale.FillBounds
                    )
                    else -> T("${index + 1}", Modifier, c3, 14, true, true)
                }
            }
            // Read here so the Glide transform below can turn a dp radius into pixels.
            val context = LocalContext.current
            // vo.gameicon is handed to Glide as the model, and the request is given a
            // RoundedCorners transform. The radius is 12dp in pixels, truncated by toInt: at
            // density 3.0 it is 36, and at 2.625 it is 31.5, which becomes 31.
            GlideImage(
                model = vo.gameicon,
                contentDescription = null,
                modifier = Modifier
                    .size(76.dp)
                    .constrainAs(get) {
                        // The icon sits 10dp after the badge, with its top at the same 10dp offset
                        // as the badge, so the two line up at the top.
                        start.linkTo(rank.end, 10.dp)
                        top.linkTo(parent.top, 10.dp)
                    },
                requestBuilderTransform = {
                    it.transform(RoundedCorners((12 * context.resources.displayMetrics.density).toInt()))
                }
            )
            // A null gamename_a becomes an empty string. The name starts 5dp after the icon and
            // shares its top edge, and the rows below are aligned to its start.
            T(
                vo.gamename_a ?: "", Modifier.constrainAs(name) {
                    start.linkTo(get.end, 5.dp)
                    top.linkTo(get.top)
                }, c3, 16, false, true
            )
            val gamename_b = vo.gamename_b ?: ""
            // The secondary name chip is left out when gamename_b is null or empty. It sits after
            // the name on its row; nothing else is linked to fenlei, so the rows below do not move.
            if (gamename_b.isNotEmpty()) {
                T(
                    gamename_b, Modifier
                        .widthIn(min = 0.dp, max = 165.dp)
                        .background(color = cF6, shape = rCS4)
                        .padding(horizontal = 4.5f.dp, vertical = 1.dp)
                        .constrainAs(fenlei) {
                            start.linkTo(name.end, 5.dp)
                            centerVerticallyTo(name)
                        },
                    c6, 11
                )
            }
            // game_type 3 shows a fixed literal instead of the size. Any other value interpolates
            // client_size with an "MB" suffix, so a size of 120 gives "120MB".
            if (vo.game_type == 3) {
                // Both branches place huoyue the same way: it starts at the name's start and is
                // vertically centred on the icon by linking to the icon's top and bottom.
                T("H5游戏", Modifier.constrainAs(huoyue) {
                    start.linkTo(name.start)
                    top.linkTo(get.top)
                    bottom.linkTo(get.bottom)
                }, c9, 11)
            } else {
                T(
                    "${vo.client_size}MB", Modifier.constrainAs(huoyue) {
                        start.linkTo(name.start)
                        top.linkTo(get.top)
                        bottom.linkTo(get.bottom)
                    }, c9, 11
                )
            }
            // Only the first two entries of genreStr1 become chips, and an empty list shows none.
            // Each chip is centred on the huoyue line.
            val genreStr1 = vo.genreStr1
            if (genreStr1.isNotEmpty()) {
                T(
                    genreStr1[0], Modifier
                        .background(color = cF6, shape = rCS4)
                        .padding(horizontal = 4.5f.dp, vertical = 1.dp)
                        .constrainAs(type1) {
                            // The first chip starts 6dp after huoyue, so its position follows the
                            // width of the size text or the literal.
                            start.linkTo(huoyue.end, 6.dp)
                            top.linkTo(huoyue.top)
                            bottom.linkTo(huoyue.bottom)
                        },
                    c6, 11
                )
            }
            // size > 1 also means the first check passed, so type1 has been constrained before
            // type2 is linked to its end.
            if (genreStr1.size > 1) {
                T(
                    genreStr1[1], Modifier
                        .background(color = cF6, shape = rCS4)
                        .padding(horizontal = 4.5f.dp, vertical = 1.dp)
                        .constrainAs(type2) {
                            start.linkTo(type1.end, 4.dp)
                            top.linkTo(huoyue.top)
                            bottom.linkTo(huoyue.bottom)
                        },
                    c6, 11
                )
            }
            // A null or empty result shows game_summary instead of labels. Otherwise up to three
            // labels are outlined with cMain in its place.
            val itemLabels = vo.itemLabels()
            if (itemLabels.isNullOrEmpty()) {
                // A null summary becomes an empty string. The text is capped at 165dp wide, starts
                // at the name's start and sits 5dp below huoyue.
                T(
                    vo.game_summary ?: "", Modifier
                        .widthIn(min = 0.dp, max = 165.dp)
                        .wrapContentHeight()
                        .constrainAs(tosay) {
                            start.linkTo(name.start)
                            top.linkTo(huoyue.bottom, 5.dp)
                        },
                    c9,
                    11,
                    false,
                    true
                )
            } else {
                // Positions 0, 1 and 2 map to btntonghuo, tosay1 and tosay2. Entries from position
                // 3 match no branch and are dropped.
                itemLabels.forEachIndexed { pos, text ->
                    when (pos) {
                        0 -> {
                            Box(
                                modifier = Modifier
                                    .border(0.5f.dp, cMain, rCS4)
                                    .padding(horizontal = 4.dp, vertical = 1.5f.dp)
                                    .wrapContentSize()
                                    .constrainAs(btntonghuo) {
                                        // The first label takes the same place the summary would
                                        // use, 5dp under huoyue at the name's start, so the two
                                        // alternatives never overlap.
                                        start.linkTo(name.start)
                                        top.linkTo(huoyue.bottom, 5.dp)
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                T(
                                    text,
                                    Modifier,
                                    cMain,
                                    11
                                )
                            }
                        }
                        1 -> {
                            Box(
                                modifier = Modifier
                                    .border(0.5f.dp, cMain, rCS4)
                                    .padding(horizontal = 4.dp, vertical = 1.5f.dp)
                                    .wrapContentSize()
                                    .constrainAs(tosay1) {
                                        // The second label is centred on the first and starts 6dp
                                        // after it. It is only composed when a position-0 entry
                                        // exists, so btntonghuo is always constrained at this
                                        // point.
                                        top.linkTo(btntonghuo.top)
                                        bottom.linkTo(btntonghuo.bottom)
                                        start.linkTo(btntonghuo.end, 6.dp)
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                T(
                                    text,
                                    Modifier,
                                    cMain,
                                    11
                                )
                            }
                        }
                        2 -> {
                            Box(
                                modifier = Modifier
                                    .border(0.5f.dp, cMain, rCS4)
                                    .padding(horizontal = 4.dp, vertical = 1.5f.dp)
                                    .wrapContentSize()
                                    .constrainAs(tosay2) {
                                        // The third label follows the same pattern, chained 6dp
                                        // after tosay1, which exists because position 1 is
                                        // composed before position 2.
                                        top.linkTo(btntonghuo.top)
                                        bottom.linkTo(btntonghuo.bottom)
                                        start.linkTo(tosay1.end, 6.dp)
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                T(
                                    text,
                                    Modifier,
                                    cMain,
                                    11
                                )
                            }
                        }
                    }
                }
            }
            // The checks run in order and pick exactly one element for btn. is_free == 1 wins even
            // when game_type is 3, then game_type 3, then showDiscount() == 1, and otherwise the
            // last image is shown.
            if (vo.is_free == 1) {
                Image(
                    painter = painterResource(id = R.mipmap.gi_free),
                    contentDescription = null,
                    modifier = Modifier
                        .width(60.dp)
                        .constrainAs(btn) {
                            // The image touches the parent's end with no margin and is vertically
                            // centred. Its width is 60dp, and FillWidth takes its height from the
                            // image's aspect ratio.
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            end.linkTo(parent.end)
                        },
                    contentScale = ContentScale.FillWidth
                )
            } else if (vo.game_type == 3) {
                Box(
                    modifier = Modifier
                        .width(58.dp)
                        .height(26.dp)
                        .background(color = cMain, shape = rCS)
                        .constrainAs(btn) {
                            // Unlike the image branches, the 58x26dp pill keeps a 15dp end margin.
                            // It is vertically centred on the parent.
                            end.linkTo(parent.end, 15.dp)
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    T(
                        "开始玩",
                        Modifier,
                        white,
                        13
                    )
                }
            } else {
                // Reached only when is_free is not 1 and game_type is not 3.
                if (vo.showDiscount() == 1) {
                    Box(
                        modifier = Modifier
                            .width(58.dp)
                            .height(26.dp)
                            .background(color = cMain, shape = rCS)
                            .constrainAs(btn) {
                                end.linkTo(parent.end, 15.dp)
                                top.linkTo(parent.top)
                                bottom.linkTo(parent.bottom)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The label joins discount1 with the string resource fetched through
                        // BaseApp.getS.
                        T(
                            "${vo.discount1}${BaseApp.getS(R.string.zhe)}",
                            Modifier,
                            white,
                            13
                        )
                    }
                } else {
                    Image(
                        painter = painterResource(id = R.mipmap.gi_rewan),
                        contentDescription = null,
                        modifier = Modifier
                            .width(48.dp)
                            .constrainAs(btn) {
                                // Same placement as the free image, but 48dp wide. It is also
                                // flush with the parent's end.
                                top.linkTo(parent.top)
                                bottom.linkTo(parent.bottom)
                                end.linkTo(parent.end)
                            },
                        contentScale = ContentScale.FillWidth
                    )
                }
            }
        }
        // After each composition the scope is handed to the layout, first as its start/end state, then through the channel
        val onCommit: () -> Unit = remember(constraintLayoutScope, channel) {
            {
                // While either state is still null, which holds until the first commit, both are
                // set to the same scope so the layout starts and ends on it. Every later commit
                // sends the scope through the channel with trySend instead, which does not
                // suspend.
                if (startState.value == null || endState.value == null) {
                    startState.value = constraintLayoutScope
                    endState.value = constraintLayoutScope
                } else {
                    channel.trySend(constraintLayoutScope)
                }
            }
        }
        // Runs onCommit after each composition of this content that is applied. That is why the
        // scope reaches the states or the channel only after its constraints above have been
        // recorded.
        SideEffect(onCommit)
    }
}
