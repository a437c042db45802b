/*
 * Composes the VIP page header in a ConstraintLayout scope: a background chosen by isVipState, an
 * avatar at the top, the nickname below it, and a validity line below that. Because it reads
 * isVipState and vipInfoState, a change to either recomposes it. The scope's helper hash is
 * captured before reset and compared once all constraints are declared. When the two differ,
 * onHelpersChanged is scheduled as a side effect.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v31.vip

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.sy277.app.R
import com.sy277.app.core.data.model.user.UserInfoVo
import com.sy277.jp.ab7223 as subtitleColor
import com.sy277.jp.c2 as nicknameColor
import com.sy277.jp.component.constrainAs
import com.sy277.v31.NetUserIcon
import com.sy277.v31.T

/**
 * 会员页头部内容构建块
 * 渲染会员背景图、用户头像、昵称和有效期信息
 * 使用 ConstraintLayout DSL 声明式布局
 */
internal class VipHeaderContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val ui: UserInfoVo.DataBean?,
    private val isVipState: MutableState<Boolean>,
    private val vipInfoState: MutableState<VipInfo?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // This is the same tracker write as in the coupon content; VipMeasurePolicy reads the
        // tracker during measurement.
        contentTracker.value = Unit
        // The hash is captured before reset so the check at the end can tell whether this
        // composition changed the scope's helpers.
        val helpersHashCode = scope.helpersHashCode
        scope.reset()
        // There are three refs, one per positioned child. The background image is left
        // unconstrained and fills the whole layout.
        val (iconRef, nicknameRef, vipTextRef) = scope.createRefs()

        // 背景图（按会员状态切换，FillBounds 填满容器）
        Image(
            painter = painterResource(
                if (isVipState.value) R.mipmap.vip_month1 else R.mipmap.vip_month2
            ),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )

        // 用户头像 - 居中顶部
        NetUserIcon(
            iconUrl = ui?.user_icon ?: "",
            modifier = scope.constrainAs(Modifier, iconRef) {
                centerTo(parent)
                top.linkTo(parent.top)
            },
            size = 40,
        )

        // 用户昵称 - 头像下方居中
        T(
            text = ui?.user_nickname ?: ui?.username ?: "",
            color = nicknameColor,
            fontSize = 22,
            bold = true,
            modifier = scope.constrainAs(Modifier, nicknameRef) {
                // The nickname text falls back from user_nickname to username to an empty string,
                // so a null ui still composes every child.
                centerHorizontallyTo(parent)
                top.linkTo(iconRef.bottom, margin = 8.dp)
            },
        )

        // 会员状态文字 - 相对头像定位
        val vipText = if (isVipState.value) {
            val vipInfo = vipInfoState.value
            "有效期: " + (vipInfo?.toTimeStr() ?: "未开通")
        } else "您还未开通月卡"
        T(
            text = vipText,
            color = subtitleColor,
            fontSize = 13,
            modifier = scope.constrainAs(Modifier, vipTextRef) {
                centerHorizontallyTo(parent)
                // Placed 2.dp below the nickname.
                top.linkTo(nicknameRef.bottom, margin = 2.dp)
            },
        )
        // This check runs after every constrainAs call. A different hash schedules
        // onHelpersChanged to run after this composition is applied, while an unchanged hash
        // schedules nothing.
        if (scope.helpersHashCode != helpersHashCode) SideEffect(onHelpersChanged)
    }
}
