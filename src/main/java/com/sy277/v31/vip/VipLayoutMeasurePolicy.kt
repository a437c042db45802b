/*
 * Measures the VIP layout's children through Measurer2 and returns a layout whose placement step
 * reuses the Placeables from that measure. Reading contentTracker and remeasureRequesterState
 * inside measure ties the pass to both states, so VipLayoutContent recomposing or
 * VipLayoutRemeasure toggling the flag causes a new measure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v31.vip

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

/**
 * VipLayoutMeasurePolicy
 * 说明：会员页 ConstraintLayout 的测量策略；读取状态以便内容或重测请求变化时重新测量。
 */
internal class VipLayoutMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Filled by performMeasure with each child's Placeable and handed to the placement step,
        // which must see the same map.
        val map = mutableMapOf<Measurable, Placeable>()
        // The read result is unused; the read alone registers this measure pass as dependent on
        // the content state.
        contentTracker.value
        // Size comes from solving constraintSet against the incoming constraints and measurables
        // at the given optimization level.
        val layoutSize = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            map,
            optimizationLevel
        )
        // Read only to subscribe; flipping this flag forces the next measure.
        remeasureRequesterState.value
        return layout(
            layoutSize.width,
            layoutSize.height,
            placementBlock = VipLayoutPlacement(measurer, measurables, map)
        )
    }
}
