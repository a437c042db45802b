/*
 * Hosts the UnionPay payment screen, sharing one BankCardVM with UnionPayScreen. The companion
 * holds the open instance and the agreement toggle that the cash box reads.
 */
package com.sy277.jp.page.pay

import android.app.Activity
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.sy277.jp.vm.BankCardVM
import com.sy277.v27.BaseJPActivity

/** 银联支付: pays the payment under way with one of the user's bank cards. */
class JPPayActivity : BaseJPActivity() {
    private val vm: BankCardVM by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
    }

    override fun onDestroy() {
        if (activity === this) activity = null
        super.onDestroy()
    }

    @Composable
    override fun Content() {
        UnionPayScreen(vm)
    }

    /**
     * Because state lives in the companion, it outlives the page: a 1 stays accepted when the page
     * opens again in the same process.
     */
    companion object {
        /** The page while it is open. */
        var activity: Activity? = null

        /** The cash box's agreement toggle: 1 accepted, 0 not. */
        val state = mutableStateOf(0)
    }
}
