/*
 * Shows a loading indicator and asks the view model for the first screen when this item enters
 * composition.
 */
package com.sy277.v26.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.sy277.v26.vm.NewGameViewModel

class FirstScreenLoadingItem(private val vm: NewGameViewModel) {

    @Composable
    operator fun invoke() {
        LoadingIndicator()
        // The Unit key stops the load from rerunning on recomposition.
        LaunchedEffect(key1 = Unit) {
            vm.loadFirstScreen()
        }
    }
}
