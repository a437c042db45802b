package com.sy277.app1

import com.sy277.app.BaseApp

object AppModel {
    /** The mainland-China edition of the screens, chosen by the device's region. */
    fun isCN(): Boolean = BaseApp.instance.resources.configuration.locales[0].country == "CN"
}
