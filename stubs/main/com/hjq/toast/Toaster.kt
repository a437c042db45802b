// Stand-in for com.hjq.toast.Toaster (not served by the registry): shows the text as an Android Toast.
package com.hjq.toast

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object Toaster {
    private lateinit var app: Application

    @JvmStatic
    fun init(application: Application) {
        app = application
    }

    @JvmStatic
    fun show(text: CharSequence?) {
        // Always a plain short Android Toast here, with none of the custom views or styles the
        // library can apply.
        Handler(Looper.getMainLooper()).post { Toast.makeText(app, text, Toast.LENGTH_SHORT).show() }
    }
}
