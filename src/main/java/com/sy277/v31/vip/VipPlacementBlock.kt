/*
 * Runs the placement phase for a layout measured by Measurer2, passing the children and the
 * placeables collected during measurement to performLayout.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v31.vip

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

/**
 * 布局放置块
 * 执行子元素的最终放置
 * 将测量阶段计算的 Placeable 映射到实际位置
 */
internal class VipPlacementBlock(
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeableMap: MutableMap<Measurable, Placeable>,
) : (Placeable.PlacementScope) -> Unit {

    override fun invoke(scope: Placeable.PlacementScope) {
        // The with block brings Measurer2's performLayout extension on PlacementScope into scope.
        // It then runs against the placement scope supplied by the layout system.
        with(measurer) { scope.performLayout(measurables, placeableMap) }
    }
}
