/*
 * Shows the receiver string as a toast through Toaster.
 */
package com.sy277.jp.ext

import com.hjq.toast.Toaster

fun String.toast() = Toaster.show(this)
