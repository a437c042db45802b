package com.sy277.v28.ui

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

/** The theme the v28 pages draw in. */
@Composable
fun AdaptTheme(content: @Composable () -> Unit) = MaterialTheme(content = content)
