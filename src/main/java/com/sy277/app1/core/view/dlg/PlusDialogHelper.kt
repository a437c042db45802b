// Stand-in for the payment dialog and the billing service behind it, which are not part of this app:
// it holds the chosen plan and answers "unpaid"; only a test's own call to setPaidForTest makes it pay.
package com.sy277.app1.core.view.dlg

import com.hjq.toast.Toaster

/**
 * Holds the chosen plan in static fields and answers payment requests from a single flag.
 */
object PlusDialogHelper {
    /** The chosen plan: its level, its price in yuan and its days. */
    @JvmField
    var type = 0

    @JvmField
    var rmb = 0

    @JvmField
    var day = 0

    /**
     * False until setPaidForTest(true); pay returns it unchanged.
     */
    private var paid = false

    fun setPaidForTest(value: Boolean) {
        paid = value
    }

    /** Asks billing to take [rmb] yuan for [what]; true when it was paid. */
    fun pay(what: String): Boolean {
        // Toasts success, or the item name followed by an unpaid notice.
        Toaster.show(if (paid) "支付成功" else "$what：未支付")
        return paid
    }
}
