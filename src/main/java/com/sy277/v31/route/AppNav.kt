/*
 * Opens a page by its route: reflection builds the named class with its no-argument constructor,
 * and the holder activity shows it.
 */
package com.sy277.v31.route

import com.sy277.app.BaseApp
import com.sy277.app.core.view.FragmentHolderActivity
import ui.fragment.SupportFragment

/** In-app navigation: a route is the class name of its page. */
object AppNav {
    fun to(route: String) {
        val page = Class.forName(route).getDeclaredConstructor().newInstance() as SupportFragment
        FragmentHolderActivity.startFragmentInActivity(BaseApp.instance, page)
    }
}
