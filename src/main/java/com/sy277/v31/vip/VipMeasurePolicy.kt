/*
 * Measures the children by delegating to Measurer2 with a fixed inline constraint set and
 * optimization level. It then returns a layout of the solved size whose placement step is
 * VipPlacementBlock. Placeables produced during measurement are collected in a map that is handed
 * to the placement block, so placement uses exactly what measurement filled.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v31.vip

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

/**
 * ConstraintLayout 测量策略块
 * 处理子元素的测量和约束求解
 * 使用 LinkedHashMap 保持测量顺序
 */
private class VipMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>,
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // A fresh map is created for every measure pass, so placeables from an earlier pass are
        // never placed.
        val placeableMap = mutableMapOf<Measurable, Placeable>() // 测量结果映射
        // This bare read subscribes the measure pass to contentTracker, so a write from a content
        // block invalidates measurement.
        contentTracker.value
        // 执行约束布局测量
        val size = measurer.performMeasure(
            constraints, layoutDirection, constraintSet, measurables, placeableMap,
            optimizationLevel
        )
        // The read is kept inside measure so that flipping remeasureRequesterState in
        // VipRemeasureRequest forces another measure pass.
        remeasureRequesterState.value
        return layout(size.width, size.height, placementBlock = VipPlacementBlock(measurer, measurables, placeableMap))
    }
}
