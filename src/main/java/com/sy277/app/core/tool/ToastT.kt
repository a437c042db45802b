/*
 * Exposes a static error toast for Java callers.
 */
package com.sy277.app.core.tool

import com.hjq.toast.Toaster

object ToastT {
    @JvmStatic
    fun error(msg: String?) = Toaster.show(msg)
}
