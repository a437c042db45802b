/*
 * Composes the index-th playedList entry of vo with layout.H5Item. Nothing is drawn when vo, the
 * list or that entry is null.
 */
package com.sy277.v26.widget

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.sy277.v26.holder.H5DataVo

internal class JPH5LayoutInitPlayedItem(
    private val vo: MutableState<H5DataVo?>,
    private val layout: JPH5Layout
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        vo.value?.playedList?.get(index)?.let { item -> layout.H5Item(item) }
    }
}
