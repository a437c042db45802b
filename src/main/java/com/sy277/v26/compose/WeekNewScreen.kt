/*
 * Renders a scrolling ranked list of games read from AppModel.YZRMXY, or a single empty-state
 * picture when that list has no entries. WeekNewScreen passes each GameInfoVo and its zero-based
 * position to RankGameItem, which lays out one fixed-height row with ConstraintLayout. A row holds
 * a rank badge, a rounded icon, the name and an optional second name, a size or H5 line, up to two
 * genre tags, up to three bordered labels or a one-line summary, and an action element pinned to
 * the right. Later elements are constrained to earlier references, so the rank box, icon and name
 * anchor everything else. Tapping a row calls ComposeNewGameActivity.goGameDetail with that game's
 * id and type.
 */
package com.sy277.v26.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.sy277.app.BaseApp
import com.sy277.app.R
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app1.AppModel
import com.sy277.jp.C3
import com.sy277.jp.C6
import com.sy277.jp.C9
import com.sy277.jp.CF6
import com.sy277.jp.CMain
import com.sy277.jp.RCS
import com.sy277.jp.RCS4
import com.sy277.jp.White
import com.sy277.v31.T
import com.sy277.v31.click

/**
 * Emits exactly one empty-state item when there is nothing to show; otherwise it emits one ranked
 * row per game plus a trailing 10dp spacer, all inside a LazyColumn that fills the available
 * space.
 */
@Composable
fun WeekNewScreen(
) {
    // remember with no keys keeps the list reference read on the first composition, so later
    // recompositions reuse that same object instead of reading AppModel.YZRMXY again.
    val list = remember { AppModel.YZRMXY };
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // In the empty branch the trailing spacer is not added; only the empty-state image
        // appears.
        if (list.isEmpty()) {
            item {
                EmptyComposeView()
            }
        } else {
            // items(list.size) hands each slot its zero-based index, which RankGameItem turns into
            // the displayed rank, so index 3 is shown as "4".
            items(list.size) {
                // Without keys this remember reads the entry once when the slot first composes and
                // then reuses it for that slot.
                val vo = remember { list[it] }
                RankGameItem(vo, it)
            }
            // Bottom gap after the last row; it exists only when the list is non-empty.
            item {
                Spacer(modifier = Modifier.height(10.dp))
            }
        }
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun RankGameItem(vo: GameInfoVo, i: Int) {
    // The context is used only for display density, because Glide's RoundedCorners takes pixels; a
    // 10dp radius at density 3.0 becomes 30px.
    val context = LocalContext.current
    // Horizontal padding of 5dp followed by an extra 6.5dp at the end gives a 5dp start inset and
    // an 11.5dp end inset. Height is fixed before the vertical padding, so content gets 95 − 11.5
    // − 7.5 = 76dp, which is exactly the icon size.
    ConstraintLayout(
        modifier = Modifier
            .padding(horizontal = 5.dp)
            .padding(end = 6.5.dp)
            .fillMaxWidth()
            .height(95.dp)
            .padding(top = 11.5.dp, bottom = 7.5.dp)
            .click {
                // The whole row acts as one tap target; game_type is passed along with the id so
                // the detail screen receives both values.
                ComposeNewGameActivity.goGameDetail(vo.gameid,vo.game_type)
            }
    ) {
        // All twelve references are created up front so any element can link to one declared
        // earlier; which of them are actually composed depends on the fields of vo.
        val (rankImg, gameIconImg,
            gameNameTv, tagATv,
            sizeTypeTv, tagATypeTv,
            tagBTypeTv, discountTv,
            tagACrossTv, tagBCrossTv, tagCCrossTv, gameSummaryTv) = createRefs()
        // The rank box has an empty constraint block, so it sits at the parent's top-start corner;
        // the icon then starts from this box's end.
        Box(
            modifier = Modifier
                .width(36.dp)
                .height(36.dp)
                .constrainAs(rankImg) {

                },
            contentAlignment = androidx.compose.ui.Alignment.Center
        ) {
            // Only the first three positions (indices 0, 1 and 2) use the xy_rank1, xy_rank2 and
            // xy_rank3 images, each stretched to the full 36dp box.
            if (i == 0) {
                Image(
                    painter = painterResource(id = R.mipmap.xy_rank1),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
            } else if (i == 1) {
                Image(
                    painter = painterResource(id = R.mipmap.xy_rank2),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
            } else if (i == 2) {
                Image(
                    painter = painterResource(id = R.mipmap.xy_rank3),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
            } else {
                // Positions after the third show the one-based number as bold single-line text,
                // for example i = 9 shows "10".
                T(
                    text = (i + 1).toString(),
                    modifier = Modifier,
                    color = C3,
                    fontSize = 14,
                    bold = true,
                    singleLine = true,
                )
            }
        }
        // The 76dp icon starts 8dp after the rank box; bias 0 keeps it at the start of the free
        // span instead of centring it between the rank box and the parent's end. It has no
        // vertical link, so it stays at the top.
        GlideImage(
            model = vo.gameicon,
            contentDescription = null,
            modifier = Modifier
                .size(76.dp)
                .constrainAs(gameIconImg) {
                    // Horizontal chain only: rank box end plus 8dp, with the remaining width left
                    // empty to the right.
                    linkTo(
                        start = rankImg.end,
                        end = parent.end,
                        startMargin = 8.dp,
                        endMargin = 0.dp,
                        bias = 0f
                    )
                },
            requestBuilderTransform = {
                it.transform(RoundedCorners((10 * context.resources.displayMetrics.density).toInt()))
            },
        )
        // A null gamename_a is shown as an empty string, on one line.
        T(
            text = vo.gamename_a ?: "",
            modifier = Modifier
                .constrainAs(gameNameTv) {
                    // The name starts 7dp after the icon and stops 12dp before the parent's end;
                    // bias 0 keeps short names pressed to the left.
                    linkTo(
                        start = gameIconImg.end,
                        end = parent.end,
                        startMargin = 7.dp,
                        endMargin = 12.dp,
                        bias = 0f
                    )
                    // Bias 0 within the icon's top-to-bottom span makes the name line up with the
                    // icon's top edge.
                    linkTo(
                        top = gameIconImg.top,
                        bottom = gameIconImg.bottom,
                        topMargin = 0.dp,
                        bottomMargin = 0.dp,
                        bias = 0f
                    )
                }
                ,
            color = C3,
            fontSize = 16,
            singleLine = true,
        )
        // The second-name tag appears only when gamename_b is neither null nor empty. It is capped
        // at 165dp wide and sits after the name, centred on its row.
        if ((vo.gamename_b ?: "").isNotEmpty()) {
            T(
                text = vo.gamename_b ?: "",
                modifier = Modifier
                    .widthIn(min = 0.dp, max = 165.dp)
                    .background(color = CF6, shape = RCS4)
                    .padding(horizontal = 4.5.dp, vertical = 1.dp)
                    .constrainAs(tagATv) {
                        linkTo(
                            start = gameNameTv.end,
                            end = parent.end,
                            startMargin = 5.dp,
                            endMargin = 0.dp,
                            bias = 0f
                        )
                        linkTo(
                            top = gameNameTv.top,
                            bottom = gameNameTv.bottom,
                            topMargin = 0.dp,
                            bottomMargin = 0.dp,
                            bias = 0.5f
                        )
                    }
                ,
                color = C6,
                fontSize = 11,
            )
        }
        // Type 3 shows the literal "H5游戏" in place of a size. Both branches bind the same
        // sizeTypeTv reference with identical constraints, so the genre tags, labels and summary
        // line up the same way either way.
        if (vo.game_type == 3) {
            T(
                text = "H5游戏",
                modifier = Modifier
                    .constrainAs(sizeTypeTv) {
                        // Left-aligned with the name's start, not the icon's end, so this line and
                        // the lines below share the name's left edge.
                        linkTo(
                            start = gameNameTv.start,
                            end = parent.end,
                            startMargin = 0.dp,
                            endMargin = 0.dp,
                            bias = 0f
                        )
                        // Sits 5dp below the name; bias 0 keeps it at the top of the span that
                        // runs down to the icon's bottom.
                        linkTo(
                            top = gameNameTv.bottom,
                            bottom = gameIconImg.bottom,
                            topMargin = 5.dp,
                            bottomMargin = 0.dp,
                            bias = 0f
                        )
                    }
                ,
                color = C9,
                fontSize = 11,
            )
        } else {
            // Any type other than 3 shows client_size with "MB" appended through the string
            // template.
            T(
                text = "${vo.client_size}MB",
                modifier = Modifier
                    .constrainAs(sizeTypeTv) {
                        linkTo(
                            start = gameNameTv.start,
                            end = parent.end,
                            startMargin = 0.dp,
                            endMargin = 0.dp,
                            bias = 0f
                        )
                        linkTo(
                            top = gameNameTv.bottom,
                            bottom = gameIconImg.bottom,
                            topMargin = 5.dp,
                            bottomMargin = 0.dp,
                            bias = 0f
                        )
                    }
                ,
                color = C9,
                fontSize = 11,
            )
        }
        // genreStr1 must be non-null, because the !! on the next line throws otherwise. Only the
        // first two entries are ever displayed, and any further entries are ignored.
        val genreStr = vo.genreStr1
        if (genreStr!!.isNotEmpty()) {
            // The first genre tag sits 8dp after the size or H5 text, and its top is aligned with
            // that text.
            T(
                text = genreStr[0],
                modifier = Modifier
                    .background(color = CF6, shape = RCS4)
                    .padding(horizontal = 4.5.dp, vertical = 1.dp)
                    .constrainAs(tagATypeTv) {
                        // Linking to sizeTypeTv.end lets the tag follow text of any width, for
                        // example a long "MB" value.
                        linkTo(
                            start = sizeTypeTv.end,
                            end = parent.end,
                            startMargin = 8.dp,
                            endMargin = 0.dp,
                            bias = 0f
                        )
                        linkTo(
                            top = sizeTypeTv.top,
                            bottom = sizeTypeTv.bottom,
                            topMargin = 0.dp,
                            bottomMargin = 0.dp,
                            bias = 0f
                        )
                    }
                ,
                color = C6,
                fontSize = 11,
            )
        }
        // After the earlier !!, genreStr is smart-cast to non-null, so no second assertion is
        // needed. The second tag starts with zero margin right at the first tag's end.
        if (genreStr.size > 1) {
            T(
                text = genreStr[1],
                modifier = Modifier
                    .background(color = CF6, shape = RCS4)
                    .padding(horizontal = 4.5.dp, vertical = 1.dp)
                    .constrainAs(tagBTypeTv) {
                        linkTo(
                            start = tagATypeTv.end,
                            end = parent.end,
                            startMargin = 0.dp,
                            endMargin = 0.dp,
                            bias = 0f
                        )
                        linkTo(
                            top = sizeTypeTv.top,
                            bottom = sizeTypeTv.bottom,
                            topMargin = 0.dp,
                            bottomMargin = 0.dp,
                            bias = 0f
                        )
                    }
                ,
                color = C6,
                fontSize = 11,
            )
        }
        // A null or empty result switches this section to the one-line summary. Otherwise labels
        // are drawn by index, and any label past index 2 matches no when branch and is not shown.
        val itemLabels = vo.itemLabels()
        if (!itemLabels.isNullOrEmpty()) {
            // Each label value must be non-null, because each branch applies !! to it.
            itemLabels.forEachIndexed { index, value ->
                when (index) {
                    0 -> {
                        Box(
                            modifier = Modifier
                                .border(
                                    0.5.dp,
                                    CMain,
                                    RCS4
                                )
                                .padding(horizontal = 4.dp, vertical = 1.5.dp)
                                .wrapContentSize()
                                .constrainAs(tagACrossTv) {
                                    // The first label starts under the name, below the size text,
                                    // leaving 10dp before the parent's end.
                                    linkTo(
                                        start = gameNameTv.start,
                                        end = parent.end,
                                        startMargin = 0.dp,
                                        endMargin = 10.dp,
                                        bias = 0f
                                    )
                                    // Bias 0 between the bottom of the size line and the icon's
                                    // bottom places the first label directly under the size line
                                    // with no gap.
                                    linkTo(
                                        top = sizeTypeTv.bottom,
                                        bottom = gameIconImg.bottom,
                                        topMargin = 0.dp,
                                        bottomMargin = 0.dp,
                                        bias = 0f
                                    )
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            T(
                                text = value!!,
                                modifier = Modifier,
                                color = CMain,
                                fontSize = 11,
                            )
                        }
                    }
                    // The second label follows the first at 5dp and copies the first label's top
                    // and bottom, so the labels stay on one line.
                    1 -> {
                        Box(
                            modifier = Modifier
                                .border(
                                    0.5.dp,
                                    CMain,
                                    RCS4
                                )
                                .padding(horizontal = 4.dp, vertical = 1.5.dp)
                                .wrapContentSize()
                                .constrainAs(tagBCrossTv) {
                                    linkTo(
                                        start = tagACrossTv.end,
                                        end = parent.end,
                                        startMargin = 5.dp,
                                        endMargin = 0.dp,
                                        bias = 0f
                                    )
                                    // Vertical alignment is taken from the first label, not from
                                    // the size line, so differing label heights still share a top
                                    // edge.
                                    linkTo(
                                        top = tagACrossTv.top,
                                        bottom = tagACrossTv.bottom,
                                        topMargin = 0.dp,
                                        bottomMargin = 0.dp,
                                        bias = 0f
                                    )
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            T(
                                text = value!!,
                                modifier = Modifier,
                                color = CMain,
                                fontSize = 11,
                            )
                        }
                    }
                    // The third label chains 5dp after the second but still aligns vertically with
                    // the first.
                    2 -> {
                        Box(
                            modifier = Modifier
                                .border(
                                    0.5.dp,
                                    CMain,
                                    RCS4
                                )
                                .padding(horizontal = 4.dp, vertical = 1.5.dp)
                                .wrapContentSize()
                                .constrainAs(tagCCrossTv) {
                                    linkTo(
                                        start = tagBCrossTv.end,
                                        end = parent.end,
                                        startMargin = 5.dp,
                                        endMargin = 0.dp,
                                        bias = 0f
                                    )
                                    linkTo(
                                        top = tagACrossTv.top,
                                        bottom = tagACrossTv.bottom,
                                        topMargin = 0.dp,
                                        bottomMargin = 0.dp,
                                        bias = 0f
                                    )
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            T(
                                text = value!!,
                                modifier = Modifier,
                                color = CMain,
                                fontSize = 11,
                            )
                        }
                    }
                }
            }
        } else {
            // The summary shows only when there are no labels. A null game_summary becomes an
            // empty string, and the text is capped at 165dp wide on a single line.
            T(
                text = vo.game_summary ?: "",
                modifier = Modifier
                    .widthIn(min = 0.dp, max = 165.dp)
                    .wrapContentHeight()
                    .constrainAs(gameSummaryTv) {
                        // Uses a 5dp end margin, unlike the labels' 10dp, and starts at the name's
                        // start so it lines up with the lines above.
                        linkTo(
                            start = gameNameTv.start,
                            end = parent.end,
                            startMargin = 0.dp,
                            endMargin = 5.dp,
                            bias = 0f
                        )
                        linkTo(
                            top = sizeTypeTv.bottom,
                            bottom = gameIconImg.bottom,
                            topMargin = 0.dp,
                            bottomMargin = 0.dp,
                            bias = 0f
                        )
                    }
                ,
                color = C9,
                fontSize = 11,
                singleLine = true,
            )
        }
        // Picks the right-side element in priority order: is_free == 1 shows gi_free; otherwise
        // game type 3 shows a "开始玩" box; otherwise showDiscount() == 1 shows a discount box;
        // anything else shows gi_rewan. Every branch binds discountTv the same way.
        if (vo.is_free == 1) {
            Image(
                painter = painterResource(id = R.mipmap.gi_free),
                contentDescription = null,
                modifier = Modifier
                    .width(60.dp)
                    .constrainAs(discountTv) {
                        // Horizontal bias 1 between the parent's start and end pins the element to
                        // the right edge. There is no vertical link, so it sits at the top of the
                        // row.
                        linkTo(
                            start = parent.start,
                            end = parent.end,
                            startMargin = 0.dp,
                            endMargin = 0.dp,
                            bias = 1f
                        )
                    },
                contentScale = ContentScale.FillWidth
            )
        } else {
            if (vo.game_type == 3) {
                // A 58 by 26dp CMain-coloured box with centred white text, used for H5 games that
                // are not free.
                Box(
                    modifier = Modifier
                        .width(58.dp)
                        .height(26.dp)
                        .background(color = CMain, shape = RCS)
                        .constrainAs(discountTv) {
                            linkTo(
                                start = parent.start,
                                end = parent.end,
                                startMargin = 0.dp,
                                endMargin = 0.dp,
                                bias = 1f
                            )
                        },
                    contentAlignment = Alignment.Center
                ) {
                    T(
                        text = "开始玩",
                        modifier = Modifier,
                        color = White,
                        fontSize = 13,
                    )
                }
            } else {
                // Only an exact return value of 1 shows the discount box; any other value falls
                // through to the gi_rewan image.
                if (vo.showDiscount() == 1) {
                    Box(
                        modifier = Modifier
                            .width(58.dp)
                            .height(26.dp)
                            .background(color = CMain, shape = RCS)
                            .constrainAs(discountTv) {
                                linkTo(
                                    start = parent.start,
                                    end = parent.end,
                                    startMargin = 0.dp,
                                    endMargin = 0.dp,
                                    bias = 1f
                                )
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // Joins discount1 with the zhe string resource fetched through
                        // BaseApp.getS, so a discount1 of 5.5 shows "5.5" followed by that
                        // resource text.
                        T(
                            text = "${vo.discount1}${BaseApp.getS(R.string.zhe)}",
                            modifier = Modifier,
                            color = White,
                            fontSize = 13,
                        )
                    }
                } else {
                    // The fallback image is narrower than the free image (48dp against 60dp) but
                    // is pinned to the right edge the same way.
                    Image(
                        painter = painterResource(id = R.mipmap.gi_rewan),
                        contentDescription = null,
                        modifier = Modifier
                            .width(48.dp)
                            .constrainAs(discountTv) {
                                linkTo(
                                    start = parent.start,
                                    end = parent.end,
                                    startMargin = 0.dp,
                                    endMargin = 0.dp,
                                    bias = 1f
                                )
                            },
                        contentScale = ContentScale.FillWidth
                    )
                }
            }
        }
    }
}


/**
 * The row is as wide as its parent and only as tall as the image. The image fills that width with
 * 50dp above and below, and FillBounds stretches the picture to those bounds without keeping its
 * aspect ratio.
 */
@Composable
fun EmptyComposeView() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(id = R.mipmap.img_empty_data_2),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 50.dp),
            contentScale = ContentScale.FillBounds
        )
    }
}
