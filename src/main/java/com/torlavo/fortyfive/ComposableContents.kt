package com.torlavo.fortyfive

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/*
 * The shapes of the content classes that screens call as X(args)(this): a lazy-list item, a
 * card's column, a screen for an id, a navigation destination.
 */

interface ItemContent {
    @Composable
    operator fun invoke(scope: LazyItemScope)
}

interface ColumnContent {
    @Composable
    operator fun invoke(scope: ColumnScope)
}

interface IdContent {
    @Composable
    operator fun invoke(id: Int)
}

interface DestinationContent {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, e: NavBackStackEntry)
}
