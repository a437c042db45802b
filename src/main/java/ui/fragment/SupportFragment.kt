/*
 * Gives every page a Compose view that shows its title and, when the page has arguments, one line
 * per argument with its key and value.
 */
package ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment

/**
 * Base of the app's pages. A page that this part of the app only names shows its [title] and the
 * arguments it was given.
 */
open class SupportFragment : Fragment() {

    /**
     * Defaults to the class's simple name; pages override it with their own heading.
     */
    open val title: String
        get() = javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                Column(Modifier.padding(16.dp)) {
                    Text(title, fontSize = 18.sp)
                    // Keys are sorted so the lines come out in the same order every time; with no
                    // arguments, no lines are shown.
                    arguments?.let { args -> args.keySet().sorted().forEach { Text("$it: ${args.get(it)}") } }
                }
            }
        }
}
