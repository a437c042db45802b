/*
 * Lays out one daily-coin benefit row of the plus page with the ConstraintLayout library's
 * internal hosting, which the suppressed visibility errors allow. PlusCoinRow passes the states
 * from LateConstraintLayout into PlusCoinRowContent and calls it at once. Each invoke marks the
 * tracker, resets the scope, declares the banner, caption and optional button with constrainAs,
 * then hands the constraints back after composition. The claim tap goes to vm.couponClick, and
 * hasGet switches the button between its claimable and claimed look.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.jp.page.plus

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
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
import com.sy277.jp.C3
import com.sy277.jp.CA36723
import com.sy277.jp.RCS
import com.sy277.jp.White
import com.sy277.jp.component.LateConstraintLayout
import com.sy277.jp.vm.PlusJPVM
import com.sy277.v31.T
import com.sy277.v31.click

import kotlinx.coroutines.channels.Channel

/**
 * Content for one plus-benefit row laid out in a ConstraintLayout: a banner image, a caption under
 * it and, for some coin types, a claim button on the right.
 */
private class PlusCoinRowContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSet>,
    private val start: MutableState<ConstraintSet?>,
    private val end: MutableState<ConstraintSet?>,
    private val getPtbType: Int,
    private val hasGet: Boolean,
    private val vipLevel: Int,
    private val vm: PlusJPVM
) {
    /**
     * The invoke operator lets PlusCoinRow call the object with (), as if it were a composable
     * function. Every call rebuilds the whole constraint description from scratch.
     */
    @Composable
    operator fun invoke() {
        // Marks the content as recomposed so the layout re-measures with fresh constraints
        contentTracker.value = Unit
        // Only moves Unknown to Content, so a source value set elsewhere is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears refs and constraints from the previous pass first, otherwise each recomposition
        // would add to the old ones.
        scope.reset()
        // createRefs and constrainAs belong to the scope, so refs are made after the reset on each
        // pass.
        with(scope) {
            // btnRef is created on every pass, even when the button branch below is skipped.
            val (imgRef, textRef, btnRef) = createRefs()
            // A null content description leaves the banner out of accessibility announcements.
            Image(painter = painterResource(id = R.mipmap.plus_d1),
                null,
                modifier = Modifier
                    .height(41.dp)
                    .constrainAs(imgRef) {
                        // The caption below links to this image's bottom, so the banner's 41dp
                        // height sets where the caption starts.
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        // Linking both start and end with fillToConstraints makes the image span
                        // the parent width at a fixed 41dp height.
                        width = Dimension.fillToConstraints
                    })

            // This uses material Text instead of T so that the annotated string's spans can apply.
            Text(
                text = buildAnnotatedString {
                    // The text before and after the highlighted amount is written as Unicode
                    // escapes and keeps the 13.5sp C3 base style.
                    append("\u6bcf\u5929\u9886\u53d6")
                    // withStyle applies the span only to text appended inside its block; the base
                    // fontSize, colour and weight still apply to the rest.
                    withStyle(
                        style = SpanStyle(
                            color = Color(0xFFEEA41C),
                            fontWeight = FontWeight.W600,
                            fontSize = 19.sp
                        )
                    ) {
                        // Only this amount gets the larger orange span; it is fixed text and does
                        // not depend on vipLevel.
                        append("5")
                    }
                    append("\u798f\u5229\u5e01")
                },
                modifier = Modifier
                    .constrainAs(textRef) {
                        // Sits 9dp below the banner and 50dp in from the parent's start.
                        top.linkTo(imgRef.bottom, 9.dp)
                        start.linkTo(parent.start, 50.dp)
                    },
                fontSize = 13.5.sp,
                color = C3,
                fontWeight = FontWeight.W500
            )

            // The claim button is only shown for these coin types
            if (getPtbType == 0 || getPtbType == 1) {
                // The fixed 73x29dp size is what the claimed gradient fills and the coupon image
                // stretches across.
                Box(
                    modifier = Modifier
                        .size(73.dp, 29.dp)
                        .constrainAs(btnRef) {
                            // Linking both top and bottom to the parent centres the 73x29dp button
                            // vertically.
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            // The button keeps a 10dp gap from the row's right edge.
                            end.linkTo(parent.end, 10.dp)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // A claimed state draws a grey gradient in place of the coupon image.
                    if (hasGet) {
                        // fillMaxSize with the RCS pill shape turns the whole 73x29dp button into
                        // a rounded grey gradient.
                        Box(
                            modifier = Modifier
                                .background(
                                    brush = Brush.verticalGradient(
                                        listOf(
                                            Color(0xFFD9D9D9),
                                            Color(0xFFA7A7A7)
                                        )
                                    ),
                                    shape = RCS
                                )
                                .fillMaxSize()
                        )
                    } else {
                        // FillWidth scales the coupon image to the button's full width and lets
                        // its height follow the image's aspect ratio.
                        Image(
                            painter = painterResource(id = R.mipmap.plus_get_coupon),
                            null,
                            modifier = Modifier
                                .fillMaxWidth(),
                            contentScale = ContentScale.FillWidth
                        )
                    }
                    // The label is declared after the background, so it draws on top. enable =
                    // !hasGet turns the click off once the coin is claimed, so a claimed button
                    // never calls couponClick.
                    T(
                        text = if (hasGet) "\u5df2\u9886\u53d6" else "\u7acb\u5373\u9886\u53d6",
                        modifier = Modifier.click(enable = !hasGet) {
                            // vipLevel is the only value sent with the claim.
                            vm.couponClick(vipLevel)
                        },
                        color = if (hasGet) White else CA36723,
                        fontSize = 13
                    )
                }
            }
        }

        // Hands the collected constraints over to the layout after composition
        SideEffect(
            ConstraintLayoutEffect(
                scope = scope,
                start = start,
                end = end,
                channel = channel
            )
        )
    }
}

/** The daily 福利币 row, hosted as the library hosts an animated ConstraintLayout. */
@Composable
internal fun PlusCoinRow(getPtbType: Int, hasGet: Boolean, vipLevel: Int, vm: PlusJPVM) =
    LateConstraintLayout(Modifier.fillMaxWidth()) { tracker, source, scope, channel, start, end ->
        PlusCoinRowContent(tracker, source, scope, channel, start, end, getPtbType, hasGet, vipLevel, vm)()
    }
