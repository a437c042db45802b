/*
 * Supplies the content lambda for the VIP page's ConstraintLayout: a month-card background filling
 * the layout, a 40-size user icon centred horizontally, the nickname pulled up onto the icon, and
 * a validity line under it. Each composition writes contentTracker, which VipLayoutMeasurePolicy
 * reads, so new content always leads to a fresh measure. After each composition a snapshot action
 * copies the scope's constraints into the start/end states or the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v31.vip

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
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
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.jp.ab7223
import com.sy277.jp.c2
import com.sy277.v31.NetUserIcon
import com.sy277.v31.T

import kotlinx.coroutines.channels.Channel

/**
 * VipLayoutContent
 * 说明：会员页 ConstraintLayout 的内容，绘制月卡背景、用户头像、昵称与有效期文字。
 */
internal class VipLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val userInfo: UserInfoVo.DataBean?,
    private val isVipState: MutableState<Boolean>,
    private val vipInfoState: MutableState<VipInfo?>
) : @Composable () -> Unit {

    /**
     * invoke
     * 说明：组合布局内容，并在组合后提交约束快照。
     */
    @Composable
    override fun invoke() {
        // Writing this state invalidates every reader, so the measure policy that reads it runs
        // again after this composition.
        contentTracker.value = Unit
        // Only the first source is recorded; a value already set to something other than Unknown
        // is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clearing the scope first means the three refs below are freshly created on each
        // composition rather than piling up.
        scope.reset()
        val (iconRef, nicknameRef, timeRef) = scope.createRefs()

        // The background has no constrainAs, so it only gets its size from fillMaxSize; vip_month1
        // is used for VIP users and vip_month2 otherwise.
        Image(
            painter = painterResource(
                if (isVipState.value) R.mipmap.vip_month1 else R.mipmap.vip_month2
            ),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        NetUserIcon(
            with(scope) {
                // The icon has only a horizontal constraint, so its vertical position is not set
                // by any link.
                Modifier.constrainAs(iconRef) {
                    centerHorizontallyTo(parent)
                }
            },
            userInfo?.user_icon ?: "",
            40
        )

        // Name falls back from nickname to username to an empty string when userInfo or both
        // fields are null.
        T(
            userInfo?.user_nickname ?: userInfo?.username ?: "",
            c2,
            22,
            true,
            with(scope) {
                Modifier.constrainAs(nicknameRef) {
                    // The negative 28dp margin places the nickname's top 28dp above the icon's
                    // bottom, so the two overlap.
                    top.linkTo(iconRef.bottom, margin = (-28).dp)
                }
            }
        )

        // A VIP flag with no VipInfo still shows the prefix, followed by "未开通".
        T(
            if (isVipState.value) {
                "有效期: ${vipInfoState.value?.toTimeStr() ?: "未开通"}"
            } else {
                "您还未开通月卡"
            },
            ab7223,
            13,
            modifier = with(scope) {
                Modifier.constrainAs(timeRef) {
                    // Inside the constrain block, start is the element's own anchor, which shadows
                    // the class's start state.
                    start.linkTo(iconRef.start)
                    top.linkTo(iconRef.bottom, margin = 5.dp)
                }
            }
        )

        // Keying remember on scope and channel keeps one action object across recompositions;
        // SideEffect runs it after every successful composition.
        SideEffect(remember(scope, channel) { VipLayoutSnapshotAction(scope, start, end, channel) })
    }
}
