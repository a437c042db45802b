/*
 * Composes the coupon dialog body inside a ConstraintLayout scope: a full-width coupon image, a
 * close button at its top-right corner, and an invisible tap area over its centre. Tapping either
 * the button or the tap area sets couponDialog to false. Each composition resets the scope, builds
 * fresh references and registers VipConstraintSetUpdate as a side effect. That way the constraints
 * declared here are snapshotted once the composition is applied.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v31.vip

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet

import com.sy277.app.R
import com.sy277.jp.component.constrainAs
import com.sy277.v31.click

import kotlinx.coroutines.channels.Channel

/**
 * 礼券领取弹窗内容构建块
 * 渲染礼券图片、关闭按钮和领取按钮
 */
private class VipCouponContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val couponDialog: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // VipMeasurePolicy reads contentTracker while measuring, so this write links recomposing
        // the content to measuring again. Whether writing an equal Unit notifies readers depends
        // on the state's equality policy.
        contentTracker.value = Unit
        // Only an Unknown source is switched to Content, so a source already set to another value
        // is kept.
        if (compositionSource.value == CompositionSource.Unknown)
            compositionSource.value = CompositionSource.Content
        // The reset must come before createRefs so that references from the previous composition
        // are cleared rather than accumulated.
        scope.reset()
        val (couponImgRef, closeImgRef) = scope.createRefs()

        // 礼券领取成功图片
        Image(
            painter = painterResource(R.mipmap.vip_coupon_ok),
            contentDescription = null,
            modifier = scope.constrainAs(Modifier.padding(25.dp).fillMaxWidth(), couponImgRef) {
                centerTo(parent)
            },
            contentScale = ContentScale.FillWidth
        )

        // 关闭按钮 - 礼券区域右上角
        Image(
            painter = painterResource(R.mipmap.vip_close),
            contentDescription = null,
            modifier = scope.constrainAs(Modifier, closeImgRef) {
                // The 25dp end margin matches the coupon image's 25dp padding. The size(48) then
                // padding(12) order below gives a 48dp touch target with a 24dp drawn icon (48
                // minus 12 on each side).
                end.linkTo(couponImgRef.end, margin = 25.dp)
                top.linkTo(couponImgRef.top, margin = 20.dp)
            }.click { couponDialog.value = false }.size(48.dp).padding(12.dp),
        )
        // 礼券上的透明点击区域
        val couponRef = scope.createRef()
        // A transparent 192 by 50 dp box centred on the coupon image acts as the claim area.
        // Tapping it only closes the dialog, just like the close button.
        Box(modifier = scope.constrainAs(Modifier, couponRef) {
            centerTo(couponImgRef)
        }.width(192.dp).height(50.dp).click { couponDialog.value = false })
        // Keyed on scope and channel, one update object survives recompositions. The start and end
        // states are captured when it is first created.
        val rawConstraintSetUpdate =
            remember(scope, channel) { VipConstraintSetUpdate(scope, start, end, channel) }
        // SideEffect runs after each successfully applied composition, so the snapshot includes
        // every constraint declared above.
        SideEffect(rawConstraintSetUpdate)
    }
}
