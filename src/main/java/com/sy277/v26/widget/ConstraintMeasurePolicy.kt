/*
 * Measures and places the layout's children by delegating to the measurer. performMeasure returns
 * the layout size and fills a placeable map, then the placement block hands that same map to
 * performLayout. It reads contentTracker and remeasureRequesterState, so writes to either state
 * from the content or from RemeasureRequester lead to a new measure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.v26.widget

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2

internal class ConstraintMeasurePolicy(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer2,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val optimizationLevel: Int,
    private val remeasureRequesterState: MutableState<Boolean>,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // The map is created fresh for each measure. performMeasure fills it, and the placement
        // block below uses it, so both steps must share this one instance.
        val placeableMap = mutableMapOf<Measurable, Placeable>()

        // Read so that content changes trigger a new measure pass.
        contentTracker.value
        val measureOutput: IntSize = measurer.performMeasure(
            constraints,
            layoutDirection,
            constraintSet,
            measurables,
            placeableMap,
            optimizationLevel,
        )
        // Read so that remeasure requests trigger a new measure pass.
        remeasureRequesterState.value
        return layout(
            measureOutput.width,
            measureOutput.height,
        ) {
            // Placement goes through the measurer, using the placeables it stored during
            // performMeasure.
            with(measurer) { this@layout.performLayout(measurables, placeableMap) }
        }
    }
}
