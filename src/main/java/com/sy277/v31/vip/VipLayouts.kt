@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.v31.vip

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MultiMeasureLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.core.widgets.Optimizer
import com.sy277.app.core.data.model.user.UserInfoVo

/**
 * ConstraintLayout without animation, as the library joins it: [content] makes the content class
 * from the tracker, the scope and the remeasure request; the VipLayout* pieces measure and place.
 * The content classes compile to a composable `invoke`, not to the composable function type, so
 * they are called from a lambda.
 */
@Composable
internal fun VipConstraintLayout(
    modifier: Modifier,
    content: (MutableState<Unit>, ConstraintLayoutScope, () -> Unit) -> @Composable () -> Unit
) {
    val density = LocalDensity.current
    val measurer = remember { Measurer2(density) }
    val scope = remember { ConstraintLayoutScope() }
    val remeasureRequesterState = remember { mutableStateOf(false) }
    val constraintSet = remember { ConstraintSetForInlineDsl(scope) }
    val contentTracker = remember { mutableStateOf(Unit, neverEqualPolicy()) }
    val measurePolicy = remember {
        VipLayoutMeasurePolicy(contentTracker, measurer, constraintSet, Optimizer.OPTIMIZATION_STANDARD, remeasureRequesterState)
    }
    val onHelpersChanged = remember { VipLayoutRemeasure(remeasureRequesterState, constraintSet) }
    @Suppress("DEPRECATION")
    MultiMeasureLayout(
        modifier.semantics(properties = VipLayoutDesignInfo(measurer)),
        content(contentTracker, scope, onHelpersChanged),
        measurePolicy
    )
}

/** The coupon-received dialog's content. */
@Composable
fun ConstraintLayoutScope.CouponLayout(couponDialog: MutableState<Boolean>) =
    VipConstraintLayout(Modifier.fillMaxSize()) { tracker, scope, onHelpersChanged ->
        val content = VipConstraintContent(tracker, scope, onHelpersChanged, couponDialog)
        ({ content() })
    }

/** The header card: background by VIP state, avatar, nickname and validity. */
@Composable
internal fun ConstraintLayoutScope.HeaderLayout(
    ui: UserInfoVo.DataBean?,
    isVip: MutableState<Boolean>,
    vipInfo: MutableState<VipInfo?>
) = VipConstraintLayout(Modifier.fillMaxSize()) { tracker, scope, onHelpersChanged ->
    val content = VipHeaderContent(tracker, scope, onHelpersChanged, ui, isVip, vipInfo)
    ({ content() })
}

/** The word of an image button whose art is a placeholder, drawn over it and readable as its text. */
@Composable
internal fun Modifier.word(word: String, color: Color): Modifier {
    val measurer = rememberTextMeasurer()
    return semantics { text = AnnotatedString(word) }.drawWithContent {
        drawContent()
        val layout = measurer.measure(word, TextStyle(color = color, fontSize = 11.sp))
        drawText(layout, topLeft = Offset((size.width - layout.size.width) / 2f, (size.height - layout.size.height) / 2f))
    }
}
