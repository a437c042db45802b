/*
 * Compose pieces of the month-card screen. Two of them open an inline constraint layout and pass
 * its tracker, scope and helper callback to a content builder together with the screen's state.
 * The builder's result is invoked at once, so the content is composed inside the layout that was
 * just opened. The third piece is a modifier that paints a small label over an image button and
 * also exposes that label as the button's text.
 */
package com.sy277.v31.vip

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.jp.component.InlineConstraintLayout

/** The coupon-received dialog's content. */
@Composable
fun ConstraintLayoutScope.CouponLayout(couponDialog: MutableState<Boolean>) =
    InlineConstraintLayout(Modifier.fillMaxSize()) { tracker, scope, onHelpersChanged ->
        VipConstraintContent(tracker, scope, onHelpersChanged, couponDialog)()
    }

/** The header card: background by VIP state, avatar, nickname and validity. */
@Composable
internal fun ConstraintLayoutScope.HeaderLayout(
    ui: UserInfoVo.DataBean?,
    isVip: MutableState<Boolean>,
    vipInfo: MutableState<VipInfo?>
) = InlineConstraintLayout(Modifier.fillMaxSize()) { tracker, scope, onHelpersChanged ->
    VipHeaderContent(tracker, scope, onHelpersChanged, ui, isVip, vipInfo)()
}

/** The word of an image button whose art is a placeholder, drawn over it and readable as its text. */
@Composable
internal fun Modifier.word(word: String, color: Color): Modifier {
    // The measurer is remembered, so recompositions reuse the same one instead of making a new one
    // each time.
    val measurer = rememberTextMeasurer()
    // The word is only painted, not placed in a Text node, so the semantics text is what lets
    // tests and accessibility find the button by its word.
    return semantics { text = AnnotatedString(word) }.drawWithContent {
        drawContent()
        // The word is measured again on every draw, at 11 sp in the given color.
        val layout = measurer.measure(word, TextStyle(color = color, fontSize = 11.sp))
        // The word is centered in the box: for a 100 by 40 box and a 30 by 14 layout, the top-left
        // corner is (35, 13).
        drawText(layout, topLeft = Offset((size.width - layout.size.width) / 2f, (size.height - layout.size.height) / 2f))
    }
}
