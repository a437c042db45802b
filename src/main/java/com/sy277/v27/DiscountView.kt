/*
 * Shows a discount label as a FrameLayout that holds one ComposeView. Callers pass values through
 * setData, which replaces the observable vo state, and because the Compose content reads that
 * state, each call redraws the label. Nothing is drawn until vo is set. After that the content
 * paints a gradient box with the discount text in it. For flash types 2 to 5 it also adds a top
 * badge and a bottom strip with the regular discount. AppModel.isCN() and the bean's low-discount
 * flag decide whether the text reads as percent off or as a 折 value.
 */
package com.sy277.v27

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.sy277.app1.AppModel
import com.sy277.jp.RCS3
import com.sy277.jp.RCS3B
import com.sy277.jp.White
import com.sy277.v31.T

class DiscountView : FrameLayout {

    /**
     * Null until setData is first called. Writes here are Compose state changes, so they recompose
     * the content built in init.
     */
    val vo: MutableState<DiscountBean?> = mutableStateOf(null)

    /**
     * set data
     *
     * @param ft  flash type; 2..5 show a first-recharge badge when [iff] is 1
     * @param iff 1 when the flash discount is shown instead of the discount
     * @param fd  flash discount
     * @param d   discount
     * @param hdl with [sd] == 0, a value of 1 hides the whole label
     */
    fun setData(
        gt: Int,
        ft: Int,
        sd: Int,
        iff: Int,
        fd: Double,
        d: Double,
        hdl: Int
    ) {
        // Each call builds a new bean from all seven values and replaces the old one, so the label
        // is redrawn from scratch rather than patched field by field.
        vo.value =
            DiscountBean(gt, ft, sd, iff, fd, d, hdl)
    }

    private fun init(c: Context) {
        // Read once when the view is built, so a region change later does not relabel views that
        // already exist.
        val isChina = AppModel.isCN()
        val viewCompose = ComposeView(c)
        viewCompose.setContent {
            // remember keeps the same state object across recompositions, and reading its value
            // below subscribes this content to writes from setData.
            val vv = remember { vo }
            if (vv.value == null) return@setContent
            vv.value?.also {
                val isLow = it.isLowDiscount
                // When showDiscount is 0 and hideDiscountLabel is 1, the content stays empty, even
                // though a bean is set.
                if (it.showDiscount == 0 && it.hideDiscountLabel == 1) return@setContent
                // Converts a discount to percent off. A discount of 8.5 gives 85, so yh is 15.
                // Because toInt truncates, 8.55 gives 85.5, then 85, and also yields 15.
                val yh = 100 - (10 * it.discount).toInt()
                val yhFlash = 100 - (10 * it.flashDiscount).toInt()
                ConstraintLayout(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            brush = Brush.linearGradient(
                                listOf(
                                    Color(0xfff046ff),
                                    Color(0xffff0000)
                                )
                            ), shape = RCS3
                        ),
                ) {
                    // Outside China, and only when the discount is not low, the label reads as
                    // percent off, for example 15%. Otherwise the raw value is shown with 折. In
                    // both forms, isFlash 1 picks the flash figure.
                    val text = if (!isChina && isLow == false) {
                        "${if (it.isFlash == 1) yhFlash else yh}%"
                    } else {
                        "${if (it.isFlash == 1) it.flashDiscount else it.discount}折"
                    }

                    val discountRef = createRef()
                    Text(
                        modifier = Modifier
                            .constrainAs(discountRef) {
                                centerHorizontallyTo(parent)
                                // Only the non-China percent form of a flash discount is pinned to
                                // the top edge. Every other case stays vertically centred.
                                if (!isChina && !isLow && it.isFlash == 1) {
                                    top.linkTo(parent.top)
                                } else {
                                    centerVerticallyTo(parent)
                                }
                            },
                        text = text,
                        fontSize = if (it.isFlash == 1) 20.sp else 22.sp,
                        color = White,
                        fontWeight = FontWeight.Bold
                    )
                    // The badge and strip appear only while the flash discount is shown, so the
                    // else branch of the when below is never reached from here.
                    if ((it.flashType in 2..5) &&
                        it.isFlash == 1
                    ) {
                        val flashTypeRef = createRef()
                        Box(
                            modifier = Modifier
                                .wrapContentSize()
                                .height(15.dp)
                                .constrainAs(flashTypeRef) {
                                    top.linkTo(parent.top)
                                    centerHorizontallyTo(parent)
                                }
                        ) {
                            val str = when (it.flashType) {
                                2 -> "首充"
                                3 -> "每日首充"
                                4 -> "会员首充"
                                5 -> "会员每日首充"
                                else -> ""
                            }
                            T(
                                text = str,
                                modifier = Modifier.align(Alignment.Center),
                                color = White,
                                fontSize = 10
                            )
                        }

                        val renewalRef = createRef()
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(15.dp)
                                .background(White, RCS3B)
                                .border(
                                    width = 1.dp,
                                    color = Color(0xfffc1e3e),
                                    shape = RCS3B
                                )
                                .constrainAs(renewalRef) {
                                    // Spans the full width at the bottom edge and shows the
                                    // regular discount rather than the flash one, so both values
                                    // are visible at once.
                                    bottom.linkTo(parent.bottom)
                                    centerHorizontallyTo(parent)
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            val str = "续充${it.discount}折"
                            T(
                                text = str,
                                modifier = Modifier,
                                color = Color(0xfffc1e3e),
                                fontSize = 10
                            )
                        }
                    }
                }
            }
        }
        // addView without layout params gives the ComposeView FrameLayout's default match-parent
        // size.
        addView(viewCompose)
    }

    /**
     * Both shorter constructors chain into the three-argument one, so init runs once per instance
     * whichever constructor is used.
     */
    constructor(c: Context) : this(c, null)

    constructor(c: Context, a: AttributeSet?) : this(c, a, 0)

    constructor(c: Context, a: AttributeSet?, i: Int) : super(c, a, i) {
        init(c)
    }
}
