/*
 * Hosts any SupportFragment page in its own activity. The caller's fragment contributes only its
 * class name and arguments, and the activity rebuilds the fragment from them.
 */
package com.sy277.app.core.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import ui.fragment.SupportFragment

/** Shows one page: the fragment's class and arguments travel in the intent. */
class FragmentHolderActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would duplicate it.
        if (savedInstanceState == null) {
            // Built by class name with its no-argument constructor; a missing extra throws.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(FRAGMENT)!!)
            fragment.arguments = intent.getBundleExtra(ARGS)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }

    companion object {
        private const val FRAGMENT = "fragment"
        private const val ARGS = "args"

        @JvmStatic
        fun startFragmentInActivity(context: Context, fragment: SupportFragment) {
            val intent = Intent(context, FragmentHolderActivity::class.java)
                .putExtra(FRAGMENT, fragment.javaClass.name)
                .putExtra(ARGS, fragment.arguments)
            // Starting an activity from a context that is not an activity needs a new task.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
