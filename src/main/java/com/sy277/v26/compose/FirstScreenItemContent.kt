/*
 * Draws one row of the first-screen list: a time label when the title is non-empty, otherwise the
 * row's game item.
 */
package com.sy277.v26.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.sy277.app1.model.game.ComposeFirstVo

class FirstScreenItemContent(private val sfList: SnapshotStateList<ComposeFirstVo>) {

    @Composable
    operator fun invoke(index: Int) {
        val vo = sfList[index]
        if (vo.title?.isNotEmpty() == true) {
            // The flag is true only for the first row.
            TimeLabel(vo.title,index == 0)
        } else {
            // A row with neither title nor item draws nothing.
            vo.item?.let { item -> GameFirstItem(item) }
        }
    }

}
