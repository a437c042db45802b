/*
 * Draws the two H5 tabs, 热玩H5 and 近期玩过, with an indicator bar in a ConstraintLayoutScope. Each tab
 * appears only when its list in vo is non-empty, and the indicator only when recommendList is
 * non-empty. isLeft picks the highlighted tab, and tapping the other tab writes it; JPH5Layout
 * reads the same state to choose which list its row shows. The file-level suppression gives this
 * code access to library members it could not otherwise see.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.v26.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.sy277.jp.c3
import com.sy277.jp.c6
import com.sy277.jp.c86BFFF
import com.sy277.jp.rCS4
import com.sy277.v26.holder.H5DataVo
import com.sy277.v31.click

/**
 * Must run inside the ConstraintLayout content, since it adds children to scope and reports helper
 * changes through onHelpersChanged.
 */
@Composable
fun JPH5LayoutTabs(
    contentTracker: MutableState<Unit>,
    scope: ConstraintLayoutScope,
    onHelpersChanged: () -> Unit,
    vo: MutableState<H5DataVo?>,
    isLeft: MutableState<Boolean>,
) {
    // Writing this state on every recomposition signals whoever observes it that the constraints
    // below may have changed.
    contentTracker.value = Unit
    // Captured before reset so that helpers created during this pass can be detected by comparing
    // afterwards.
    val helpersHashCode = scope.helpersHashCode
    scope.reset()
    with(scope) {
        // Both references are created on every pass, even when a tab is hidden, so the played tab
        // and the indicator can always name recommendRef.
        val (recommendRef, playedRef) = createRefs()
        // A null vo, or a null or empty recommendList, hides the indicator.
        if (vo.value != null && !vo.value?.recommendList.isNullOrEmpty()) {
            if (vo.value != null && !vo.value?.recommendList.isNullOrEmpty()) {
                // Tab indicator, placed under whichever tab is selected
                Box(modifier = Modifier
                    .width(34.dp)
                    .height(8.dp)
                    .background(c86BFFF, rCS4)
                    .constrainAs(createRef(),
                        constrainBlock = {
                            if (isLeft.value) {
                                // The indicator follows the selected tab. isLeft true means the
                                // recommended tab.
                                top.linkTo(recommendRef.bottom)
                                // Linking start and end centres the 34dp bar under the tab; under
                                // a 60dp tab it sits 13dp in from each side.
                                start.linkTo(recommendRef.start)
                                end.linkTo(recommendRef.end)
                            } else {
                                top.linkTo(playedRef.bottom)
                                start.linkTo(playedRef.start)
                                end.linkTo(playedRef.end)
                            }
                        }))
            }
        }
        // The flag passed to click is true only while this tab is not selected.
        if (vo.value != null && !vo.value?.recommendList.isNullOrEmpty()) {
            // The selected tab is drawn 16sp, W500, c3. The other is 12sp, normal weight, c6.
            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .constrainAs(recommendRef, constrainBlock = {
                        top.linkTo(parent.top)
                    })
                    .click(isLeft.value.not()) { isLeft.value = true },
                text = "热玩H5",
                color = if (isLeft.value) c3 else c6,
                fontSize = if (isLeft.value) 16.sp else 12.sp,
                fontWeight = if (isLeft.value) FontWeight.W500 else FontWeight.Normal,
            )
        }
        // A null vo or an empty playedList hides this tab.
        if (vo.value != null && !vo.value?.playedList.isNullOrEmpty()) {
            // This tab shares the first tab's top and starts at its end, so both sit on one row.
            Text(modifier = Modifier
                .constrainAs(playedRef, constrainBlock = {
                    top.linkTo(recommendRef.top)
                    start.linkTo(recommendRef.end)
                })
                .click(isLeft.value) { isLeft.value = false },
                text = "近期玩过",
                color = if (isLeft.value.not()) c3 else c6,
                fontSize = if (isLeft.value.not()) 16.sp else 12.sp,
                fontWeight = if (isLeft.value.not()) FontWeight.W500 else FontWeight.Normal
            )
        }
    }
    // The callback runs in SideEffect, after composition is applied, and only when the helper set
    // differs from the previous pass.
    if (scope.helpersHashCode != helpersHashCode) SideEffect {
        onHelpersChanged()
    }
}
