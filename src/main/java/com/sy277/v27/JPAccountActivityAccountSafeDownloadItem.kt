/*
 * Renders the account screen's download-management section as a lazy-list item: a section title
 * above one white rounded card with a single row that opens the game download manager page. The
 * composable is an extension on LazyItemScope and runs inside the JPAccountActivity it was built
 * with, using that activity's SectionTitle and CommonItem helpers.
 */
package com.sy277.v27

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.game.GameDownloadManagerFragment
import com.sy277.jp.RCS10
import com.sy277.jp.white

/**
 * Holds no state, so this section never changes with account data.
 */
class JPAccountActivityAccountSafeDownloadItem(
    private val activity: JPAccountActivity
) {
    /**
     * Because this is an invoke operator on LazyItemScope, it can only be called where a lazy list
     * item's scope is the receiver.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Runs in the activity's scope so SectionTitle and CommonItem resolve on it, and this@with
        // hosts the fragment.
        with(activity) {
            SectionTitle("下载管理")
            // The 15dp padding comes before the background, so the white rounded card is inset
            // from the screen edges and the padding is not painted.
            Column(
                modifier = Modifier
                    .padding(horizontal = 15.dp)
                    .wrapContentHeight()
                    .background(color = white, shape = RCS10),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Each click creates a new GameDownloadManagerFragment.
                CommonItem(
                    title = "下载管理",
                    value = "查看下载进度",
                    onClickIt = {
                        FragmentHolderActivity.startFragmentInActivity(
                            this@with,
                            GameDownloadManagerFragment()
                        )
                    }
                )
            }
        }
    }
}
