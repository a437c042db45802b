/*
 * Application entry point that makes itself reachable statically and starts the libraries the rest
 * of the app uses.
 */
package com.sy277.app

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.hjq.toast.Toaster
import com.tencent.mmkv.MMKV

class BaseApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first; getS throws if it is called before onCreate.
        instance = this
        MMKV.initialize(this)
        Toaster.init(this)
        Utils.init(this)
    }

    companion object {
        lateinit var instance: BaseApp

        @JvmStatic
        fun getS(resId: Int): String = instance.getString(resId)
    }
}
