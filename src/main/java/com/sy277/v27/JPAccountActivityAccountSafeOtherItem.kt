/*
 * Renders the other-settings section as a lazy-list item: a title, then a white card with rounded
 * corners holding three clickable rows separated by dividers. The cache and version rows show text
 * read from caller-owned MutableState values, so they redraw when those states change. Each click
 * lambda is remembered per activity and hands the work to the activity or its vm.
 */
package com.sy277.v27

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sy277.jp.RCS10
import com.sy277.jp.white

/**
 * 其他设置板块：切换线路、清理缓存和检查更新。
 *
 * 只负责渲染一组可点击入口，不直接保存业务数据。
 */
class JPAccountActivityAccountSafeOtherItem(
    private val activity: JPAccountActivity,
    private val cacheSize: MutableState<String>,
    private val version: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
            activity.SectionTitle("其他设置")
            Column(
                modifier = Modifier
                    .padding(horizontal = 15.dp)
                    .wrapContentHeight()
                    .background(white, RCS10),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The 极速 label is fixed; the click only calls vm.delayToast with the activity and
                // a fixed message.
                val lineClick = remember(activity) {
                    { activity.vm.delayToast(activity, "当前已是最优线路") }
                }
                activity.CommonItem("切换线路", "极速", onClickIt = lineClick)
                activity.ItemDivider()
                // The cache size string is shown exactly as the state holds it.
                val cacheText = cacheSize.value
                // activity.vm is read inside the lambda, so it is looked up when the row is
                // clicked, not when the lambda is remembered.
                val clearCacheClick = remember(activity) {
                    { activity.clearCache(activity.vm) }
                }
                activity.CommonItem("清理缓存", cacheText, onClickIt = clearCacheClick)
                activity.ItemDivider()
                // Read during composition, so the version label follows whatever value the
                // caller's state holds.
                val versionText = version.value
                // 点击检查更新：交给 ViewModel 做版本检测，不直接改 version 文本。
                val versionClick = remember(activity) { { activity.vm.getAppVersion(activity) } }
                activity.CommonItem("检查更新", versionText, onClickIt = versionClick)
            }

    }
}
