/*
 * Hosts the search screen. The BT/ZK search page fills the height that is left and the other
 * results sit below it, and both share one BtZkSearchVM. From onCreate until onDestroy the running
 * instance is stored in the companion's activity field, so result cards can open detail pages
 * through jump without holding a context.
 */
package com.sy277.v27

import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.v27.search.BtZk01SearchPage
import com.sy277.v27.search.BtZkSearchVM
import com.sy277.v27.search.SearchOtherResults
import ui.fragment.SupportFragment

/** The search screen: the BT/ZK search page, and the same search's other results under it. */
class JPSearchActivity : BaseJPActivity() {
    val vm: BtZkSearchVM by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
    }

    override fun onDestroy() {
        // The field is cleared only if it still points here, so a newer search screen created
        // before this one is destroyed keeps its reference.
        if (activity === this) activity = null
        super.onDestroy()
    }

    @Composable
    override fun Content() {
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.weight(1f)) { BtZk01SearchPage(vm) }
            SearchOtherResults(vm)
        }
    }

    companion object {
        /** The search screen on show. */
        var activity: JPSearchActivity? = null

        /** Opens [fragment]'s page; [reserve] (a reservable game) goes with its arguments. */
        fun jump(fragment: SupportFragment, reserve: Boolean) {
            val a = activity ?: return
            fragment.arguments = (fragment.arguments ?: Bundle()).apply { putBoolean("reserve", reserve) }
            FragmentHolderActivity.startFragmentInActivity(a, fragment)
        }
    }
}
