/*
 * Hands the layout's Measurer2 to design tools by storing it as the semantics designInfoProvider
 * on the receiver it is applied to.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package com.sy277.v31.vip

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.compose.designInfoProvider

/**
 * VipLayoutDesignInfo
 * 说明：在语义中登记测量器，供设计工具读取布局信息。
 */
internal class VipLayoutDesignInfo(
    private val measurer: Measurer2
) : (SemanticsPropertyReceiver) -> Unit {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.designInfoProvider = measurer
    }
}
