/*
 * Draws the two kinds of rows in a search result list. SearchResultGame shows a GameInfoVo as a
 * fixed-height white card: the icon with an optional new badge, a keyword-highlighted title, a
 * size or H5 label with up to two genre tags, then either up to three outlined labels or a
 * one-line summary, and one status element in the bottom-right. The status is chosen by the
 * reservation, free, H5 and discount flags, checked in that order. ZdySearchResultGame shows a
 * ZDYItem as a 90dp row that opens the item's jump_target. Both record a history entry through
 * SearchVM on tap and highlight SearchVM.kw in the title, and game taps open the detail page
 * through JPSearchActivity.jump.
 */
package com.sy277.v27.search

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.sy277.app.BaseApp
import com.sy277.app.R
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app1.core.view.game.NewGameDetailInfoFragment
import com.sy277.app1.model.main.recommend.ZDYItem
import com.sy277.jp.C6
import com.sy277.jp.C80
import com.sy277.jp.C9
import com.sy277.jp.CF6
import com.sy277.jp.CFF9100
import com.sy277.jp.CMain
import com.sy277.jp.RCS
import com.sy277.jp.RCS10
import com.sy277.jp.RCS4
import com.sy277.jp.highLightSpanStyle
import com.sy277.jp.normalSpanStyle
import com.sy277.jp.white
import com.sy277.v27.JPSearchActivity
import com.sy277.v27.splitChild
import com.sy277.v31.T
import com.sy277.v31.click
import com.tencent.mmkv.MMKV

/**
 * One search-result card for a GameInfoVo at a fixed 103dp height. The icon sits on the left, the
 * text rows to its right, and a single status badge in the bottom-right corner. Tapping anywhere
 * on the card records history and opens the game detail.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun SearchResultGame(
    vo: GameInfoVo,
    vm: SearchVM = viewModel()
) {
    // The first two paddings sit outside the white card as margins, and the 9dp after the
    // background insets the content, so of the 103dp height 85dp remain for the icon and the text
    // rows.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .padding(horizontal = 11.5.dp)
            .height(103.dp)
            .background(color = white, RCS10)
            .padding(9.dp)
            .click {
                // History is recorded on every tap, before any branch, so reservable and ordinary
                // games are both added.
                vm.addHistory(vo.gamename_a)

                // For reservable games the game id is stored as a string and the booking status is
                // reset to 0 in the default MMKV. This happens before the jump, so the values are
                // already written when the detail fragment is created.
                if (vo.game_reserve == 1) {
                    // defaultMMKV is the same store JPAccountVM keeps its push setting in, so
                    // these keys share one namespace with it.
                    val mmkv: MMKV = MMKV.defaultMMKV()
                    // The string template stores gameid in its string form, so this key always
                    // holds a String whatever gameid's type is.
                    mmkv.encode("GAME_DETAIL_BOOK", "${vo.gameid}")
                    mmkv.encode("GAME_DETAIL_BOOK_STATUS", 0)
                }

                // Both branches build the same detail fragment. Only the boolean passed to jump
                // differs, and it is true exactly when game_reserve is 1.
                if (vo.game_reserve == 1) {
                    // jump writes this flag into the fragment's arguments under "reserve",
                    // creating a Bundle if newInstance left none. If no search screen is
                    // registered it opens nothing, but the MMKV values above are already written
                    // by then.
                    JPSearchActivity.jump(
                        NewGameDetailInfoFragment.newInstance(
                            vo.gameid,
                            vo.game_type
                        ), true
                    )
                } else {
                    // Ordinary games skip the MMKV writes, so booking values stored by an earlier
                    // reservable tap stay in MMKV.
                    JPSearchActivity.jump(
                        NewGameDetailInfoFragment.newInstance(
                            vo.gameid,
                            vo.game_type
                        ), false
                    )
                }
            }
    ) {
        // Some of these refs stay unattached, depending on the data. Each dependent constraint is
        // only created inside the same condition that places its target.
        val (icon, title, subtitle, tag, genre1, genre2, summary, status,
            labelStart, labelEnd, labelWrap) = createRefs()
        // The trailing lambda returns Glide's request builder unchanged, so the icon loads with
        // default options.
        GlideImage(
            vo.gameicon,
            null,
            Modifier
                .size(84.dp)
                .clip(RCS10)
                .constrainAs(icon) {
                    start.linkTo(parent.start, margin = 0.dp)
                    top.linkTo(parent.top, margin = 0.dp)
                }
        ) { it }
        //标签
        if (vo.if_newest == 1) {
            // The "new" badge is declared after the icon and pinned to the icon's top-left corner.
            // Because later children draw on top, it overlays the icon.
            Image(
                painterResource(id = R.mipmap.gi_new),
                null,
                Modifier
                    .size(30.dp)
                    .constrainAs(createRef()) {
                        // The badge uses a ref made inline with createRef(), since no other child
                        // links to it.
                        start.linkTo(icon.start, margin = 0.dp)
                        top.linkTo(icon.top, margin = 0.dp)
                    },
                contentScale = ContentScale.FillBounds
            )
        }

        //标题
        val titleAnnotatedString = buildAnnotatedString {
            // The name is split against the current search keyword into (text, matched) pairs.
            // Matched pieces get the highlight style, the rest the normal style. gamename_a must
            // be non-null here, or `!!` throws during composition.
            vo.gamename_a!!.splitChild(SearchVM.kw).forEach {
                // For example, with keyword "ab" the name "Abc" becomes a highlighted "Ab"
                // followed by a normal "c".
                withStyle(if (it.second) highLightSpanStyle else normalSpanStyle) {
                    append(it.first)
                }
            }
        }
        Text(
            text = titleAnnotatedString,
            modifier = Modifier
                .constrainAs(title) {
                    // The top is tied to the icon's top, not the parent's. Both sit at the top of
                    // the content area, so the title's first line lines up with the icon's top
                    // edge.
                    start.linkTo(icon.end, margin = 8.dp)
                    top.linkTo(icon.top, margin = 0.dp)
                    end.linkTo(parent.end, margin = 0.dp)
                    // With fillToConstraints the title spans from 8dp past the icon to the card's
                    // end, so a long name wraps inside that width.
                    width = Dimension.fillToConstraints
                }
        )
        //副标题
        vo.gamename_b?.run {
            // A blank subtitle is skipped entirely rather than drawn as an empty pill. Its width
            // is capped at 165dp.
            if (this.isNotEmpty()) {
                T(
                    text = this,
                    Modifier
                        .widthIn(
                            min = 0.dp, max = 165.dp
                        )
                        .background(CF6, RCS4)
                        .padding(horizontal = 4.5.dp, vertical = 1.dp)
                        .constrainAs(subtitle) {
                            start.linkTo(parent.start, margin = 0.dp)
                            top.linkTo(title.bottom, margin = 10.dp)
                        },
                    color = C6,
                    fontSize = 11
                )
            }
        }
        //标签
        if (vo.game_type == 3) {
            // Both branches attach the same tag ref at the same spot, so the genre tags and the
            // label or summary rows below hang from it whichever text is shown.
            T(
                text = "H5游戏",
                Modifier.constrainAs(tag) {
                    start.linkTo(icon.end, margin = 8.dp)
                    top.linkTo(title.bottom, margin = 10.dp)
                },
                color = C9,
                fontSize = 11
            )
        } else {
            // client_size is printed as it comes with an MB suffix, so a client_size of 356 shows
            // as "356MB".
            T(
                text = "${vo.client_size}MB",
                Modifier.constrainAs(tag) {
                    start.linkTo(icon.end, margin = 8.dp)
                    top.linkTo(title.bottom, margin = 10.dp)
                },
                color = C9,
                fontSize = 11
            )
        }
        //标签
        val genres = vo.genreStr1!!
        // genreStr1 is forced non-null just above, so a missing genre list throws during
        // composition. An empty list only leaves out the genre tags.
        if (genres.isNotEmpty()) {

            // genres[0] is read only inside the isNotEmpty check, so an empty list is never
            // indexed.
            T(
                text = genres[0],
                Modifier
                    .background(CF6, RCS4)
                    .padding(horizontal = 4.5.dp, vertical = 1.dp)
                    .constrainAs(genre1) {
                        // Genre tags continue the size label's row: they start 10dp after it, with
                        // top and bottom tied to the label, so each tag is centred on the label's
                        // line.
                        start.linkTo(tag.end, margin = 10.dp)
                        top.linkTo(tag.top, margin = 0.dp)
                        bottom.linkTo(tag.bottom, margin = 0.dp)
                    },
                color = C6,
                fontSize = 11
            )
        }
        // A size above 1 implies the first genre was placed, so genre1.end always has a target
        // here.
        if (genres.size > 1) {
            T(
                text = genres[1],
                Modifier
                    .background(CF6, RCS4)
                    .padding(horizontal = 4.5.dp, vertical = 1.dp)
                    .constrainAs(genre2) {
                        // The second tag starts 10dp after the first. For example, two 40dp-wide
                        // tags end 10 + 40 + 10 + 40 = 100dp past the size label's end.
                        start.linkTo(genre1.end, margin = 10.dp)
                        top.linkTo(tag.top, margin = 0.dp)
                        bottom.linkTo(tag.bottom, margin = 0.dp)
                    },
                color = C6,
                fontSize = 11
            )
        }
        //简介
        val labels = vo.itemLabels()
        // When labels exist they take the place of the summary. Only indices 0–2 are drawn, and
        // any further labels are ignored.
        if (!labels.isNullOrEmpty()) {
            labels.forEachIndexed { index, label ->
                when (index) {
                    0 -> {
                        Box(
                            modifier = Modifier
                                .border(
                                    width = 0.5.dp,
                                    color = CMain,
                                    shape = RCS4
                                )
                                .padding(horizontal = 4.dp, vertical = 1.5.dp)
                                .wrapContentSize()
                                .constrainAs(labelStart) {
                                    // The first label takes the summary's place below the size row.
                                    start.linkTo(title.start, margin = 0.dp)
                                    // goneMargin would apply only if tag were gone. Both branches
                                    // above always place tag, so the 8dp margin is the one that
                                    // takes effect.
                                    top.linkTo(tag.bottom, margin = 8.dp, goneMargin = 8.dp)
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            // The label text and the border share CMain, so each label is an
                            // outlined chip rather than a filled one.
                            T(
                                text = label,
                                Modifier,
                                color = CMain,
                                fontSize = 11,
                            )
                        }
                    }
                    1 -> {
                        Box(
                            modifier = Modifier
                                .border(
                                    width = 0.5.dp,
                                    color = CMain,
                                    shape = RCS4
                                )
                                .padding(horizontal = 4.dp, vertical = 1.5.dp)
                                .wrapContentSize()
                                .constrainAs(labelEnd) {
                                    // The second label follows the first on the same row, 10dp
                                    // apart.
                                    start.linkTo(labelStart.end, margin = 10.dp)
                                    // The top is tied to the first label's top, so both share one
                                    // line whatever their heights.
                                    top.linkTo(labelStart.top, margin = 0.dp)
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            T(
                                text = label,
                                Modifier,
                                color = CMain,
                                fontSize = 11,
                            )
                        }
                    }
                    2 -> {
                        Box(
                            modifier = Modifier
                                .border(
                                    width = 0.5.dp,
                                    color = CMain,
                                    shape = RCS4
                                )
                                .padding(horizontal = 4.dp, vertical = 1.5.dp)
                                .wrapContentSize()
                                .constrainAs(labelWrap) {
                                    // The third label follows the second on the first label's
                                    // row, which is the card's last.
                                    start.linkTo(labelEnd.end, margin = 10.dp)
                                    // The 10dp goneMargin would apply only if labelStart were
                                    // gone. That cannot happen, because index 0 is always composed
                                    // before index 2.
                                    top.linkTo(
                                        labelStart.top,
                                        margin = 0.dp,
                                        goneMargin = 10.dp
                                    )
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            T(
                                text = label,
                                Modifier,
                                color = CMain,
                                fontSize = 11,
                            )
                        }
                    }
                }
            }
        } else {
            // The summary appears only when there are no labels. A null summary renders as an
            // empty string. It is limited to a single line no wider than 165dp.
            T(
                text = vo.game_summary ?: "",
                Modifier
                    .widthIn(
                        min = 0.dp, max = 165.dp
                    )
                    .wrapContentHeight()
                    .constrainAs(summary) {
                        // Start and end come from the title, so the summary lines up under the
                        // title's left edge.
                        start.linkTo(title.start, margin = 0.dp)
                        top.linkTo(tag.bottom, margin = 8.dp)
                        end.linkTo(title.end, margin = 0.dp)
                        width = Dimension.fillToConstraints
                    },
                color = C9,
                fontSize = 11,
                singleLine = true
            )
        }
        //状态
        if (vo.game_reserve == 1) {
            // For example, a game with game_reserve 1 and is_free 1 shows the booking pill,
            // because reservation is tested first.
            Box(
                Modifier
                    .width(58.dp)
                    .height(26.dp)
                    .background(CMain, RCS)
                    .constrainAs(status) {
                        // Every status variant pins to the bottom-right corner under the same
                        // status ref, and nothing links to status, so switching variants moves no
                        // other child.
                        end.linkTo(parent.end, margin = 0.dp)
                        bottom.linkTo(parent.bottom, margin = 0.dp)
                    },
                contentAlignment = Alignment.Center,
            ) {
                T(
                    text = "预约",
                    Modifier,
                    color = white,
                    fontSize = 13,
                )
            }

        } else if (vo.is_free == 1) {
            // Only the width is set here. FillWidth scales the drawable to 60dp wide and its
            // height follows the drawable's proportions.
            Image(
                painterResource(id = R.mipmap.gi_free),
                null,
                Modifier
                    .width(60.dp)
                    .constrainAs(status) {
                        end.linkTo(parent.end, margin = 0.dp)
                        bottom.linkTo(parent.bottom, margin = 0.dp)
                    },
                contentScale = ContentScale.FillWidth,
            )
        } else if (vo.game_type == 3) {
            // H5 games that are neither reservable nor free get the "开始玩" pill and never reach the
            // discount check.
            Box(
                Modifier
                    .width(58.dp)
                    .height(26.dp)
                    .background(CMain, RCS)
                    .constrainAs(status) {
                        end.linkTo(parent.end, margin = 0.dp)
                        bottom.linkTo(parent.bottom, margin = 0.dp)
                    },
                contentAlignment = Alignment.Center,
            ) {
                T(
                    text = "开始玩",
                    Modifier,
                    color = white,
                    fontSize = 13,
                )
            }
        } else {
            // The discount text is discount1 followed by the R.string.zhe text.
            if (vo.showDiscount() == 1) {
                // showDiscount() must return exactly 1 for the discount pill. Any other value
                // falls through to the gi_rewan image.
                Box(
                    Modifier
                        .width(58.dp)
                        .height(26.dp)
                        .background(CMain, RCS)
                        .constrainAs(status) {
                            end.linkTo(parent.end, margin = 0.dp)
                            bottom.linkTo(parent.bottom, margin = 0.dp)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    T(
                        text = "${vo.discount1}${BaseApp.getS(R.string.zhe)}",
                        Modifier,
                        color = white,
                        fontSize = 13,
                    )
                }
            } else {
                // At 48dp this image is narrower than the 60dp free image, and its height again
                // follows the drawable.
                Image(
                    painterResource(id = R.mipmap.gi_rewan),
                    null,
                    Modifier
                        .width(48.dp)
                        .constrainAs(status) {
                            end.linkTo(parent.end, margin = 0.dp)
                            bottom.linkTo(parent.bottom, margin = 0.dp)
                        },
                    contentScale = ContentScale.FillWidth,
                )
            }
        }
    }

}

/**
 * A row for a custom (ZDYItem) result at a fixed 90dp height. The whole row is the tap target. The
 * download box has no click of its own, so tapping it behaves the same as tapping the row.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun ZdySearchResultGame(item: ZDYItem, vm: SearchVM = viewModel()) {
    // Unlike the game card, this row has no background, outer margin or inner padding. All spacing
    // comes from each child's margins, such as the 14dp insets on the icon and the download box.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .height(90.dp)
            .click {
                // A null name is recorded as an empty string rather than skipped.
                vm.addHistory(item.zdy_name ?: "")
                // jump_target is opened as a generic ACTION_VIEW intent. A null target is parsed
                // as an empty string.
                ActivityUtils.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.jump_target ?: "")))
            }
    ) {
        val (icon, title, subtitle, genre, summary, download, extra1, extra2, extra3) = createRefs()
        GlideImage(
            item.pic,
            null,
            Modifier
                .size(70.dp)
                .clip(RCS10)
                .constrainAs(icon) {
                    // The 70dp icon hangs from the row's top without vertical centring, leaving
                    // 20dp free below it in the 90dp row.
                    start.linkTo(parent.start, margin = 14.dp)
                    top.linkTo(parent.top, margin = 0.dp)
                }
        ) { it }
        //标题
        val titleAnnotatedString = buildAnnotatedString {
            // Unlike the game card, a null name is tolerated here and simply yields an empty
            // title.
            item.zdy_name?.splitChild(SearchVM.kw)?.forEach {
                // A matched piece is wrapped in highLightSpanStyle. For example, keyword "ab" over
                // "Xab" gives a normal "X" then a highlighted "ab".
                withStyle(if (it.second) highLightSpanStyle else normalSpanStyle) {
                    append(it.first)
                }
            }
        }
        Text(
            text = titleAnnotatedString,
            modifier = Modifier
                .constrainAs(title) {
                    // The title starts 10dp past the icon, and the subtitle, genre and summary all
                    // take their start from it, so the text column shares one left edge.
                    start.linkTo(icon.end, margin = 10.dp)
                    top.linkTo(parent.top, margin = 13.dp)
                    bottom.linkTo(subtitle.top, margin = 6.dp)
                }
        )
        //副标题
        T(
            text = if (item.zdy_name2?.isEmpty() == true) "" else (item.zdy_name2 ?: "") + " ",
            Modifier.constrainAs(subtitle) {
                // This subtitle's text is zdy_name2 with a trailing space. An empty zdy_name2
                // stays empty, while a null one becomes a single space, so "Hot" shows "Hot " and
                // null shows " ".
                start.linkTo(title.start, margin = 0.dp)
                top.linkTo(title.bottom, margin = 6.dp)
            },
            color = CFF9100,
            fontSize = 14,
        )
        // A null genre name renders as empty text, which still takes a line's height, so the
        // summary keeps its 6dp offset below it.
        T(
            text = (item.zdy_genre_name ?: ""),
            Modifier.constrainAs(genre) {
                start.linkTo(subtitle.start, margin = 0.dp)
                // Each text row sits 6dp under the one above, in the order title, subtitle, genre,
                // summary.
                top.linkTo(subtitle.bottom, margin = 6.dp)
            },
            color = C80,
            fontSize = 12,
        )
        //简介
        Text(
            text = item.zdy_des?:"",
            Modifier
                .constrainAs(summary) {
                    start.linkTo(title.start, margin = 0.dp)
                    top.linkTo(genre.bottom, margin = 6.dp)
                    end.linkTo(download.start, margin = 14.dp)
                    // The right edge stops 14dp before the download box, so the one-line ellipsis
                    // never runs under the button.
                    width = Dimension.fillToConstraints
                },
            color = C80,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        //下载
        Box(
            Modifier
                .width(58.dp)
                .height(24.dp)
                .background( Brush.linearGradient(
                    listOf(
                        Color(0xFF0054FF),
                        Color(0xFF288DFF)
                    ),
                ), RCS)
                .constrainAs(download) {
                    // With top and bottom both tied to the parent, the 24dp box is centred in the
                    // 90dp row, with (90 − 24) / 2 = 33dp above and below.
                    end.linkTo(parent.end, margin = 14.dp)
                    top.linkTo(parent.top, margin = 0.dp)
                    bottom.linkTo(parent.bottom, margin = 0.dp)
                },
            contentAlignment = Alignment.Center,
        ) {
            T(
                text = "下载",
                Modifier,
                color = white,
                fontSize = 13,
            )
        }
    }
}
