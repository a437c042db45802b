/*
 * Hosts the page for adding a new bank card as a lazy list of four fixed items. The companion
 * keeps the open instance so other code can reach it, and launch starts the page.
 */
package com.sy277.jp.page.bank

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.sy277.v27.BaseJPActivity

/** 添加新银行卡: the amount of the payment under way and the notes on binding a card. */
class JPBindNewCardActivity : BaseJPActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set after super, so the base class's own onCreate runs before the reference
        // exists.
        activity = this
    }

    override fun onDestroy() {
        // The reference is cleared only if it still points at this instance, so a newer page
        // already registered is kept.
        if (activity === this) activity = null
        super.onDestroy()
    }

    @Composable
    override fun Content() {
        LazyColumn(Modifier.fillMaxSize()) {
            item { BindNewCardHeader() }
            item { BindNewCardPriceItem() }
            item { BindNewCardSpacerItem() }
            item { BindNewCardNoticeItem() }
        }
    }

    companion object {
        /** The page while it is open. */
        var activity: Activity? = null

        fun launch(from: Activity) {
            // Started from an Activity context, so no new-task flag is needed.
            from.startActivity(Intent(from, JPBindNewCardActivity::class.java))
        }
    }
}
