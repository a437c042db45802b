/*
 * Builds the daily voucher row inside LateConstraintLayout. The row has a badge image chosen by
 * plus level, a tip naming the voucher amount, and, for most claim types, a claim button that
 * turns grey once claimed. PlusCouponRow builds a new PlusCouponRowContent from the layout's
 * tracker, composition source, scope, channel and start/end states on each composition and invokes
 * it at once. Each run writes the tracker, marks the source, resets the scope, creates references
 * and lays out the children. A SideEffect then pushes the resulting constraints through
 * updateConstraintSet. The file-level suppression lets the code reach members that the layout
 * library keeps internal, such as reset.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.jp.page.plus

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.Dimension

import com.sy277.app.R
import com.sy277.jp.c3
import com.sy277.jp.cA36723
import com.sy277.jp.rCS
import com.sy277.jp.component.LateConstraintLayout
import com.sy277.jp.component.updateConstraintSet
import com.sy277.jp.vm.PlusJPVM
import com.sy277.jp.white
import com.sy277.v31.T
import com.sy277.v31.click

import kotlinx.coroutines.channels.Channel

/**
 * Content of the ConstraintLayout in PlusChooseContent: plus badge, daily coupon tip and claim button.
 */
private class PlusCouponRowContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSet>,
    private val start: MutableState<ConstraintSet?>,
    private val end: MutableState<ConstraintSet?>,
    private val vipLevel: Int,
    private val ptbType: Int,
    private val hasGet: Boolean,//true 已领取
    private val vm: PlusJPVM
) {

    /**
     * The order inside matters: the references created after scope.reset() are the ones that the
     * constraint update at the end reads.
     */
    @Composable
    operator fun invoke() {
        // The value is always Unit. Only the write itself matters to whatever reads
        // contentTracker.
        contentTracker.value = Unit
        // Only an Unknown source is upgraded to Content; a source already set elsewhere is kept as
        // is.
        if (compositionSource.value === CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Cleared before createRefs so each composition starts from a fresh set of references.
        scope.reset()

        with(scope) {
            // tvGet is bound only when the claim button below is shown.
            val (iv, tvPro, tvGet) = scope.createRefs()

            // Level 1 takes plus_c3 and any other level, 0 included, takes plus_c5. The fixed 41dp
            // height is what the tip centres on.
            Image(
                painter = painterResource(if (vipLevel == 1) R.mipmap.plus_c3 else R.mipmap.plus_c5),
                contentDescription = null,
                modifier = Modifier.height(41.dp)
                    .constrainAs(iv) {
                        start.linkTo(parent.start)
                        top.linkTo(parent.top)
                    }
            )
            // Built in three parts so that only the amount digit gets the heavier, larger,
            // coloured span. For example, vipLevel 2 gives 每天领取, then a styled 5, then 元0.1折代金券.
            val tip = buildAnnotatedString {
                append("每天领取")
                withStyle(
                    style = SpanStyle(
                        fontWeight = FontWeight.W600,
                        fontSize = 19.sp,
                        color = Color(0xFFEDA41C)
                    )
                ) {
                    // Only level 1 shows 3; any other level, including 0, shows 5, matching the
                    // badge image choice.
                    append(if (vipLevel == 1) "3" else "5")
                }
                append("元0.1折代金券")
            }
            Text(
                text = tip,
                modifier = Modifier.constrainAs(tvPro) {
                    // Linking both top and bottom to the image centres the tip vertically on the
                    // 41dp badge.
                    top.linkTo(iv.top)
                    bottom.linkTo(iv.bottom)
                    // The 10dp margin keeps the tip clear of the badge.
                    start.linkTo(iv.end, margin = 10.dp)
                    end.linkTo(parent.end)
                    // The width runs from 10dp after the badge to the parent end, so a long tip
                    // wraps instead of overflowing.
                    width = Dimension.fillToConstraints
                },
                color = c3,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.W500
            )

            // The claim button is not shown when ptbType is 1
            if (ptbType > 1 || ptbType == 0) {
                // Shown for ptbType 0 or 2 and above; negative values hide the button as well as
                // 1.
                Box(
                    modifier = Modifier.size(width = 73.dp, height = 29.dp)
                        .constrainAs(tvGet) {
                            // Top and bottom on the parent centre the 73x29dp button in the row's
                            // height. Only its end is pinned, 10dp in from the parent end.
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            end.linkTo(parent.end, 10.dp)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // A claimed coupon gets a grey gradient; an unclaimed one gets the coupon
                    // image.
                    if (hasGet) {
                        // fillMaxSize inside the fixed 73x29dp box makes the grey gradient cover
                        // the whole button, drawn in the rCS shape.
                        Box(
                            modifier = Modifier
                                .background(
                                    Brush.verticalGradient(
                                        listOf(
                                            Color(0xFFD9D9D9),
                                            Color(0xFFA7A7A7)
                                        )
                                    ),
                                    shape = rCS
                                )
                                .fillMaxSize()
                        )
                    } else {
                        // FillWidth scales the image to the box's 73dp width. Its height follows
                        // the image's aspect ratio, and the box centres it.
                        Image(
                            painter = painterResource(R.mipmap.plus_get_coupon),
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth(),
                            contentScale = ContentScale.FillWidth
                        )
                    }
                    // Clicks are disabled once claimed, so onClick runs only while hasGet is
                    // false.
                    T(
                        text = if (hasGet) "已领取" else "立即领取",
                        modifier = Modifier.click(
                            enable = !hasGet,
                            onClick = {
                                if (vipLevel == 1) {
                                    // Level 1 opens useCaseC1 and returns; every other level falls
                                    // through to useCaseC5.
                                    PageProvider.normalChooseVipPage(vm.useCaseC1, fbClick = true)
                                    return@click
                                }
                                PageProvider.normalChooseVipPage(vm.useCaseC5, fbClick = true)
                            }),
                        color = if (hasGet) white else cA36723,
                        fontSize = 13
                    )
                }
            }
        }

        // Runs after every successful composition; the first run seeds start and end.
        SideEffect {
            // Placed after the content, so the update reads the constraints this composition has
            // just declared.
            updateConstraintSet(scope, start, end, channel)
        }
    }
}

/** The daily 代金券 row, hosted as the library hosts an animated ConstraintLayout. */
@Composable
internal fun PlusCouponRow(vipLevel: Int, ptbType: Int, hasGet: Boolean, vm: PlusJPVM) =
    LateConstraintLayout(Modifier.fillMaxWidth()) { tracker, source, scope, channel, start, end ->
        PlusCouponRowContent(tracker, source, scope, channel, start, end, vipLevel, ptbType, hasGet, vm)()
    }
