/*
 * Supplies the body of a ConstraintLayout as a composable function object: each run clears the
 * shared scope and builds new references. It then lays out a coupon image, a close icon at the
 * coupon's top-end corner and a wide tappable box near its bottom. Both tappable elements set
 * couponDialog to false, so dismissing the dialog depends only on that shared state. Afterwards it
 * compares the scope's helper hash with the value read before the reset and, if they differ,
 * schedules onHelpersChanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v31.vip

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import com.sy277.app.R
import com.sy277.jp.c2
import com.sy277.jp.white
import com.sy277.v31.click

/**
 * Composable lambda: constraint layout block of the coupon dialog.
 * Places the coupon image, the close button and a clickable area over the coupon.
 */
class VipConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val couponDialog: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Writing the shared state on every run lets anything that reads contentTracker see that
        // this content was composed again.
        contentTracker.value = Unit
        // The hash is captured before reset so that helpers created in this pass can be detected
        // below.
        val helpersHashCode = scope.helpersHashCode
        // Clearing the scope first makes createRefs hand out references from a fresh start, so
        // each run gets the same set.
        scope.reset()
        val (couponImage, closeButton) = scope.createRefs()

        with(scope) {
            Image(
                painter = painterResource(R.mipmap.vip_coupon_ok),
                contentDescription = null,
                modifier = Modifier
                    .padding(25.dp)
                    .fillMaxWidth()
                    .constrainAs(couponImage) {
                        centerTo(parent)
                        // The coupon takes 90% of the parent's width and stays centred.
                        width = Dimension.percent(0.9f)
                    },
                contentScale = ContentScale.FillWidth
            )

            Image(
                painter = painterResource(R.mipmap.vip_close),
                contentDescription = null,
                modifier = Modifier
                    .constrainAs(closeButton) {
                        // Linking the top and end edges to the coupon's edges keeps the close icon
                        // at the coupon's top-right corner.
                        top.linkTo(couponImage.top)
                        end.linkTo(couponImage.end)
                    }
                    .click { couponDialog.value = false }
                    .size(48.dp)
                    .padding(12.dp)
                    .word("关闭", c2)
            )

            val buttonRef = scope.createRef()
            Box(
                modifier = Modifier
                    .constrainAs(buttonRef) {
                        centerHorizontallyTo(couponImage)
                        // The box sits horizontally centred on the coupon, with its bottom 38dp
                        // above the coupon's bottom edge.
                        bottom.linkTo(couponImage.bottom, margin = 38.dp)
                    }
                    .width(192.dp)
                    .height(50.dp)
                    .click { couponDialog.value = false }
                    .word("知道了", white)
            )
        }

        if (scope.helpersHashCode != helpersHashCode) {
            // SideEffect runs the callback only after this composition succeeds, never in the
            // middle of it.
            SideEffect(onHelpersChanged)
        }
    }
}
