/*
 * Runs the placement step of the VIP layout by asking Measurer2 to lay out the measurables using
 * the Placeables recorded during measure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v31.vip

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

/**
 * VipLayoutPlacement
 * 说明：按测量结果放置子元素。
 */
internal class VipLayoutPlacement(
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeableMap: MutableMap<Measurable, Placeable>
) : (Placeable.PlacementScope) -> Unit {

    override fun invoke(scope: Placeable.PlacementScope) {
        // performLayout is an extension on PlacementScope inside the measurer, hence the with
        // block; placeableMap must come from the same measure pass.
        with(measurer) { scope.performLayout(measurables, placeableMap) }
    }
}
