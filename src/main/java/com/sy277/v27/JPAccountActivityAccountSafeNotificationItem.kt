/*
 * Renders the privacy section as a lazy-list item: a section title, then a white card with rounded
 * corners holding two clickable rows separated by a divider. The push row's label comes from the
 * notification state the caller passes in, and the clicks act on JPAccountActivity.isFirst and the
 * activity's vm.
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
 * 隐私与权限板块：隐私与权限入口，以及个性化推送的状态显示和切换入口。
 */
class JPAccountActivityAccountSafeNotificationItem(
    private val activity: JPAccountActivity,
    private val notification: MutableState<Boolean>
) {
    /**
     * This is an extension on LazyItemScope, so it can only be called inside a lazy list item
     * block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
            activity.SectionTitle("隐私与权限")
            Column(
                modifier = Modifier
                    .padding(horizontal = 15.dp)
                    .wrapContentHeight()
                    .background(white, RCS10),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Remembered without keys, so the same lambda is kept across recompositions; in
                // this code the click only sets isFirst to false.
                val privacyClick = remember {
                    {
                        JPAccountActivity.isFirst.value = false
                    }
                }
                activity.CommonItem("隐私与权限", "", onClickIt = privacyClick)
                activity.ItemDivider()
                // Reading notification.value during composition subscribes this row to the state:
                // true shows 已开启 and false shows 已关闭.
                val notificationText = if (notification.value) "已开启" else "已关闭"
                // Keyed on activity, so the lambda is rebuilt only when a different activity is
                // passed; the label here changes only through the notification state.
                val notificationClick = remember(activity) { { activity.vm.toggleNotification() } }
                activity.CommonItem("个性化推送", notificationText, onClickIt = notificationClick)
            }

    }
}
